/*
 * Fetches restaurant checkout data in a coroutine and turns the Retrofit response into a
 * RequestResponse. The generic request casts its parameters and delegates to the typed overload.
 * That overload builds a manager from the helper, awaits the checkout call and hands the result to
 * processWsResponse. A success carries a RestaurantResponse only when the body is the legacy
 * checkout model with neither a request error nor an emergency message. A 304 returns just the
 * code, other failures keep the error body, cancellation is rethrown and any other throwable
 * becomes code -1.
 */
package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout.RestaurantDataCheckoutLegacy
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout.RestaurantDataCheckoutLegacyConverter
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.IRequestParameters
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.repositories.service.fastly.FastlyRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser

import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class RestaurantRemoteDataSource(
    val requestHelper: FastlyRequestHelper
) : DataSourceAbstract, CoroutineDataSource<IRequestParameters, Any?> {

    override suspend fun request(parameters: IRequestParameters): RequestResponse<*> {
        // Only RestaurantParameters are accepted; any other parameter type throws
        // ClassCastException here, before the try block can turn it into a response.
        return request(parameters as RestaurantParameters)
    }

    suspend fun request(
        params: RestaurantParameters
    ): RequestResponse<RestaurantResponse> {

        // A new manager is created from the helper's checkout factory on every call.
        val manager = requestHelper.restaurantDataCheckoutRequest.create(FastlyRequestManager::class.java)

        return try {
            val response = manager.getRestaurantDataCheckout(
                params.lastModifiedDate,
                params.restaurantId,
                params.language.iso).await()

                processWsResponse(response)
        }
        catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being caught below and
            // reported as a code -1 response.
            throw e
        }
        catch (e: Throwable) {
            // Any other failure, including a null success body failing the cast below, becomes code -1
            // with no entity and the parsed error.
            RequestResponse(-1, null, null, RequestErrorParser.parse(e))
        }
    }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<RestaurantResponse> {
        val code = response.code()

        return if (response.isSuccessful) {
            val result = response.body() as RequestResult

            val requestError = result.requestError?.let { convertRequestError(it) }
            val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }

            // Example: a legacy body with an emergency message gives the HTTP code, a null entity
            // and the converted message, so callers still see why no restaurant came back.
            val successEntity = if (result is RestaurantDataCheckoutLegacy &&
                requestError == null &&
                emergencyMessage == null) {
                RestaurantResponse(
                    RestaurantDataCheckoutLegacyConverter().convertRestaurant(result)
                )
            }
            else {
                null
            }

            RequestResponse(code, successEntity, null, requestError, emergencyMessage, response.headers())
        } else {
            // A 304 (Not Modified) returns only the status code, with no entity and no error body.
            if (code == 304) {
                RequestResponse(code)
            } else {
                RequestResponse(code, null, response.errorBody(), null, null, null)
            }
        }

    }

    internal fun getFastlyUrl(restaurantId: String, language: String): String {
        // For restaurant "12" and language "en" this yields baseUrl +
        // "/ws/6.0.4/getrestaurantdatacheckout/12/en"; the parts are joined without any encoding.
        return requestHelper.baseUrl + "/ws/6.0.4/getrestaurantdatacheckout/" + restaurantId + "/" + language
    }
}
