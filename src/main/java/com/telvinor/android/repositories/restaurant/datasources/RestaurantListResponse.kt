package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.deliveryarea.fallback.RestaurantListAddress
import com.telvinor.android.repositories.deliveryarea.fallback.RestaurantListSubArea
import com.telvinor.android.repositories.restaurant.model.RestaurantList

/**
 * A restaurant list answer: the place the server found for the search, the restaurants (null when
 * the server listed none, e.g. while a sub area has to be chosen), the promotion banner texts and
 * the sub areas to choose from (null when there is no choice to make).
 */
data class RestaurantListResponse(
    val searchedLocation: RestaurantListAddress?,
    val restaurantsList: RestaurantList?,
    val bannerMessage: BannerMessage?,
    val subareas: List<RestaurantListSubArea>?
) {

    /**
     * The banner shown above the list, one text per order mode; a null text shows no banner.
     */
    data class BannerMessage(
        val deliveryMessage: String?,
        val pickupMessage: String?
    )
}
