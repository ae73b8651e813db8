package com.telvinor.android.core.restaurantlist

import com.telvinor.android.repositories.restaurant.model.RestaurantList
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem
import java.math.BigDecimal

/**
 * A filter with one choice out of amount ranges (min to max). The first option, SHOW_ALL, has a
 * negative minimum and keeps every restaurant; it is the default. The counters tell for each
 * option how many restaurants are left when it is chosen.
 */
sealed class RadioTransformation : RestaurantListTransformation<Pair<Float, Float>>() {

    companion object {
        val SHOW_ALL = -1F to -1F
    }

    abstract val options: List<Pair<Float, Float>>

    override val defaultValue: Pair<Float, Float>
        get() = SHOW_ALL

    var counters: Map<Pair<Float, Float>, Int> = emptyMap()
        private set

    /**
     * The amount of the restaurant that the ranges apply to.
     */
    protected abstract fun amount(item: RestaurantListItem): BigDecimal

    /**
     * Whether amount lies in the range; the range runs from min to max, both included.
     */
    protected open fun inRange(amount: BigDecimal, range: Pair<Float, Float>): Boolean =
        amount >= range.first.toString().toBigDecimal() && amount <= range.second.toString().toBigDecimal()

    private fun keeps(item: RestaurantListItem, option: Pair<Float, Float>) =
        option.first < 0 || inRange(amount(item), option)

    override val transformation: RestaurantList.(Pair<Float, Float>) -> RestaurantList? = { option ->
        filter { item -> keeps(item, option) }
    }

    /**
     * Counts for each option the restaurants of list it keeps.
     */
    fun updateCounters(list: RestaurantList) {
        counters = options.associateWith { option -> list.count { item -> keeps(item, option) } }
    }
}

/**
 * Filters on the minimum order amount: "x or less" ranges from the country's configuration.
 */
data class MinimumOrderAmountFilterTransformation(
    val ranges: List<Pair<Float, Float>>
) : RadioTransformation() {

    override val options: List<Pair<Float, Float>> = listOf(SHOW_ALL) + ranges

    override fun amount(item: RestaurantListItem): BigDecimal = item.minimumOrderCosts
}

/**
 * Filters on the delivery costs: free (0 to 0) and "less than x" ranges from the country's
 * configuration. Unlike the minimum order, the upper end of a range that is not free is not
 * included.
 */
data class DeliveryCostFilterTransformation(
    val ranges: List<Pair<Float, Float>>
) : RadioTransformation() {

    override val options: List<Pair<Float, Float>> = listOf(SHOW_ALL) + ranges

    override fun amount(item: RestaurantListItem): BigDecimal = item.minimumDeliveryCosts

    override fun inRange(amount: BigDecimal, range: Pair<Float, Float>): Boolean {
        val min = range.first.toString().toBigDecimal()
        val max = range.second.toString().toBigDecimal()
        return if (max.signum() == 0) amount.signum() == 0 else amount >= min && amount < max
    }
}
