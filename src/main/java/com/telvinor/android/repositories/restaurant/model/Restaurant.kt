/*
 * Holds a restaurant's listing data and derives from it opening status, order time slots, the
 * matching delivery area, distance to the user and a formatted address. Opening status is cached
 * in two private fields. getOpeningStatusByServerTime refreshes both of them from availability,
 * and isOpen, isClosed and isPreorder all go through it. Because getPossibleOrderTimes calls
 * isPreorder, computing slots also refreshes those cached statuses. Delivery area lookups cache
 * the first match and reuse it while the location's deliveryAreaId stays the same.
 */
package com.telvinor.android.repositories.restaurant.model

import com.telvinor.android.repositories.addresses.model.Address
import com.telvinor.android.repositories.deliveryarea.DeliveryArea
import com.telvinor.android.repositories.deliveryarea.DeliveryAreaResult
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.enums.PolygonStatus
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.payment.PaymentMethodAbstract
import com.telvinor.android.repositories.restaurant.RestaurantModel
import com.telvinor.android.repositories.time.Availability
import com.telvinor.android.repositories.time.TimeUtils
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Restaurant : Serializable, RestaurantModel {
    lateinit var id: String
    /**
     * Both statuses stay null until getOpeningStatusByServerTime or updateOpeningStatus assigns
     * them, and the two override getters expose them as they are.
     */
    private var _deliveryOpeningStatus: OpeningStatus? = null
    private var _pickupOpeningStatus: OpeningStatus? = null
    lateinit var name: String
    lateinit var orderMode: OrderMode
    var hasFoodTracker: Boolean = false
    var logoImageUrl: String? = null
    lateinit var headerImageUrl: String
    lateinit var slogan: String
    var rating: Int = 0
    var ratingCount: Int = 0
    lateinit var restaurantInfo: String
    var address: Address = Address()
    var polygonStatus: PolygonStatus = PolygonStatus.NO_POLYGON
    lateinit var deliveryAreas: List<DeliveryArea>
    var franchise: String? = null
    var cuisines: List<Int> = listOf()
    lateinit var paymentMethods: LinkedHashMap<Int, PaymentMethodAbstract>
    var isOnline = true
    var isFavorite: Boolean = false
    var hasDiscounts: Boolean = false
    var distance: Double = 0.0
    var estimatedDeliveryTime: Int = 0
    var availability: Availability = Availability()
    /**
     * Written only when getDeliveryArea runs with useCache true, and read back only when the
     * location's deliveryAreaId equals its id.
     */
    private var currentDeliveryArea: DeliveryAreaResult? = null
    lateinit var legalInfo: LegalInfo
    /**
     * Preparation time is the lead before the first offered slot, and margin time is the step
     * between consecutive slots, both in minutes.
     */
    private val PREPARATION_TIME_DELIVERY = 45
    private val PREPARATION_TIME_PICKUP = 15
    private val ORDER_MARGIN_TIME_DELIVERY = 15
    private val ORDER_MARGIN_TIME_PICKUP = 5
    //region Calculated fields
    val ratingStars: Float
        get() = rating / 2F
    //endregion

    override val deliveryOpeningStatus: OpeningStatus?
        get() = _deliveryOpeningStatus

    override val pickupOpeningStatus: OpeningStatus?
        get() = _pickupOpeningStatus

    //region Time & Status related methods

    override fun getOpeningStatus(orderMode: OrderMode): OpeningStatus {
        // Delegates to the default implementation in RestaurantModel.
        return super.getOpeningStatus(orderMode)
    }

    /**
     * Formats each window returned by availability as an HH:mm opening and closing pair, keeping
     * availability's order.
     */
    fun getOpeningTimes(serverTime: Calendar, orderMode: OrderMode): List<Pair<String, String>> {
        val openingHours = arrayListOf<Pair<String, String>>()

        val dateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        availability.getTimes(serverTime, orderMode).forEach { timeWindow ->
            val openingTime = dateFormat.format(timeWindow.startTime.time)
            val closingTime = dateFormat.format(timeWindow.endTime.time)
            val openingAndClosingTime = Pair(openingTime, closingTime)
            openingHours.add(openingAndClosingTime)
        }
        return openingHours
    }

    /**
     * Returns HH:mm slot labels mapped to epoch millis, sorted by time. Slots from different
     * windows that share a label overwrite each other, and the later one written is kept.
     */
    fun getPossibleOrderTimes(serverTime: Calendar, orderMode: OrderMode): Map<String, Long> {

        // Keeps only windows whose end, moved one day ahead when TimeUtils.isMidnight reports it,
        // is still after serverTime.
        val filteredTimes = availability.getTimes(serverTime, orderMode)
            .filter { timeWindow ->
                val endingOpeningTime = TimeUtils.timeToToday(timeWindow.endTime, serverTime)
                if (TimeUtils.isMidnight(endingOpeningTime, serverTime)) {
                    endingOpeningTime.add(Calendar.DATE, 1)
                }
                (serverTime.compareTo(endingOpeningTime) < 0)
            }

        val preparationTime = getPreparationTime(orderMode)

        // Works on a copy so the caller's serverTime is never mutated by the rounding and shifts
        // below.
        val now = serverTime.clone() as Calendar
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)
        if (TimeUtils.isMidnight(now, serverTime)) {
            now.add(Calendar.DATE, 1)
        }

        // Rounds the minute up to a multiple of five: 12 becomes 5*(16/5)=15, 15 stays 15, and 58
        // becomes 60, which lenient Calendar rolls into the next hour.
        now.set(Calendar.MINUTE, 5 * ((now.get(Calendar.MINUTE) + 4) / 5))
        // This call also overwrites both cached opening statuses as a side effect.
        if (isPreorder(
                serverTime,
                orderMode
            )
        ) {
            now.add(Calendar.MINUTE, preparationTime)
        }

        val dateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        val times = mutableMapOf<String, Long>()
        for (timeWindow in filteredTimes) {
            val openingTime = TimeUtils.timeToToday(timeWindow.startTime, serverTime)
            if (TimeUtils.isMidnight(openingTime, serverTime)) {
                openingTime.add(Calendar.DATE, 1)
            }

            val closingTime = TimeUtils.timeToToday(timeWindow.endTime, serverTime)
            if (TimeUtils.isMidnight(closingTime, serverTime)) {
                closingTime.add(Calendar.DATE, 1)
            }

            var date: Calendar? = null
            // For an open window, now itself is advanced, so the shift carries over to every later
            // window in this loop. Example: delivery, now 12:15, window 11:00–14:00 gives slots
            // 13:00, 13:15, 13:30 and 13:45.
            if (openingTime < now && closingTime > now) {
                // Timewindow is currently open
                now.add(Calendar.MINUTE, preparationTime)
                date = now.clone() as Calendar
            } else if (openingTime >= now && closingTime > now) {
                // Timewindow is not open yet
                date = openingTime.clone() as Calendar
                // Example: a pickup window opening at 17:00 yields its first slot at 17:15.
                date.add(Calendar.MINUTE, preparationTime)
            }

            date?.let {
                while (it.before(closingTime)) {
                    // Drops slots earlier than now, which matters after an earlier open window has
                    // pushed now forward.
                    if (!it.before(now)) {
                        val timeString =
                            dateFormat.format(it.time)
                        times[timeString] = it.timeInMillis
                    }

                    // Increase by x minutes
                    it.add(Calendar.MINUTE, getPreparationMarginTime(orderMode))
                }
            }

        }

        // Sort the times
        val sortedTimes = times.toList()
            .sortedBy { it.second }
            .toMap()

        // toMap keeps the sorted insertion order, so callers iterate slots in ascending time.
        return sortedTimes
    }

    /**
     * An offline restaurant reports CLOSED without touching the cached statuses. Otherwise both
     * modes are recomputed whichever mode is requested.
     */
    fun getOpeningStatusByServerTime(serverTime: Calendar, orderMode: OrderMode): OpeningStatus {
        if (!isOnline) {
            return OpeningStatus.CLOSED
        }

        _deliveryOpeningStatus = availability.getOpeningStatus(serverTime, OrderMode.DELIVERY)
        _pickupOpeningStatus = availability.getOpeningStatus(serverTime, OrderMode.PICKUP)

        return getOpeningStatus(orderMode)
    }


    /**
     * Returns null when availability gives no opening time, otherwise that time as HH:mm.
     */
    fun getPreorderOpeningTime(serverTime: Calendar, orderMode: OrderMode): String? {
        val openingStatusTime = availability.getOpeningTime(serverTime, orderMode)
        val openingTime = openingStatusTime?.let {
            val dateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            openingStatusTime.time.let {
                dateFormat.format(it)
            }
        }
        return openingTime
    }

    fun isClosed(serverTime: Calendar, orderMode: OrderMode): Boolean {
        return getOpeningStatusByServerTime(serverTime, orderMode)  == OpeningStatus.CLOSED
    }

    fun isPreorder(serverTime: Calendar, orderMode: OrderMode): Boolean {
        return getOpeningStatusByServerTime(serverTime, orderMode)  == OpeningStatus.PREORDER
    }

    fun isOpen(serverTime: Calendar, orderMode: OrderMode): Boolean {
        return getOpeningStatusByServerTime(serverTime, orderMode)  == OpeningStatus.OPEN
    }

    /**
     * Any mode other than DELIVERY or PICKUP, such as DELIVERY_AND_PICKUP, falls back to the
     * delivery values.
     */
    private fun getPreparationTime(orderMode: OrderMode): Int {
        return when (orderMode) {
            OrderMode.DELIVERY -> PREPARATION_TIME_DELIVERY
            OrderMode.PICKUP -> PREPARATION_TIME_PICKUP
            else -> PREPARATION_TIME_DELIVERY
        }
    }

    private fun getPreparationMarginTime(orderMode: OrderMode): Int {
        return when (orderMode) {
            OrderMode.DELIVERY -> ORDER_MARGIN_TIME_DELIVERY
            OrderMode.PICKUP -> ORDER_MARGIN_TIME_PICKUP
            else -> ORDER_MARGIN_TIME_DELIVERY
        }
    }

    /**
     * Sets both cached statuses directly without consulting availability. A later
     * getOpeningStatusByServerTime call on an online restaurant replaces them.
     */
    fun updateOpeningStatus(deliveryOpeningStatus: OpeningStatus, pickupOpeningStatus: OpeningStatus) {
        _deliveryOpeningStatus = deliveryOpeningStatus
        _pickupOpeningStatus = pickupOpeningStatus
    }

    //endregion

    //region Delivery area methods

    @JvmOverloads
    fun getDeliveryArea(

        restaurantListLocation: RestaurantListLocation,
        useCache: Boolean = true): DeliveryAreaResult? {
        // A cached result is returned only when caching is requested and the location's
        // deliveryAreaId equals the cached result's id.
        if (useCache && (currentDeliveryArea != null && restaurantListLocation.deliveryAreaId == currentDeliveryArea!!.id)) {
            return currentDeliveryArea!!
        }

        // The first area in list order whose isInArea is non-null wins. With useCache false, the
        // cache is neither read nor updated.
        for (deliveryArea in deliveryAreas) {
            val deliveryAreaResult = deliveryArea.isInArea(restaurantListLocation)
            if (deliveryAreaResult != null) {
                if (useCache) {
                    currentDeliveryArea = deliveryAreaResult
                }
                return deliveryAreaResult
            }
        }
        return null
    }

    /**
     * Returns the first non-null isInArea answer in list order, or false when no area gives one.
     */
    fun isInDeliveryArea(deliveryAreaId: String): Boolean {
        deliveryAreas.forEach { deliveryArea ->
            val deliveryAreaResult = deliveryArea.isInArea(deliveryAreaId)
            if (deliveryAreaResult != null) {
                return deliveryAreaResult
            }
        }
        return false
    }

    //endregion

    fun hasPaymentMethod(id: Int): Boolean {
        // Matches by key in the id-keyed payment method map.
        return paymentMethods.containsKey(id)
    }

    //region Calculations

    fun getDistance(userLat: Double, userLng: Double): Double {
        // Haversine distance in kilometres with an Earth radius of 6371. For example, one degree
        // of latitude difference at equal longitude gives about 111.2 km. Missing coordinates
        // yield 0.0, the same as a zero distance.
        val restaurantLon = address.longitude
        val restaurantLat = address.latitude
        if (restaurantLon != null && restaurantLat != null) {
            val earthRadius = 6371
            val latDistance = Math.toRadians(restaurantLat.toDouble() - userLat)
            val lonDistance = Math.toRadians(restaurantLon.toDouble() - userLng)
            val sinLatDistance = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
            val haversine = sinLatDistance + (Math.cos(Math.toRadians(userLat)) * Math.cos(Math.toRadians(restaurantLat.toDouble())) *
                    Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2))
            val centralAngle = 2 * Math.atan2(Math.sqrt(haversine), Math.sqrt(1 - haversine))
            return earthRadius * centralAngle
        }
        return 0.0

    }
    //endregion

    fun isOrderModeSupported(orderMode: OrderMode): Boolean {
        // A DELIVERY_AND_PICKUP restaurant accepts any requested mode.
        return this.orderMode == OrderMode.DELIVERY_AND_PICKUP || this.orderMode == orderMode
    }

    /**
     * Example: street "Main St", house number "5", postcode "1234" and city "Town" give "Main St
     * 5, 1234 Town" when includePostcodeAndCity is true.
     */
    fun getFormattedAddress(includePostcodeAndCity: Boolean): String {
        var formattedAddress = ""
        if (address.street != null && address.street!!.isNotEmpty()) {
            formattedAddress = formattedAddress.plus(address.street)
        }

        if (address.houseNumber != null) {
            // The separating space is added only for a non-empty house number after a non-empty
            // street, e.g. "Main St" and "5" give "Main St 5".
            if (address.houseNumber!!.isNotEmpty() && formattedAddress.isNotEmpty()) {
                formattedAddress = formattedAddress.plus(" ")
            }
            // The house number is appended even without a street, in which case the result starts
            // with it and no leading space.
            formattedAddress = formattedAddress.plus(address.houseNumber)
        }

        // Postcode and city are added only after a non-empty street or house number. The city is
        // appended only together with a non-empty postcode.
        if (includePostcodeAndCity &&
            formattedAddress.isNotEmpty() &&
            !address.postcode.isNullOrEmpty()) {
            formattedAddress = formattedAddress.plus(", ").plus(address.postcode)

            if (formattedAddress.isNotEmpty() && address.city != null) {
                formattedAddress = formattedAddress.plus(" ").plus(address.city)
            }
        }
        return formattedAddress
    }

    companion object {
        /**
         * Fixes the serialization version to -1 instead of a value computed from the class shape.
         */
        private const val serialVersionUID = -1
    }
}
