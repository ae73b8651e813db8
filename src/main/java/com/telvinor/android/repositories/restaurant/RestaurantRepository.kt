package com.telvinor.android.repositories.restaurant

import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.restaurant.datasources.RestaurantParameters
import com.telvinor.android.repositories.restaurant.datasources.RestaurantRemoteDataSource
import com.telvinor.android.repositories.restaurant.datasources.RestaurantResponse
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.repositories.service.RequestResponse
import kotlinx.coroutines.runBlocking

/**
 * The restaurants the user opened, kept in the cache database with their Last-Modified date, e.g.
 * for the menu header shown before the menu has loaded.
 */
class RestaurantRepository(
    private val remoteDataSource: RestaurantRemoteDataSource,
    private val database: TakeawayDatabase
) {

    /** Keeps the restaurant of the answer to the given request. */
    fun add(params: RestaurantParameters, response: RestaurantResponse, lastModified: String) {
        database.write(cacheKey(params.restaurantId), response.restaurant, lastModified)
    }

    /** Asks the server for the restaurant (checkout data), waiting for the answer. */
    fun getBlocking(params: RestaurantParameters): RequestResponse<RestaurantResponse> =
        runBlocking { remoteDataSource.request(params) }

    /** The header image address of the kept restaurant, or null when none is kept. */
    fun getCachedHeaderImage(restaurantId: String): String? =
        database.read<Restaurant>(cacheKey(restaurantId))?.value?.headerImageUrl

    private fun cacheKey(restaurantId: String) = "restaurant/$restaurantId"
}
