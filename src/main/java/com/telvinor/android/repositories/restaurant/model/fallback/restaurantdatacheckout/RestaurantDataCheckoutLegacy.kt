/*
 * Maps a restaurant checkout XML response (root "rd") onto a model through Simple XML field
 * annotations, with strict=false so unknown elements are skipped and every element is optional.
 * Raw fields, often underscored, hold the parsed values as they arrive. Getters then turn them
 * into app types: an address and legal info, opening statuses, payment method maps, delivery areas
 * and time windows. The getters recompute from the raw fields on each call, so they reflect
 * whatever the parser or later setters left there.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import com.telvinor.android.repositories.addresses.model.Address
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.deliveryarea.Area
import com.telvinor.android.repositories.deliveryarea.DeliveryArea
import com.telvinor.android.repositories.deliveryarea.fallback.LocationInfo
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.enums.PolygonStatus
import com.telvinor.android.repositories.payment.PaymentMethodAbstract
import com.telvinor.android.repositories.restaurant.model.LegalInfo
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.DeliveryMethod
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantPayment
import com.telvinor.android.repositories.menu.model.fallback.TimeWindowLegacy
import com.telvinor.android.repositories.time.TimeWindow
import com.telvinor.android.repositories.utils.HeadacheUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Path
import org.simpleframework.xml.Root

@Root(name = "rd", strict = false)
open class RestaurantDataCheckoutLegacy : RequestResult() {

    /** STATIC INFORMATION */
    @field:Element(name = "nm", required = false)
    var name: String = ""

    @field:Element(name = "bn", required = false)
    var franchise: String = ""

    @field:Element(name = "ri", required = false)
    var id: String = ""

    @field:Element(name = "ad", required = false)
    var locationInfo: LocationInfo? = null

    /**
     * Each read refills and returns the same backing Address from locationInfo, so values set
     * directly on it are overwritten on the next get. City falls back to town, then to an empty
     * string, and coordinates default to 0.0 when locationInfo is absent.
     */
    var address: Address = Address()
        get() = field.apply {
            postcode = locationInfo?.postcode ?: ""
            city = locationInfo?.city ?: locationInfo?.town ?: ""
            street = locationInfo?.street ?: ""
            latitude = locationInfo?.latitude ?: 0.0
            longitude = locationInfo?.longitude ?: 0.0
        }

    @field:Element(name = "wd", required = false)
    var weekday: Int = 0

    /**
     * Path "oo" means this element is read from inside an "oo" child of "rd", not directly under
     * it.
     */
    @field:Path("oo")
    @field:Element(name = "nt", required = false)
    var restaurantInfo: String = ""

    @field:Path("oo")
    @field:Element(name = "lu", required = false)
    var logoImageUrl: String = ""

    @field:Element(name = "mh", required = false)
    var _headerImageUrl: String = ""
    fun getHeaderImageUrl() = _headerImageUrl

    /**
     * Only the value 1 counts as having a food tracker; 0, other numbers or a missing element read
     * as false.
     */
    @field:Path("oo")
    @field:Element(name = "ft", required = false)
    var _hasFoodTracker = 0
    val hasFoodTracker: Boolean
        get() = _hasFoodTracker == 1

    /** LEGAL INFO */
    @field:Element(name = "lgl", required = false)
    var _legalInfoLegacy: LegalInfoLegacy? = null

    /**
     * Like address, this refills the same LegalInfo on every read, with the legal text passed
     * through trimIndent and empty when "lgl" is missing.
     */
    var legalInfo: LegalInfo = LegalInfo()
        get() = field.apply {
            info = _legalInfoLegacy?.legalInfo?.trimIndent() ?: ""
        }

    /** ONLINE STATUS */
    @field:Element(name = "op", required = false)
    var _onlineStatus = 0
    /**
     * Both status values 1 and 2 count as online; anything else, including the default 0 when "op"
     * is missing, is offline.
     */
    fun isOnline() = _onlineStatus == 1 || _onlineStatus == 2

    /** DELIVERY INFORMATION */
    @field:Element(name = "ds", required = false)
    var distance: Double = 0.0

    @field:Element(name = "dm", required = false)
    var deliveryMethod: DeliveryMethod? = null

    /**
     * Falls back to the raw value 2 before mapping when no order method is present.
     */
    fun getOrderMode(): OrderMode = OrderMode.getValue(deliveryMethod?.orderMethod ?: 2)

    /**
     * OPEN only when the delivery block exists and openClosed is exactly 1; a missing
     * deliveryMethod or delivery block yields CLOSED.
     */
    fun getDeliveryOpeningStatus(): OpeningStatus {
        return deliveryMethod?.delivery?.let { delivery ->
            if (delivery.openClosed == 1) OpeningStatus.OPEN
            else OpeningStatus.CLOSED
        } ?: OpeningStatus.CLOSED
    }

    /**
     * Same rule as delivery: OPEN only for openClosed == 1, otherwise CLOSED.
     */
    fun getPickupOpeningStatus(): OpeningStatus {
        return deliveryMethod?.pickup?.let { pickup ->
            if (pickup.openClosed == 1) OpeningStatus.OPEN
            else OpeningStatus.CLOSED
        } ?: OpeningStatus.CLOSED
    }

    @field:Element(name = "ply", required = false)
    @Deprecated("No longer used")
    var _polygonStatus = 0
    @Deprecated("No longer used")
    val polygonStatus: PolygonStatus
        get() = PolygonStatus.getValue(_polygonStatus)

    /** DELIVERY TIMES */
    @field:Element(name = "dt", required = false)
    var _deliveryTimes: DeliveryTimeLegacy? = null
    /**
     * Weekly windows keyed by the Int from HeadacheUtil.getCalendarByWS; an absent "dt" element
     * gives an empty map.
     */
    fun getDeliveryTimes(): Map<Int, List<TimeWindow>> = parseTimeWindows(_deliveryTimes?.timeWindows)

    @field:Element(name = "de", required = false)
    var _deliveryExceptionTimes: DeliveryTimeLegacy? = null
    /**
     * Exception windows keyed by the epoch millis of the parsed operating date.
     */
    fun getDeliveryExceptionTimes(): Map<Long, List<TimeWindow>> = parseExceptionTimeWindows(_deliveryExceptionTimes?.timeWindows)

    /** PICKUP TIMES */
    @field:Element(name = "pt", required = false)
    var _pickupTimes: DeliveryTimeLegacy? = null
    fun getPickupTimes(): Map<Int, List<TimeWindow>> = parseTimeWindows(_pickupTimes?.timeWindows)

    @field:Element(name = "pe", required = false)
    var _pickupExceptionTimes: DeliveryTimeLegacy? = null
    fun getPickupExceptionTimes(): Map<Long, List<TimeWindow>> = parseExceptionTimeWindows(_pickupExceptionTimes?.timeWindows)

    /** PAYMENT */
    @field:ElementList(entry = "me", name = "pm", required = false)
    var _paymentMethods: List<RestaurantPayment> = mutableListOf()
    /**
     * Each read builds a factory and writes every payment the factory can create into the same
     * backing map, keyed by payment id. The map is never cleared, so entries from earlier reads
     * remain. A repeated id replaces the value but keeps its first insertion position, and
     * payments for which create returns null are left out.
     */
    var paymentMethods: LinkedHashMap<Int, PaymentMethodAbstract> = LinkedHashMap()
        get() {
            val paymentMethodFactory = PaymentMethodFactory()
            _paymentMethods.forEach { payment ->
                val paymentMethod = paymentMethodFactory.create(
                    payment.id,
                    payment.transactionFixed,
                    payment.transactionPercentage
                )
                paymentMethod?.let {
                    field[payment.id] = it
                }
            }
            return field
        }

    /** DELIVERY AREAS */
    @field:ElementList(entry = "da", name = "dd", required = false)
    var _deliveryAreas: List<DeliveryAreasLegacy>? = null
    /**
     * Each legacy area can add up to two DeliveryArea entries: first one for its postcodes, then
     * one for its polygons, both sharing that area's ranges, minAmount and customPolygons. For
     * example, an area with two postcodes and one polygon yields two entries, of sizes 2 and 1.
     */
    fun getDeliveryAreas(): List<DeliveryArea> {
        val deliveryAreas: MutableList<DeliveryArea> = mutableListOf()
        _deliveryAreas?.forEach { area ->
            // An area with neither postcode nor polygon areas ends the list
            if (area.areaTypesLegacy?.postcodeAreas?.size == 0 &&
                area.areaTypesLegacy?.polygonAreas?.size == 0
            ) {
                return deliveryAreas
            }

            area.areaTypesLegacy?.postcodeAreas?.let { postcodeAreas ->
                if (postcodeAreas.isNotEmpty()) {
                    val postcodeAreasList = mutableListOf<Area>()
                    postcodeAreas.forEach { postcodeArea ->
                        postcodeAreasList.add(Area().apply { postcode = postcodeArea })
                    }
                    deliveryAreas.add(DeliveryArea(postcodeAreasList, area.ranges, area.minAmount, area.customPolygons))
                }
            }

            area.areaTypesLegacy?.polygonAreas?.let { polygonAreas ->
                if (polygonAreas.isNotEmpty()) {
                    val polygonAreasList = mutableListOf<Area>()
                    polygonAreas.forEach { polygonArea ->
                        polygonAreasList.add(Area().apply {
                            // Polygon areas have no postcode; the polygon id is stored in the
                            // postcode field instead.
                            postcode = polygonArea.id
                            polygonString = polygonArea.polygonString
                        })
                    }
                    deliveryAreas.add(DeliveryArea(polygonAreasList, area.ranges, area.minAmount, area.customPolygons))
                }
            }
        }
        return deliveryAreas
    }

    @field:Element(name = "rv", required = false)
    @field:Path("oo")
    var rating: Int = 0

    @field:Element(name = "bd", required = false)
    @field:Path("oo")
    var ratingCount: Int = 0

    @field:Element(name = "sl", required = false)
    @field:Path("oo")
    var slogan: String = ""

    /**
     * Time-only pattern: parsed values carry only the clock time, placed on the epoch date in the
     * default time zone. The parse throws ParseException if the text does not match HH:mm:ss.
     */
    private val sdf = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
    /**
     * Callers must pass only holders with non-null start and end times; both parse loops filter
     * these beforehand.
     */
    private fun parseTimeHolder(th: TimeWindowLegacy.TimeHolder): TimeWindow {
        val calStart = Calendar.getInstance().also { it.timeInMillis = sdf.parse(th.startTime).time }
        val calEnd = Calendar.getInstance().also { it.timeInMillis = sdf.parse(th.endTime).time }
        return TimeWindow(calStart, calEnd)
    }

    /**
     * Groups windows by day in a LinkedHashMap, so days keep the order they first appear and
     * windows keep their input order. Entries missing operatingDate or windows are skipped, and a
     * day whose windows all have null times gets no key at all.
     */
    private fun parseTimeWindows(deliveryTimeLegacy: List<TimeWindowLegacy>?): Map<Int, List<TimeWindow>> {
        val timeMap = LinkedHashMap<Int, MutableList<TimeWindow>>()
        deliveryTimeLegacy?.forEach { dt ->
            dt.operatingDate?.let { od ->
                dt.windows?.let { windows ->
                    // filter out null time(s)
                    val filteredWindows: MutableList<TimeWindowLegacy.TimeHolder> = mutableListOf()
                    windows.forEach { tw ->
                        if (tw.startTime != null && tw.endTime != null) {
                            filteredWindows.add(tw)
                        }
                    }
                    filteredWindows.forEach { filteredTw ->
                        val day = HeadacheUtil.getCalendarByWS(od.toInt())
                        if (timeMap[day] == null) timeMap[day] = mutableListOf()
                        timeMap[day]?.add(parseTimeHolder(filteredTw))
                    }
                }
            }
        }
        return timeMap
    }

    private val sdfExceptionTime = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    /**
     * Like parseTimeWindows, but keyed by calendar date rather than weekday. Entries with no
     * operatingDate are skipped through return@forEach, which only moves on to the next entry.
     */
    private fun parseExceptionTimeWindows(deliveryTimeLegacy: List<TimeWindowLegacy>?): LinkedHashMap<Long, MutableList<TimeWindow>> {
        val timeMap = LinkedHashMap<Long, MutableList<TimeWindow>>()
        deliveryTimeLegacy?.forEach { dt ->
            // Convert string dates to milliseconds that will be used as a key
            // Operating date needs to be in format yyyy-MM-dd
            val day: Long = sdfExceptionTime.parse(dt.operatingDate ?: return@forEach).time
            dt.windows?.let { windows ->
                // filter out null time(s)
                val filteredWindows: MutableList<TimeWindowLegacy.TimeHolder> = mutableListOf()
                windows.forEach { tw ->
                    if (tw.startTime != null && tw.endTime != null) {
                        filteredWindows.add(tw)
                    }
                }
                // Several entries with the same date add to one list under one key, in input
                // order.
                filteredWindows.forEach { filteredTw ->
                    if (timeMap[day] == null) timeMap[day] = mutableListOf()
                    timeMap[day]?.add(parseTimeHolder(filteredTw))
                }
            }
        }
        return timeMap
    }
}
