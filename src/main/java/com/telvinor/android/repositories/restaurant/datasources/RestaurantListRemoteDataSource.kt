package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantListLegacy
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantListLegacyConverter
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import retrofit2.Response

/**
 * Asks the web service for the restaurants of a location (getrestaurants). Any failure, network or
 * parsing, gives status -1 with the parsed error.
 */
class RestaurantListRemoteDataSource(
    val requestHelper: RequestHelper
) : CoroutineDataSource<RestaurantListParameters, RestaurantListResponse>, DataSourceAbstract {

    override suspend fun request(params: RestaurantListParameters): RequestResponse<RestaurantListResponse> =
        try {
            processWsResponse(requestHelper.getRestaurants(params).create(ApiRequestManager::class.java)
                .deferred.await())
        } catch (t: Throwable) {
            TakeawayLog.log(t)
            RequestResponse(-1, requestError = RequestErrorParser.parse(t))
        }

    private fun processWsResponse(wsResponse: Response<RequestResult>): RequestResponse<RestaurantListResponse> {
        val statusCode = wsResponse.code()
        if (!wsResponse.isSuccessful) {
            return RequestResponse(statusCode, errorBody = wsResponse.errorBody())
        }
        val result = wsResponse.body() as RequestResult
        val requestError = result.requestError?.let { convertRequestError(it) }
        val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }
        val data = if (requestError == null && emergencyMessage == null && result is RestaurantListLegacy) {
            RestaurantListLegacyConverter().convert(result)
        } else null
        return RequestResponse(statusCode, data, null, requestError, emergencyMessage, wsResponse.headers())
    }
}
