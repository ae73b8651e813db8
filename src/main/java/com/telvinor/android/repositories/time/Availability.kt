package com.telvinor.android.repositories.time

import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode
import java.io.Serializable
import java.util.Calendar

/**
 * When something can be ordered, per order mode: weekly windows keyed by Calendar.DAY_OF_WEEK,
 * and exception windows keyed by the millis of a date's midnight (TimeUtils.getDateWithoutTime),
 * which replace the weekly windows of that date. Days are web-service days (see TimeUtils), and
 * every mode other than PICKUP uses the delivery windows.
 */
data class Availability(
    val deliveryTimes: Map<Int, List<TimeWindow>> = emptyMap(),
    val exceptionDeliveryTimes: Map<Long, List<TimeWindow>>? = null,
    val pickupTimes: Map<Int, List<TimeWindow>> = emptyMap(),
    val exceptionPickupTimes: Map<Long, List<TimeWindow>>? = null
) : Serializable {

    fun getOpeningStatus(calendar: Calendar): OpeningStatus = getOpeningStatus(calendar, OrderMode.DELIVERY)

    /**
     * OPEN inside one of the day's windows, PREORDER before a window of the day that is still to
     * come, otherwise CLOSED.
     */
    fun getOpeningStatus(calendar: Calendar, orderMode: OrderMode): OpeningStatus {
        val statuses = getTimes(calendar, orderMode).map { window ->
            TimeUtils.checkTimeBetween(window.startTime, window.endTime, calendar, calendar)
        }
        return when {
            statuses.contains(TimeUtils.TimeStatus.BETWEEN) -> OpeningStatus.OPEN
            statuses.contains(TimeUtils.TimeStatus.BEFORE) -> OpeningStatus.PREORDER
            else -> OpeningStatus.CLOSED
        }
    }

    /**
     * Whether there is any window on calendar's day: a menu category that is available but not
     * open now is still listed, after the open ones.
     */
    fun isAvailable(calendar: Calendar, orderMode: OrderMode): Boolean =
        getTimes(calendar, orderMode).isNotEmpty()

    /**
     * The delivery windows of calendar's day, or null when there are none.
     */
    fun getTimes(calendar: Calendar): List<TimeWindow>? =
        getTimes(calendar, OrderMode.DELIVERY).takeIf { it.isNotEmpty() }

    /**
     * The windows of calendar's day for orderMode: the exception windows of that date when there
     * are any, otherwise the weekly windows of its weekday.
     */
    fun getTimes(calendar: Calendar, orderMode: OrderMode): List<TimeWindow> {
        val day = TimeUtils.getServiceDay(calendar)
        val exceptions = if (orderMode == OrderMode.PICKUP) exceptionPickupTimes else exceptionDeliveryTimes
        val weekly = if (orderMode == OrderMode.PICKUP) pickupTimes else deliveryTimes
        return exceptions?.get(TimeUtils.getDateWithoutTime(day).timeInMillis)
            ?: weekly[day.get(Calendar.DAY_OF_WEEK)]
            ?: emptyList()
    }

    /**
     * The start of the earliest window of calendar's day that opens after calendar, or null when
     * no window opens later that day.
     */
    fun getOpeningTime(calendar: Calendar, orderMode: OrderMode): Calendar? =
        getTimes(calendar, orderMode)
            .map { window -> TimeUtils.placeOnDay(window.startTime, calendar) }
            .filter { start -> start.after(calendar) }
            .minByOrNull { start -> start.timeInMillis }
}
