package com.telvinor.android.repositories.restaurant

import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListParameters
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListRemoteDataSource
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListResponse
import com.telvinor.android.repositories.restaurant.model.RestaurantList
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem
import com.telvinor.android.repositories.service.RequestResponse

/**
 * The restaurant lists of the locations searched lately. Each answer with restaurants is kept in
 * memory, so that later screens can look a restaurant of the list up without asking again.
 */
class RestaurantListRepository(
    private val dataSource: RestaurantListRemoteDataSource
) {

    private val cache = object : LinkedHashMap<List<String>, RestaurantList>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<List<String>, RestaurantList>?) =
            size > CACHED_LISTS
    }

    suspend fun getRestaurants(location: RestaurantListLocation): RequestResponse<RestaurantListResponse> {
        val params = RestaurantListParameters(location, null, null)
        val response = dataSource.request(params)
        response.successBody?.restaurantsList?.let { restaurants ->
            synchronized(cache) { cache[params.requestKey] = restaurants }
        }
        return response
    }

    /**
     * The restaurant with this id in the list last found for params, or null when that list was not
     * loaded or does not hold it.
     */
    fun findItem(params: RestaurantListParameters, restaurantId: String): RestaurantListItem? =
        synchronized(cache) { cache[params.requestKey] }?.firstOrNull { it.id == restaurantId }

    private companion object {
        const val CACHED_LISTS = 5
    }
}
