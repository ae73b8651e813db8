package com.telvinor.android.repositories.tipping.datasource

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import com.telvinor.android.repositories.tipping.parameters.TippingPlacePaymentParameters
import com.telvinor.android.repositories.tipping.result.TippingPlacePaymentData
import javax.inject.Inject
import retrofit2.Response

/**
 * Places a tip payment with the web service. Any failure, network or parsing, gives status -1
 * with the parsed error.
 */
class TippingPlacePaymentDataSource @Inject constructor(
    val requestHelper: RequestHelper
) : CoroutineDataSource<TippingPlacePaymentParameters, TippingPlacePaymentData>, DataSourceAbstract {

    override suspend fun request(params: TippingPlacePaymentParameters): RequestResponse<TippingPlacePaymentData> =
        try {
            processWsResponse(requestHelper.getTippingPlacePayment(params).create(ApiRequestManager::class.java)
                .deferred.await())
        } catch (t: Throwable) {
            TakeawayLog.log(t)
            RequestResponse(-1, requestError = RequestErrorParser.parse(t))
        }

    private fun processWsResponse(wsResponse: Response<RequestResult>): RequestResponse<TippingPlacePaymentData> {
        val statusCode = wsResponse.code()
        if (!wsResponse.isSuccessful) {
            return RequestResponse(statusCode, errorBody = wsResponse.errorBody())
        }
        val result = wsResponse.body() as RequestResult
        val requestError = result.requestError?.let { convertRequestError(it) }
        val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }
        val data = if (requestError == null && emergencyMessage == null && result is TippingPlacePaymentData) {
            result
        } else null
        return RequestResponse(statusCode, data, wsResponse.errorBody(), requestError, emergencyMessage)
    }
}
