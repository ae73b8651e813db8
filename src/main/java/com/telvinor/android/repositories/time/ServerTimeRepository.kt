package com.telvinor.android.repositories.time

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.timeZone
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The servers' clock, learnt from the Date header of their answers.
 */
interface ServerTimeRepository {

    /**
     * The last Date header received (RFC 1123, e.g. "Tue, 02 Jun 2020 12:30:00 GMT"); empty until
     * one arrives.
     */
    var serverTime: String

    /**
     * The server's current time as the wall-clock time of the country's zone (the device's zone
     * without a country). The calendar itself is in the device's zone with its fields set to that
     * wall-clock time, because opening windows are read and formatted in the device's zone. Until a
     * Date header arrives, the device's clock stands in for the server's.
     */
    fun getServerTime(country: Country?): Calendar

    companion object {
        fun create(): ServerTimeRepository = ServerTimeRepositoryImpl()
    }
}

private class ServerTimeRepositoryImpl : ServerTimeRepository {

    /** Server clock minus device clock, in milliseconds. */
    @Volatile
    private var offset = 0L

    @Volatile
    override var serverTime: String = ""
        set(value) {
            field = value
            // A header that is no RFC 1123 date leaves the last known offset.
            try {
                offset = httpDateFormat().parse(value).time - System.currentTimeMillis()
            } catch (e: ParseException) {
            }
        }

    override fun getServerTime(country: Country?): Calendar {
        val zone = country?.timeZone ?: TimeZone.getDefault()
        val countryTime = Calendar.getInstance(zone).apply {
            timeInMillis = System.currentTimeMillis() + offset
        }
        return Calendar.getInstance().apply {
            clear()
            set(
                countryTime.get(Calendar.YEAR),
                countryTime.get(Calendar.MONTH),
                countryTime.get(Calendar.DAY_OF_MONTH),
                countryTime.get(Calendar.HOUR_OF_DAY),
                countryTime.get(Calendar.MINUTE),
                countryTime.get(Calendar.SECOND)
            )
            set(Calendar.MILLISECOND, countryTime.get(Calendar.MILLISECOND))
        }
    }

    private fun httpDateFormat() =
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }
}
