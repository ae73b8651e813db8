/*
 * Holds one restaurant's listing data as an immutable data class that implements RestaurantModel
 * through its two opening-status overrides. Callers read fields directly or derive display values
 * from them: an opening time per order mode, a cuisine label, a promoted flag and a star rating.
 * Promotion visibility changes only by copying the item.
 */
package com.telvinor.android.repositories.restaurant.model

import com.telvinor.android.repositories.addresses.model.Address
import com.telvinor.android.repositories.config.country.Cuisine
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.enums.PolygonStatus
import com.telvinor.android.repositories.enums.SortingValue
import com.telvinor.android.repositories.restaurant.RestaurantModel
import com.telvinor.android.repositories.time.Availability

import java.math.BigDecimal
import java.util.LinkedHashMap

data class RestaurantListItem(
    val id: String,
    val name: String,
    val orderMode: OrderMode,
    val franchise: String? = null,
    val logoImageUrl: String,
    val address: Address = Address(),
    val polygonStatus: PolygonStatus = PolygonStatus.NO_POLYGON,
    val isFavorite: Boolean = false,
    val cuisines: List<Int> = emptyList(),
    val hasDiscounts: Boolean = false,
    val estimatedDeliveryTime: Int = 0,
    private val rating: Int = 0,
    val ratingCount: Int = 0,
    val hasFoodTracker: Boolean = false,
    val distance: Double = 0.0,
    val isOnline: Boolean = false,
    override val deliveryOpeningStatus: OpeningStatus,
    override val pickupOpeningStatus: OpeningStatus,
    val availability: Availability = Availability(),
    val availabilityTomorrow: Availability = Availability(),
    val cacheKey: String? = null,
    val isTip: Boolean = false,
    val isNew: Boolean = false,
    private val isPromoted: Boolean = false,
    private val isPromotedVisible: Boolean = false,
    val paymentMethods: List<Int> = emptyList(),
    val deliveryOpeningTime: String = "",
    val pickupOpeningTime: String = "",
    val cuisinesList: List<Cuisine> = emptyList(),
    val sortingValues: LinkedHashMap<SortingValue, Double> = LinkedHashMap(),
    val minimumOrderCosts: BigDecimal = BigDecimal(0.0),
    val minimumDeliveryCosts: BigDecimal = BigDecimal(0.0),
) : RestaurantModel {

    /**
     * Modes other than DELIVERY or PICKUP yield null, while those two return their string, which
     * defaults to empty.
     */
    fun getOpeningTime(orderMode: OrderMode): String? = when (orderMode) {
        OrderMode.DELIVERY -> deliveryOpeningTime
        OrderMode.PICKUP -> pickupOpeningTime
        else -> null
    }

    /**
     * Uses each cuisine's name in the requested language, falling back to English, and drops
     * cuisines that have neither before applying countLimit, so a limit of 2 over three named
     * cuisines gives "A, B".
     */
    fun getSubCuisinesText(currentLanguage: Language, countLimit:Int): String =
        cuisinesList
            .mapNotNull { cuisine ->
                cuisine.name[currentLanguage] ?: cuisine.name[Language.EN]
            }
            .take(countLimit)
            .joinToString(", ")


    /**
     * An item counts as promoted only when both private flags are true.
     */
    fun isPromoted() = isPromoted && isPromotedVisible

    fun withPromotedVisible(visible: Boolean) = copy(isPromotedVisible = visible)

    /**
     * Halves the private rating, so 7 gives 3.5 stars.
     */
    val ratingStars = rating.div(2f)

}
