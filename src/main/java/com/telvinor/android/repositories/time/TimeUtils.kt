package com.telvinor.android.repositories.time

import java.util.Calendar
import java.util.TimeZone

/**
 * Time helpers for opening windows. The web service's day runs from 07:00 to 07:00 the next
 * morning: a time before 07:00 belongs to the day before, so a window "18:00:00"-"02:00:00" of a
 * Monday closes on Tuesday at 02:00, and at Tuesday 01:00 Monday's windows still apply.
 */
object TimeUtils {

    private const val DAY_START_HOUR = 7

    enum class TimeStatus {
        BEFORE,
        BETWEEN,
        AFTER
    }

    /**
     * The time zone of a country given by its iso code (any case); the device's zone for other
     * countries.
     */
    @JvmStatic
    fun getTimeZone(iso: String?): TimeZone {
        val zoneId = when (iso?.toUpperCase()) {
            "NL" -> "Europe/Amsterdam"
            "DE" -> "Europe/Berlin"
            "BE" -> "Europe/Brussels"
            "AT" -> "Europe/Vienna"
            "CH" -> "Europe/Zurich"
            "LI" -> "Europe/Vaduz"
            "LU" -> "Europe/Luxembourg"
            "FR" -> "Europe/Paris"
            "PL" -> "Europe/Warsaw"
            "PT" -> "Europe/Lisbon"
            "BG" -> "Europe/Sofia"
            "RO" -> "Europe/Bucharest"
            else -> return TimeZone.getDefault()
        }
        return TimeZone.getTimeZone(zoneId)
    }

    /**
     * A new calendar on the web-service day of ref (in ref's zone) at the time of day of time.
     * Calendar day and web-service day differ only before 07:00.
     */
    @JvmStatic
    fun timeToToday(time: Calendar, ref: Calendar): Calendar =
        getServiceDay(ref).apply {
            set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, time.get(Calendar.MINUTE))
            set(Calendar.SECOND, time.get(Calendar.SECOND))
        }

    /**
     * Whether calendar is a time after midnight that still belongs to the web-service day of ref:
     * it lies before 07:00 on that day's own date, so its real date is the next one. Calendars made
     * by timeToToday need one day added when this is true.
     */
    @JvmStatic
    fun isMidnight(calendar: Calendar, ref: Calendar): Boolean {
        val day = getServiceDay(ref)
        return calendar.get(Calendar.HOUR_OF_DAY) < DAY_START_HOUR &&
                calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Midnight of calendar's date in the default time zone, the zone in which exception dates
     * ("yyyy-MM-dd") are parsed into their map keys.
     */
    @JvmStatic
    fun getDateWithoutTime(calendar: Calendar): Calendar =
        Calendar.getInstance().apply {
            clear()
            set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        }

    /**
     * Where time lies against the window start-end placed on the web-service day of date. An end
     * that is not after the start closes the next day. Both ends count as inside.
     */
    @JvmStatic
    fun checkTimeBetween(startTime: Calendar, endTime: Calendar, time: Calendar, date: Calendar): TimeStatus {
        val start = placeOnDay(startTime, date)
        val end = placeOnDay(endTime, date)
        if (!end.after(start)) {
            end.add(Calendar.DATE, 1)
        }
        return when {
            time.before(start) -> TimeStatus.BEFORE
            time.after(end) -> TimeStatus.AFTER
            else -> TimeStatus.BETWEEN
        }
    }

    /**
     * The time of day of time on the web-service day of ref, moved to the next date when it lies
     * after midnight.
     */
    internal fun placeOnDay(time: Calendar, ref: Calendar): Calendar =
        timeToToday(time, ref).apply {
            if (isMidnight(this, ref)) add(Calendar.DATE, 1)
        }

    /**
     * Midnight (in calendar's zone) of the date whose web-service day calendar lies in: its own
     * date from 07:00 on, the date before until then.
     */
    internal fun getServiceDay(calendar: Calendar): Calendar =
        (calendar.clone() as Calendar).apply {
            if (get(Calendar.HOUR_OF_DAY) < DAY_START_HOUR) add(Calendar.DATE, -1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
}
