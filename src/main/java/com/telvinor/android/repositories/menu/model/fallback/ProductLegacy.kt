package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.enums.OrderMode
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.io.Serializable
import java.math.BigDecimal

/**
 * A product or one of its sizes: &lt;pr&gt;&lt;id/&gt;&lt;nm/&gt;&lt;ds/&gt;&lt;ip/&gt;&lt;si&gt;&lt;id/&gt;...&lt;/si&gt;&lt;om/&gt;&lt;dp/&gt;&lt;pp/&gt;&lt;ag&gt;&lt;gr/&gt;...&lt;/ag&gt;&lt;fi/&gt;&lt;xf/&gt;&lt;/pr&gt;.
 * A product (in pg) has an image (ip) and its size ids (si), the first of which is the product's
 * own id. A size (in sz) is named "Product [Size]" and has the order mode (om: 1 delivery, 2 both,
 * 3 pickup), delivery and pickup prices (dp, pp), side dish groups (ag) and xf = 1 when it does
 * not count towards the minimum order value. Both may have food information (fi).
 */
@Root(name = "pr", strict = false)
class ProductLegacy : Serializable {

    @field:Element(name = "id", required = false)
    var id: String? = null

    @field:Element(name = "nm", required = false)
    var name: String? = null

    @field:Element(name = "ds", required = false)
    var description: String? = null

    @field:Element(name = "ip", required = false)
    var imagePath: String? = null

    @field:ElementList(name = "si", entry = "id", required = false)
    var productSizeIds: ArrayList<String> = ArrayList()

    @field:Element(name = "om", required = false)
    var _orderMode: Int = OrderMode.DELIVERY_AND_PICKUP.type

    /**
     * A missing or unknown order mode counts as delivery and pickup.
     */
    fun getOrderMode(): OrderMode = OrderMode.getValue(_orderMode)

    @field:Element(name = "dp", required = false)
    var deliveryPrice: BigDecimal? = null

    @field:Element(name = "pp", required = false)
    var pickupPrice: BigDecimal? = null

    @field:ElementList(name = "ag", entry = "gr", required = false)
    var additionGroups: ArrayList<AdditionGroupLegacy> = ArrayList()

    /**
     * The unique ids of the side dish groups, the keys under which the menu keeps them. Groups
     * without layout type or side dishes are left out.
     */
    fun getAdditionGroupIds(): List<String> = additionGroups.mapNotNull { it.getUniqueId() }

    @field:Element(name = "fi", required = false)
    var foodInformation: FoodInformationLegacy? = null

    @field:Element(name = "xf", required = false)
    var xfm: Int? = null
}
