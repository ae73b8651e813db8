/*
 * Fetches one order's details through a Retrofit service and wraps the outcome in a
 * RequestResponse. request builds the service from RequestHelper using the order id, email, token
 * or client id, country codes and customer-id flag, then awaits the deferred call. It passes the
 * HTTP response to processWsResponse. Any thrown error other than cancellation is logged and
 * parsed into a request error. processWsResponse yields an OrderDetails only when the call
 * succeeded and the body is a clean OrderDetailsResult.
 */
package com.telvinor.android.repositories.orderdetails.datasource

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.orderdetails.model.OrderDetails
import com.telvinor.android.repositories.orderdetails.result.OrderDetailsResult
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import kotlinx.coroutines.CancellationException

import retrofit2.Response

class OrderDetailsRemoteDataSource(
    private val requestHelper: RequestHelper
) : DataSourceAbstract, CoroutineDataSource<OrderDetailsRequestParameters, OrderDetails> {

    override suspend fun request(params: OrderDetailsRequestParameters): RequestResponse<OrderDetails> {
        val call = requestHelper.getRetrofitOrderDetailsInstance(
            params.orderId,
            params.email,
            params.tokenOrClientId,
            params.country.countryInternalCode,
            params.country.sitecode.toString(),
            params.useCustomerId
        ).create(ApiRequestManager::class.java)
            .deferred

        return try {
            processWsResponse(params, call.await())
        } catch (error: Throwable) {
            // Cancellation is rethrown so coroutine cancellation propagates instead of being
            // reported as a failed request.
            if (error is CancellationException) throw error
            TakeawayLog.log(error)
            val requestError = RequestErrorParser.parse(error)
            // Status -1 marks a failure where no HTTP response was received.
            RequestResponse(-1, requestError = requestError)
        }
    }

    private fun processWsResponse(params: OrderDetailsRequestParameters, response: Response<RequestResult>): RequestResponse<OrderDetails> {
        val httpStatus = response.code()
        return if (response.isSuccessful) {
            val body = response.body() as RequestResult
            val requestError = body.requestError?.let { convertRequestError(it) }
            val emergencyMessage = body.emergencyMessage?.let { convertEmergencyMessage(it) }

            // A request error or emergency message in an otherwise successful body suppresses the
            // order details, so successBody stays null while those fields are filled.
            val orderDetailsResult = if (requestError == null && emergencyMessage == null && body is OrderDetailsResult) {
                response.body() as OrderDetailsResult
            } else null

            // The requested order id is passed to resolve, which builds the OrderDetails model
            // from the result.
            val orderDetails = orderDetailsResult?.resolve(params.orderId)

            RequestResponse(
                httpStatus,
                successBody = orderDetails,
                errorBody = response.errorBody(),
                requestError = requestError,
                emergencyMessage = emergencyMessage
            )
        } else {
            // A non-2xx reply carries only its status and raw error body; for example, a 404 gives
            // statusCode 404 with no successBody.
            RequestResponse(statusCode = httpStatus, errorBody = response.errorBody())
        }
    }
}
