package com.telvinor.android.repositories.menu.model.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * The windows of one day: &lt;tw&gt;&lt;od&gt;1&lt;/od&gt;&lt;w&gt;&lt;st&gt;11:00:00&lt;/st&gt;&lt;et&gt;22:00:00&lt;/et&gt;&lt;/w&gt;...&lt;/tw&gt;.
 * operatingDate is a web-service weekday (1 = Monday ... 7 = Sunday) for weekly times, or a
 * date "yyyy-MM-dd" for exception times.
 */
@Root(name = "tw", strict = false)
class TimeWindowLegacy : Serializable {

    @field:Element(name = "od", required = false)
    var operatingDate: String? = null

    @field:ElementList(inline = true, entry = "w", required = false)
    var windows: List<TimeHolder>? = null

    /**
     * Start and end as "HH:mm:ss".
     */
    @Root(name = "w", strict = false)
    class TimeHolder : Serializable {

        @field:Element(name = "st", required = false)
        var startTime: String? = null

        @field:Element(name = "et", required = false)
        var endTime: String? = null
    }
}
