/*
 * Fetches a location's restaurant list as XML in the legacy shape and converts it into the app's
 * model, for RestaurantListRepository to cache.
 */
package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantListLegacy
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantListLegacyConverter
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager

/**
 * Asks the web service for the restaurants of a location (getrestaurants). Any failure, network or
 * parsing, gives status -1 with the parsed error.
 */
class RestaurantListRemoteDataSource(
    val requestHelper: RequestHelper
) : CoroutineDataSource<RestaurantListParameters, RestaurantListResponse>, DataSourceAbstract {

    /**
     * Builds the call from params through requestHelper; requestXml awaits it, parses the body as
     * RestaurantListLegacy and passes the result to the lambda, which makes a new converter each
     * time it runs.
     */
    override suspend fun request(params: RestaurantListParameters): RequestResponse<RestaurantListResponse> =
        requestXml(
            requestHelper.getRestaurants(params).create(ApiRequestManager::class.java)
                .deferred,
            RestaurantListLegacy::class.java
        ) { RestaurantListLegacyConverter().convert(it) }
}
