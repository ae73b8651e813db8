/*
 * Parameters for one page of a restaurant's reviews; the page number is kept as a string.
 */
package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.service.AbstractRequestParameters

data class RestaurantReviewsParameters(
    val restaurantId: String,
    val pageNr: String
) : AbstractRequestParameters()
