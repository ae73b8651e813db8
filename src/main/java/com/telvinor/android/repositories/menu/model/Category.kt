/*
 * Holds one menu category with its product ids and an Availability that decides when it can be
 * ordered. validate recomputes and stores the opening status and a delivery-only availability flag
 * for a given time. orderTimes and exceptionTimes read the delivery schedules inside that
 * Availability and replace them by copying it.
 */
package com.telvinor.android.repositories.menu.model

import com.telvinor.android.deprecateddata.MenuViewType
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.time.Availability
import com.telvinor.android.repositories.time.TimeWindow
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Category : Serializable, MenuViewType {
    companion object {
        private const val serialVersionUID: Long = -1
        const val POPULAR_DISHES_ID = "POPULAR_DISHES_CATEGORY"
        const val SEARCH_RESULT_ID = "SEARCH_RESULT_CATEGORY"
    }

    lateinit var id: String
    lateinit var name: String
    var description: String? = null

    var imagePath: String? = null

    var availability: Availability = Availability()

    lateinit var productIds: List<String>

    /**
     * Unset until validate or a direct assignment runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var openingStatus: OpeningStatus

    /**
     * Only validate can change this; it stays false until then.
     */
    var isAvailable: Boolean = false
        private set

    /**
     * Return the opening status of the category for a given date
     *
     * @param calendar Date & time of the status required
     */
    fun getOpeningStatus(calendar: Calendar): OpeningStatus {
        // Unlike validate, this computes the status without storing it in openingStatus.
        return availability.getOpeningStatus(calendar)
    }

    /**
     * Verify if the category is available and update his status
     *
     * @param calendar Current locale time of the restaurant
     * @return the updated opening status
     */
    fun validate(calendar: Calendar): OpeningStatus {
        openingStatus = availability.getOpeningStatus(calendar)
        // Only DELIVERY mode is checked here.
        isAvailable = availability.isAvailable(calendar, OrderMode.DELIVERY)
        return openingStatus
    }


    /**
     * Joins the day's time windows as HH:mm ranges. Windows 11:00–14:00 and 18:00–22:00 give
     * "11:00-14:00, 18:00-22:00", and null or no windows give an empty string.
     */
    fun getOrderTimesStringForWeekDay(calendar: Calendar): String {
        val times: List<TimeWindow>? = availability.getTimes(calendar)

        val nextTimesSb = StringBuilder()
        val sdf = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        if (times != null) {
            for (nextTime in times!!) {
                // The separator goes before every window except the first.
                if (nextTimesSb.length > 0) {
                    nextTimesSb.append(", ")
                }

                nextTimesSb.append(sdf.format(nextTime.startTime.time))
                nextTimesSb.append("-")
                nextTimesSb.append(sdf.format(nextTime.endTime.time))
            }
        }

        return nextTimesSb.toString()
    }

    var orderTimes: Map<Int, List<TimeWindow>>
        get() = availability.deliveryTimes
        set(times) {
            // Availability is replaced through copy rather than mutated, so only deliveryTimes
            // changes and its other fields carry over.
            this.availability = this.availability.copy(deliveryTimes = times)
        }

    var exceptionTimes: Map<Long, List<TimeWindow>>?
        get() = this.availability.exceptionDeliveryTimes
        set(exceptionMap) {
            this.availability = this.availability.copy(exceptionDeliveryTimes = exceptionMap)
        }
}
