package com.telvinor.android.core.restaurantlist

import com.telvinor.android.repositories.restaurant.model.RestaurantList

/**
 * A filter shown as a row of stars: the value is the number of stars chosen.
 */
sealed class RatingBarTransformation : RestaurantListTransformation<Float>()

/**
 * Keeps the restaurants rated at least the chosen number of stars. The default, 0 stars, keeps
 * every restaurant, including unrated ones.
 */
data class RatingFilterTransformation(
    override val defaultValue: Float = 0F
) : RatingBarTransformation() {

    override val transformation: RestaurantList.(Float) -> RestaurantList? = { stars ->
        filter { item -> item.ratingStars >= stars }
    }
}
