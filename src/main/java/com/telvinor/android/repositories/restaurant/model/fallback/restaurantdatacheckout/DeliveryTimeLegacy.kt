package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import com.telvinor.android.repositories.menu.model.fallback.TimeWindowLegacy
import org.simpleframework.xml.ElementList
import java.io.Serializable

/**
 * A list of days, each a &lt;tw&gt; element (see TimeWindowLegacy), e.g.
 * &lt;dt&gt;&lt;tw&gt;...&lt;/tw&gt;&lt;tw&gt;...&lt;/tw&gt;&lt;/dt&gt;.
 */
class DeliveryTimeLegacy : Serializable {

    @field:ElementList(inline = true, entry = "tw", required = false)
    var timeWindows: List<TimeWindowLegacy>? = null
}
