/*
 * Passes a tip payment request straight to TippingPlacePaymentDataSource and returns its
 * RequestResponse unchanged, keeping no state between calls.
 */
package com.telvinor.android.repositories.tipping

import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.tipping.datasource.TippingPlacePaymentDataSource
import com.telvinor.android.repositories.tipping.parameters.TippingPlacePaymentParameters
import com.telvinor.android.repositories.tipping.result.TippingPlacePaymentData
import javax.inject.Inject

/**
 * Starts the payment of a tip; nothing is cached.
 */
class PlaceTippingPaymentRepository @Inject constructor(
    private val dataSource: TippingPlacePaymentDataSource
) {

    /**
     * A second call with the same params sends a second request; nothing here guards against
     * repeats.
     */
    suspend fun requestTippingPayment(params: TippingPlacePaymentParameters): RequestResponse<TippingPlacePaymentData> =
        dataSource.request(params)
}
