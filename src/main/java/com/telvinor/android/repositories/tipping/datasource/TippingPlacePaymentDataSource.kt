/*
 * Builds the place-payment request from the parameters through RequestHelper, awaits its deferred
 * answer in requestXml and parses it as TippingPlacePaymentData, which TippingPlacePaymentMapper
 * later turns into a TipPayment.
 */
package com.telvinor.android.repositories.tipping.datasource

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.tipping.parameters.TippingPlacePaymentParameters
import com.telvinor.android.repositories.tipping.result.TippingPlacePaymentData
import javax.inject.Inject

/**
 * Places a tip payment with the web service. Any failure, network or parsing, gives status -1
 * with the parsed error.
 */
class TippingPlacePaymentDataSource @Inject constructor(
    val requestHelper: RequestHelper
) : CoroutineDataSource<TippingPlacePaymentParameters, TippingPlacePaymentData>, DataSourceAbstract {

    /**
     * The request is rebuilt from params each time; the identity lambda passes the parsed data on
     * unchanged, so invoice key and payment url reach the caller as sent, either possibly null.
     */
    override suspend fun request(params: TippingPlacePaymentParameters): RequestResponse<TippingPlacePaymentData> =
        requestXml(
            requestHelper.getTippingPlacePayment(params).create(ApiRequestManager::class.java)
                .deferred,
            TippingPlacePaymentData::class.java
        ) { it }
}
