package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.time.TimeWindow
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A category: &lt;ca&gt;&lt;id/&gt;&lt;nm/&gt;&lt;ds/&gt;&lt;ip/&gt;&lt;pi&gt;&lt;id&gt;product id&lt;/id&gt;...&lt;/pi&gt;&lt;ot&gt;&lt;tw/&gt;...&lt;/ot&gt;&lt;oe&gt;&lt;tw/&gt;...&lt;/oe&gt;&lt;/ca&gt;.
 * pi lists product (group) ids, and the menu also reads them as size ids, so a product's id must
 * be the id of its first size. ot holds the weekly order times (operating date = web service
 * weekday), oe the exceptions (operating date yyyy-MM-dd), with times HH:mm:ss.
 */
@Root(name = "ca", strict = false)
class CategoryLegacy : Serializable {

    @field:Element(name = "id", required = false)
    var id: String? = null

    @field:Element(name = "nm", required = false)
    var name: String? = null

    @field:Element(name = "ds", required = false)
    var description: String? = null

    @field:Element(name = "ip", required = false)
    var imagePath: String? = null

    @field:ElementList(name = "pi", entry = "id", required = false)
    var productIds: ArrayList<String> = ArrayList()

    @field:ElementList(name = "ot", entry = "tw", required = false)
    var orderTimes: ArrayList<TimeWindowLegacy>? = null

    @field:ElementList(name = "oe", entry = "tw", required = false)
    var _orderExceptionTimes: ArrayList<TimeWindowLegacy>? = null

    /**
     * The exception order times keyed by the day's midnight in millis (default time zone), or null
     * when the category has none. Windows without start or end time are left out, and a day
     * without any complete window gets no key.
     */
    fun getOrderExceptionTimes(): Map<Long, List<TimeWindow>>? {
        val exceptionTimes = _orderExceptionTimes ?: return null
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
        val timeMap = LinkedHashMap<Long, MutableList<TimeWindow>>()
        exceptionTimes.forEach { timeWindowLegacy ->
            val day = dateFormat.parse(timeWindowLegacy.operatingDate ?: return@forEach).time
            timeWindowLegacy.windows?.forEach { timeHolder ->
                val startTime = timeHolder.startTime
                val endTime = timeHolder.endTime
                if (startTime != null && endTime != null) {
                    // Only the time of day is parsed; the date part is the epoch day.
                    val start = Calendar.getInstance().also { it.time = timeFormat.parse(startTime) }
                    val end = Calendar.getInstance().also { it.time = timeFormat.parse(endTime) }
                    timeMap.getOrPut(day) { mutableListOf() }.add(TimeWindow(start, end))
                }
            }
        }
        return timeMap
    }
}
