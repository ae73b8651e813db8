package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.enums.OrderMode
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable
import java.math.BigDecimal

/**
 * The plastic bag: &lt;pb&gt;&lt;id/&gt;&lt;nm/&gt;&lt;ds/&gt;&lt;dp/&gt;&lt;pp/&gt;&lt;om/&gt;&lt;/pb&gt;, with delivery and pickup prices and
 * the order mode it is added in (om: 1 delivery, 2 both, 3 pickup).
 */
@Root(name = "pb", strict = false)
class PlasticBagLegacy : Serializable {

    @field:Element(name = "id", required = false)
    var id: String? = null

    @field:Element(name = "nm", required = false)
    var name: String? = null

    @field:Element(name = "ds", required = false)
    var description: String? = null

    @field:Element(name = "dp", required = false)
    var deliveryPrice: BigDecimal? = null

    @field:Element(name = "pp", required = false)
    var pickupPrice: BigDecimal? = null

    @field:Element(name = "om", required = false)
    var _orderMode: Int? = null

    /**
     * Null when the order mode is missing.
     */
    fun getOrderMode(): OrderMode? = _orderMode?.let { OrderMode.getValue(it) }
}
