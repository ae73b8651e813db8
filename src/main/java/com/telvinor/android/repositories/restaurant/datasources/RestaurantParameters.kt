package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.service.AbstractRequestParameters

/**
 * Restaurant id and language for a restaurant (checkout data) request; lastModifiedDate is
 * inherited and sent with them.
 */
data class RestaurantParameters(val restaurantId: String, val language: Language) : AbstractRequestParameters()
