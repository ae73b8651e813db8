/*
 * Models an order of the history as a sealed type with two data classes, delivery and pickup,
 * which carry the same fields, so callers can tell them apart with a when over HistoryOrder. Each
 * subclass turns one side of the order into a display address through the shared formatAddress:
 * the customer's side for delivery, the restaurant's side for pickup.
 */
package com.telvinor.android.repositories.orderhistory.model

import com.telvinor.android.repositories.location.model.RestaurantListLocation
import java.math.BigDecimal
import java.util.Date

/**
 * One order of the history. An order whose food can still be tracked has a foodTrackerUrl. The
 * restaurant's address is given by restaurantStreet, restaurantHouseNumber and restaurantCity,
 * the customer's by customerStreet, customerHouseNumber and customerCity.
 */
sealed class HistoryOrder {
    abstract val id: String
    abstract val orderNumber: String
    abstract val date: Date
    abstract val price: BigDecimal
    abstract val foodTrackerUrl: String?
    abstract val restaurantId: String
    abstract val location: RestaurantListLocation?
    abstract val restaurantStreet: String
    /**
     * May be blank, as may the street; formatAddress drops any blank part from the first half, so
     * no double space is left behind.
     */
    abstract val restaurantHouseNumber: String
    abstract val restaurantCity: String
    abstract val restaurantName: String
    abstract val restaurantLogo: String
    abstract val restaurantLatitude: Double
    abstract val restaurantLongitude: Double
    abstract val customerStreet: String
    abstract val customerHouseNumber: String
    abstract val customerCity: String

    /**
     * "street number, city"; an empty house number is left out.
     */
    protected fun formatAddress(street: String, houseNumber: String, city: String): String =
        listOf(street, houseNumber).filter { it.isNotBlank() }.joinToString(" ") + ", " + city
}

/**
 * An order brought to the customer.
 */
data class HistoryDeliveryOrder(
    override val id: String,
    override val orderNumber: String,
    override val date: Date,
    override val price: BigDecimal,
    override val foodTrackerUrl: String?,
    override val restaurantId: String,
    override val location: RestaurantListLocation?,
    override val restaurantStreet: String,
    override val restaurantHouseNumber: String,
    override val restaurantCity: String,
    override val restaurantName: String,
    override val restaurantLogo: String,
    override val restaurantLatitude: Double,
    override val restaurantLongitude: Double,
    override val customerStreet: String,
    override val customerHouseNumber: String,
    override val customerCity: String
) : HistoryOrder() {
    /**
     * Declared in the body rather than the constructor, so it is computed on each read and takes
     * no part in equals, hashCode or copy; for example, customerStreet "Main St",
     * customerHouseNumber "" and customerCity "Springfield" give "Main St, Springfield".
     */
    val customerAddress: String
        get() = formatAddress(customerStreet, customerHouseNumber, customerCity)
}

/**
 * An order the customer fetched at the restaurant.
 */
data class HistoryPickupOrder(
    override val id: String,
    override val orderNumber: String,
    override val date: Date,
    override val price: BigDecimal,
    override val foodTrackerUrl: String?,
    override val restaurantId: String,
    override val location: RestaurantListLocation?,
    override val restaurantStreet: String,
    override val restaurantHouseNumber: String,
    override val restaurantCity: String,
    override val restaurantName: String,
    override val restaurantLogo: String,
    override val restaurantLatitude: Double,
    override val restaurantLongitude: Double,
    override val customerStreet: String,
    override val customerHouseNumber: String,
    override val customerCity: String
) : HistoryOrder() {
    /**
     * Built the same way from the restaurant fields on each read; for example, "Main St", "12" and
     * "Springfield" give "Main St 12, Springfield".
     */
    val restaurantAddress: String
        get() = formatAddress(restaurantStreet, restaurantHouseNumber, restaurantCity)
}
