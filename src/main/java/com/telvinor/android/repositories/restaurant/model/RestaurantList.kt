package com.telvinor.android.repositories.restaurant.model

import android.location.Location
import com.telvinor.android.repositories.config.country.Cuisine
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.enums.SortingValue

/**
 * The restaurants found for a location, with the selections the list screen makes on them. Each
 * selection returns a new list and leaves this one as it is.
 */
class RestaurantList @JvmOverloads constructor(
    items: Collection<RestaurantListItem> = emptyList()
) : ArrayList<RestaurantListItem>(items) {

    /**
     * The restaurants that take orders in orderMode; restaurants with both modes are in either.
     */
    fun filter(orderMode: OrderMode): RestaurantList =
        filter { item -> item.orderMode.isActiveOrderMode(orderMode) }

    /**
     * The restaurants that serve cuisine; CUISINE_ALL keeps them all.
     */
    fun filter(cuisine: Cuisine): RestaurantList =
        if (cuisine == Cuisine.CUISINE_ALL) RestaurantList(this) else filter { item -> item.cuisines.contains(cuisine.id) }

    fun filter(predicate: (RestaurantListItem) -> Boolean): RestaurantList =
        RestaurantList(filterTo(ArrayList(), predicate))

    /**
     * Sorted by the value the server gave each restaurant for this sorting: lowest first for
     * distances, amounts, times and names, highest first for the others (best match, reviews,
     * newest, popularity, discounts). Restaurants without a value keep their order at the end.
     */
    fun sortedBy(value: SortingValue): RestaurantList {
        val (known, unknown) = partition { item -> item.sortingValues[value] != null }
        val sorted = if (value in ASCENDING_SORTINGS) {
            known.sortedBy { item -> item.sortingValues[value] }
        } else {
            known.sortedByDescending { item -> item.sortingValues[value] }
        }
        return RestaurantList(sorted + unknown)
    }

    /**
     * The restaurants with their cuisine ids resolved against the country's cuisines; ids the
     * country does not know are left out.
     */
    fun withCuisines(cuisines: List<Cuisine>): List<RestaurantListItem> =
        map { item ->
            item.copy(cuisinesList = item.cuisines.mapNotNull { id -> cuisines.firstOrNull { it.id == id } })
        }

    /**
     * The restaurants with their distance in kilometres from location. Restaurants whose address
     * has no coordinates keep the distance they have.
     */
    fun withDistance(location: Location): RestaurantList =
        RestaurantList(map { item ->
            val latitude = item.address.latitude
            val longitude = item.address.longitude
            if (latitude == null || longitude == null || (latitude == 0.0 && longitude == 0.0)) {
                item
            } else {
                val results = FloatArray(1)
                Location.distanceBetween(location.latitude, location.longitude, latitude, longitude, results)
                item.copy(distance = results[0] / 1000.0)
            }
        })

    private companion object {
        val ASCENDING_SORTINGS = setOf(
            SortingValue.DISTANCE,
            SortingValue.ALPHABETICAL,
            SortingValue.MINIMAL_ORDER,
            SortingValue.AVERAGE_PRICE,
            SortingValue.DELIVERY_COST,
            SortingValue.ESTIMATED_DELIVERY_TIME
        )
    }
}

fun emptyRestaurantList(): RestaurantList = RestaurantList()

fun List<RestaurantListItem>.toRestaurantList(): RestaurantList = RestaurantList(this)
