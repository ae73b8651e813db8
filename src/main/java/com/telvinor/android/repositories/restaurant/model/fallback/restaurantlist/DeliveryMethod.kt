package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * Order modes and whether each is open now:
 * &lt;dm&gt;&lt;om&gt;2&lt;/om&gt;&lt;dl&gt;&lt;oc&gt;1&lt;/oc&gt;&lt;/dl&gt;&lt;pu&gt;&lt;oc&gt;0&lt;/oc&gt;&lt;/pu&gt;&lt;/dm&gt;. om is the OrderMode type
 * (1 delivery, 2 both, 3 pickup); oc is 1 when open.
 */
@Root(name = "dm", strict = false)
class DeliveryMethod : Serializable {

    @field:Element(name = "om", required = false)
    var orderMethod: Int? = null

    @field:Element(name = "dl", required = false)
    var delivery: Status? = null

    @field:Element(name = "pu", required = false)
    var pickup: Status? = null

    class Status : Serializable {

        @field:Element(name = "oc", required = false)
        var openClosed: Int = 0
    }
}
