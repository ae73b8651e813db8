/*
 * Fetches a tipping payment status in one suspend call and always answers with a RequestResponse.
 * RequestHelper builds the Retrofit request, and the deferred from the created ApiRequestManager
 * is awaited. processWsResponse then maps the HTTP result to a status code, an optional typed
 * result and any error details. If a successful body carries a request error or an emergency
 * message, those are converted and returned instead of the typed result.
 */
package com.telvinor.android.repositories.tipping.paymentstatus.datasource

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import com.telvinor.android.repositories.tipping.paymentstatus.parameters.TippingPaymentStatusParameters
import com.telvinor.android.repositories.tipping.paymentstatus.result.TippingPaymentStatusResult
import kotlinx.coroutines.CancellationException
import javax.inject.Inject
import retrofit2.Response

class TippingPaymentStatusDataSource @Inject constructor(
    val requestHelper: RequestHelper
) : CoroutineDataSource<TippingPaymentStatusParameters, TippingPaymentStatusResult>, DataSourceAbstract {

    override suspend fun request(
        params: TippingPaymentStatusParameters
    ): RequestResponse<TippingPaymentStatusResult> {
        val request = requestHelper.getTippingPaymentStatus(params)
        // The deferred is awaited only inside the try below, so failures in the network call are
        // caught there.
        val deferred = request.create(ApiRequestManager::class.java).deferred
        // Any Throwable from awaiting or processing the response, a null body included, is logged
        // and returned with status -1 and a parsed error, while a cancellation is passed on;
        // failures while building the request occur before this and reach the caller.
        return try {
            processWsResponse(deferred.await())
        } catch (t: Throwable) {
            // Rethrowing cancellation keeps coroutine cancellation working; catching it would turn
            // a cancelled scope into a -1 response.
            if (t is CancellationException) throw t
            TakeawayLog.log(t)
            RequestResponse(
                -1,
                null,
                null,
                RequestErrorParser.parse(t)
            )
        }
    }

    private fun processWsResponse(
        wsResponse: Response<RequestResult>
    ): RequestResponse<TippingPaymentStatusResult> {
        val statusCode = wsResponse.code()
        return if (wsResponse.isSuccessful) {
            // The body is first cast to the base type so its error fields can be checked whatever
            // the concrete subtype is.
            val result = wsResponse.body() as RequestResult
            val trackedRequestError =
                result.requestError?.let { convertRequestError(it) }
            val trackedEmergencyMessage =
                result.emergencyMessage?.let { convertEmergencyMessage(it) }
            val typedResult =
                if (trackedRequestError == null && trackedEmergencyMessage == null && result is TippingPaymentStatusResult) {
                    wsResponse.body() as TippingPaymentStatusResult
                } else null
            RequestResponse(
                statusCode,
                typedResult,
                wsResponse.errorBody(),
                trackedRequestError,
                trackedEmergencyMessage
            )
        } else {
            // Non-2xx codes such as 500 return only the code and the raw error body, with no
            // parsed error, unlike the exception path.
            RequestResponse(statusCode, null, wsResponse.errorBody())
        }
    }
}
