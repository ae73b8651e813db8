package com.telvinor.android.repositories.tipping.paymentstatus.repository

import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.tipping.paymentstatus.datasource.TippingPaymentStatusDataSource
import com.telvinor.android.repositories.tipping.paymentstatus.parameters.TippingPaymentStatusParameters
import com.telvinor.android.repositories.tipping.paymentstatus.result.TippingPaymentStatusResult
import javax.inject.Inject

/**
 * Asks the web service how a tip payment stands; nothing is cached, as the state changes.
 */
class TippingPaymentStatusRepository @Inject constructor(
    private val dataSource: TippingPaymentStatusDataSource
) {

    suspend fun requestTippingPaymentStatus(params: TippingPaymentStatusParameters): RequestResponse<TippingPaymentStatusResult> =
        dataSource.request(params)
}
