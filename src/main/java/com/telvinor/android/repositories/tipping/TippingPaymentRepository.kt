package com.telvinor.android.repositories.tipping

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.repositories.service.fastly.FastlyRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import com.telvinor.android.repositories.tipping.model.TippingPaymentMethodDataModelList
import javax.inject.Inject
import retrofit2.Response

/**
 * The ways a tip can be paid in a country, from the CDN.
 */
class TippingPaymentRepository @Inject constructor(
    private val requestHelper: FastlyRequestHelper
) : DataSourceAbstract {

    suspend fun getPaymentMethods(countryInternalCode: String): RequestResponse<TippingPaymentMethodDataModelList> =
        try {
            processWsResponse(requestHelper.retrofitTippingPaymentMethods.create(FastlyRequestManager::class.java)
                .getTippingPaymentMethods(null, countryInternalCode).await())
        } catch (t: Throwable) {
            TakeawayLog.log(t)
            RequestResponse(-1, requestError = RequestErrorParser.parse(t))
        }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<TippingPaymentMethodDataModelList> {
        val statusCode = response.code()
        if (!response.isSuccessful) {
            return RequestResponse(statusCode, errorBody = response.errorBody())
        }
        val result = response.body() as RequestResult
        val requestError = result.requestError?.let { convertRequestError(it) }
        val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }
        val paymentMethods = if (requestError == null && emergencyMessage == null && result is TippingPaymentMethodDataModelList) {
            result
        } else null
        return RequestResponse(statusCode, paymentMethods, null, requestError, emergencyMessage, response.headers())
    }
}
