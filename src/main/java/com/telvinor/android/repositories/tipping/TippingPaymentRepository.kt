/*
 * Fetches the tip payment methods of one country and parses the XML answer into a
 * TippingPaymentMethodDataModelList, handed back inside a RequestResponse.
 */
package com.telvinor.android.repositories.tipping

import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.repositories.service.fastly.FastlyRequestManager
import com.telvinor.android.repositories.tipping.model.TippingPaymentMethodDataModelList
import javax.inject.Inject

/**
 * The ways a tip can be paid in a country, from the CDN.
 */
class TippingPaymentRepository @Inject constructor(
    private val requestHelper: FastlyRequestHelper
) : DataSourceAbstract {

    /**
     * The request service is created from retrofitTippingPaymentMethods on every call, the first
     * argument of getTippingPaymentMethods is passed as null, and the identity lambda returns the
     * parsed list as it came.
     */
    suspend fun getPaymentMethods(countryInternalCode: String): RequestResponse<TippingPaymentMethodDataModelList> =
        requestXml(
            requestHelper.retrofitTippingPaymentMethods.create(FastlyRequestManager::class.java)
                .getTippingPaymentMethods(null, countryInternalCode),
            TippingPaymentMethodDataModelList::class.java
        ) { it }
}
