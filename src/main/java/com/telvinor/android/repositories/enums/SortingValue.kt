/*
 * Twelve sort orders, from best match for delivery or pickup through to discounts.
 */
package com.telvinor.android.repositories.enums

enum class SortingValue {
    BEST_MATCH_DELIVERY,
    BEST_MATCH_PICKUP,
    DISTANCE,
    REVIEW,
    ALPHABETICAL,
    MINIMAL_ORDER,
    AVERAGE_PRICE,
    DELIVERY_COST,
    NEWEST,
    POPULARITY,
    ESTIMATED_DELIVERY_TIME,
    DISCOUNTS
}
