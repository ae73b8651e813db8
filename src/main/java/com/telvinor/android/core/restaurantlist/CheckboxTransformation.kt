package com.telvinor.android.core.restaurantlist

import com.telvinor.android.repositories.restaurant.model.RestaurantList
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem

/**
 * A filter that is on or off. The counter tells how many restaurants are left when it is on.
 */
sealed class CheckboxTransformation : RestaurantListTransformation<Boolean>() {

    var counter: Int? = null
        private set

    /**
     * Whether the restaurant stays in the list while the filter is on.
     */
    protected abstract fun keeps(item: RestaurantListItem): Boolean

    override val transformation: RestaurantList.(Boolean) -> RestaurantList? = { checked ->
        if (checked) filter { item -> keeps(item) } else null
    }

    /**
     * Counts the restaurants of list that the filter keeps when it is on.
     */
    fun updateCounters(list: RestaurantList) {
        counter = list.count { item -> keeps(item) }
    }
}

/**
 * Keeps only the restaurants that offer a discount. Off by default.
 */
data class DiscountFilterTransformation(
    override val defaultValue: Boolean = false
) : CheckboxTransformation() {

    override fun keeps(item: RestaurantListItem) = item.hasDiscounts
}
