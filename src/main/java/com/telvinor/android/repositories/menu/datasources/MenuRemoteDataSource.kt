/*
 * Fetches a restaurant's menu data over Retrofit and turns the raw web-service reply into a
 * RequestResponse carrying a MenuResponse. The generic request downcasts to MenuParameters, then
 * builds the call through the Fastly request helper and wraps it with tracedRequest.
 * processWsResponse sorts the reply into success, not-modified or error cases.
 */
package com.telvinor.android.repositories.menu.datasources

import com.telvinor.android.repositories.TraceableDataSource
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.menu.model.fallback.MenuLegacyConverter
import com.telvinor.android.repositories.menu.model.fallback.MenuResultLegacy
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout.RestaurantDataCheckoutLegacyConverter
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.IRequestParameters
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.repositories.service.fastly.FastlyRequestManager
import java.text.ParseException
import javax.inject.Inject
import retrofit2.Response

class MenuRemoteDataSource @Inject constructor(
        private val requestHelper: FastlyRequestHelper,
        private val restaurantDataCheckoutLegacyConverter: RestaurantDataCheckoutLegacyConverter,
        private val menuLegacyConverter: MenuLegacyConverter
) : CoroutineDataSource<IRequestParameters, Any?>, DataSourceAbstract, TraceableDataSource<MenuResponse> {

    override val traceKey: String = "request_menu"

    override suspend fun request(parameters: IRequestParameters): RequestResponse<MenuResponse> {
        // Callers must pass MenuParameters; any other IRequestParameters fails the cast with a
        // ClassCastException.
        return request(parameters as MenuParameters)
    }

    suspend fun request(params: MenuParameters): RequestResponse<MenuResponse> {
        // Builds a FastlyRequestManager service from the helper's restaurantDataRequest and sends
        // the last-modified date, the restaurant id and the language's ISO code.
        return tracedRequest(requestHelper.restaurantDataRequest.create(FastlyRequestManager::class.java).getRestaurantData(params.lastModifiedDate, params.restaurantId, params.language.iso))
    }

    @Throws(ParseException::class)
    override fun processWsResponse(response: Response<RequestResult>): RequestResponse<MenuResponse> {
        val dataResponse: MenuResponse?

        val code = response.code()
        return if (response.isSuccessful) {
            val result = response.body() as RequestResult

            // Error and emergency payloads are converted first because either one stops the menu
            // from being built below.
            val requestError = result.requestError?.let { convertRequestError(it) }
            val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }

            // Both converters run only for a MenuResultLegacy body with no error and no emergency
            // message. Any other RequestResult, or one carrying either of them, gives a null
            // successBody while the status code, error, message and headers still pass through.
            dataResponse = if (requestError == null && emergencyMessage == null && result is MenuResultLegacy) {
                val restaurant: Restaurant? = restaurantDataCheckoutLegacyConverter.convertRestaurant(result)

                val menu = menuLegacyConverter.convertMenu(result)

                MenuResponse(
                        restaurant = restaurant,
                        menu = menu
                )
            } else {
                null
            }

            RequestResponse(
                    statusCode = code,
                    successBody = dataResponse,
                    requestError = requestError,
                    emergencyMessage = emergencyMessage,
                    headers = response.headers()
            )
        } else if (code == 304) {
            // A 304 Not Modified reply has no body, so only the status code is returned.
            RequestResponse(code)
        } else {
            // Any other unsuccessful code keeps the raw error body for the caller to inspect.
            RequestResponse(
                    statusCode = code,
                    errorBody = response.errorBody()
            )
        }
    }

    /**
     * Appends the path to the helper's base URL; for restaurant "42" and language "en" the result
     * ends in "/getrestaurantdata/42/en".
     */
    internal fun getFastlyUrl(restaurantId: String, language: String) = requestHelper.baseUrl + "/ws/6.0.4/getrestaurantdata/${restaurantId}/${language}"
}
