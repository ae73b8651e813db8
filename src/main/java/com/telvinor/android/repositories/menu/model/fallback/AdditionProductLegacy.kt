package com.telvinor.android.repositories.menu.model.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable
import java.math.BigDecimal

/**
 * A side dish: &lt;ad&gt;&lt;id/&gt;&lt;nm/&gt;&lt;dp/&gt;&lt;pp/&gt;&lt;xf/&gt;&lt;fi/&gt;&lt;/ad&gt;, with delivery and pickup
 * prices, xf = 1 when it does not count towards the minimum order value, and food information.
 */
@Root(name = "ad", strict = false)
class AdditionProductLegacy : Serializable {

    @field:Element(name = "id", required = false)
    var id: String? = null

    @field:Element(name = "nm", required = false)
    var name: String? = null

    @field:Element(name = "dp", required = false)
    var deliveryPrice: BigDecimal? = null

    @field:Element(name = "pp", required = false)
    var pickupPrice: BigDecimal? = null

    @field:Element(name = "xf", required = false)
    var xfm: Int = 0

    @field:Element(name = "fi", required = false)
    var foodInformation: FoodInformationLegacy? = null
}
