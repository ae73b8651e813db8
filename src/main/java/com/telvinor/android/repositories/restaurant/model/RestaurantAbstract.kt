/*
 * Holds the restaurant state shared by subclasses: identity, address, supported order mode,
 * rating, distance and availability. Opening status is cached per mode. validateOpeningStatus
 * computes the delivery and pickup statuses from availability for a server time, and
 * getOpeningStatus then reads that cache, falling back to OPEN when it was never filled.
 * isOrderModeSupported treats DELIVERY_AND_PICKUP as covering any requested mode.
 */
package com.telvinor.android.repositories.restaurant.model

import com.telvinor.android.repositories.addresses.model.Address
import com.telvinor.android.repositories.enums.OnlineStatus
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.enums.PolygonStatus
import com.telvinor.android.repositories.time.Availability
import java.text.DecimalFormat
import java.util.Calendar

/**
 *
 * RestaurantAbstract is the base class for all restaurant-derived objects.
 */
open class RestaurantAbstract {

    var cacheKey: String? = null
    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var id: String
    lateinit var franchise: String
    lateinit var name: String
    lateinit var logoImageUrl: String

    lateinit var address: Address

    lateinit var orderMode: OrderMode
    var rating: Int = 0
    var distance: Float = 0F
    var estimatedDeliveryTime: Int = 0

    var hasFoodTracker: Boolean = false
    var hasDiscounts: Boolean = false
    var ratingCount: Int = 0

    var polygonStatus: PolygonStatus = PolygonStatus.NO_POLYGON
    var onlineStatus: OnlineStatus = OnlineStatus.ONLINE
    var availability: Availability = Availability()

    var deliveryOpeningStatus: OpeningStatus? = null
    var pickupOpeningStatus: OpeningStatus? = null

    /**
     * The rating is halved, so a rating of 7 gives 3.5 stars.
     */
    val ratingStars: Float
        get() {
            return rating.toFloat() / 2F
        }

    private val distanceText: String
        get() {
            // A negative distance yields an empty string instead of a formatted value.
            if (distance < 0) {
                return ""
            }

            val df = DecimalFormat("#0.0")
            val dff = DecimalFormat("####")

            val text: String

            // Values of 1 or more show in km with one decimal, so 2.34 gives "2.3 km". Smaller
            // values are scaled to metres, so 0.456 gives "456 m".
            if (distance >= 1) {
                text = df.format(distance) + " km"
            } else {
                text = dff.format(distance * 1000) + " m"
            }

            return text
        }

    /**
     *
     * Recomputes the delivery and pickup opening statuses for the given server time and returns the one for [orderMode].
     */
    fun validateOpeningStatus(serverTime: Calendar, orderMode: OrderMode): OpeningStatus {

        // Both modes are computed on every call, whatever mode is requested, so a later
        // getOpeningStatus for the other mode reads current values.
        deliveryOpeningStatus =
            availability.getOpeningStatus(serverTime, OrderMode.DELIVERY)
        pickupOpeningStatus =
            availability.getOpeningStatus(serverTime, OrderMode.PICKUP)

        return getOpeningStatus(orderMode)
    }

    fun getOpeningStatus(orderMode: OrderMode): OpeningStatus {

        // This only prints a warning and does not throw; the null status then falls back to OPEN
        // below.
        if (deliveryOpeningStatus == null || pickupOpeningStatus == null)
            println("Call validateOpeningStatus first!")

        // Any mode other than DELIVERY or PICKUP, such as DELIVERY_AND_PICKUP, reports OPEN.
        return when (orderMode) {
            OrderMode.DELIVERY -> deliveryOpeningStatus ?: OpeningStatus.OPEN
            OrderMode.PICKUP -> pickupOpeningStatus ?: OpeningStatus.OPEN
            else -> OpeningStatus.OPEN
        }
    }

    fun isOrderModeSupported(orderMode: OrderMode): Boolean {

        // A restaurant offering both modes accepts any request. Otherwise only an exact match with
        // the requested mode returns true.
        if (this.orderMode == OrderMode.DELIVERY_AND_PICKUP) return true

        return when (this.orderMode) {
            orderMode -> true
            else -> false
        }
    }
}
