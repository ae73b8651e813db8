/*
 * Wraps a converted Restaurant as a RequestResult so it can be returned as a response entity.
 */
package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.restaurant.model.Restaurant

class RestaurantResponse(
    val restaurant: Restaurant
) : RequestResult()
