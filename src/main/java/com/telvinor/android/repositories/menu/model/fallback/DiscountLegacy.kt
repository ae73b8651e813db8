package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.model.discounts.DiscountCalculationType
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.io.Serializable
import java.math.BigDecimal

/**
 * A discount: &lt;di&gt;&lt;id/&gt;&lt;nm/&gt;&lt;ds/&gt;&lt;tp/&gt;&lt;ct/&gt;&lt;am/&gt;&lt;pc/&gt;&lt;pt/&gt;&lt;ca/&gt;&lt;om/&gt;&lt;wd/&gt;&lt;pg&gt;&lt;gr&gt;&lt;id/&gt;...&lt;/gr&gt;...&lt;/pg&gt;&lt;pn/&gt;&lt;rp/&gt;&lt;ma/&gt;&lt;/di&gt;.
 * type (tp) 1 product, 2 nth product, 3 combination, 4 order; calculation type (ct) 1 amount off
 * (am), 2 special price (pc), 3 percentage off (pt); ca = 1 when side dishes count; order mode
 * (om); web service weekday (wd); groups of product size ids (pg); for nth discounts the product
 * number (pn) and rp = 1 to repeat; for order discounts the minimum order amount (ma).
 */
@Root(name = "di", strict = false)
class DiscountLegacy : Serializable {

    @field:Element(name = "id", required = false)
    var id: String = ""

    @field:Element(name = "nm", required = false)
    var name: String = ""

    @field:Element(name = "ds", required = false)
    var description: String? = null

    @field:Element(name = "tp", required = false)
    var type: Int = 0

    @field:Element(name = "ct", required = false)
    var _calculationType: Int = DiscountCalculationType.AMOUNT.value

    /**
     * An unknown calculation type counts as an amount off.
     */
    fun getCalculationType(): DiscountCalculationType =
            DiscountCalculationType.getValue(_calculationType) ?: DiscountCalculationType.AMOUNT

    @field:Element(name = "am", required = false)
    var amount: BigDecimal = BigDecimal.ZERO

    @field:Element(name = "pc", required = false)
    var price: BigDecimal = BigDecimal.ZERO

    @field:Element(name = "pt", required = false)
    var percentage: BigDecimal = BigDecimal.ZERO

    @field:Element(name = "ca", required = false)
    var calculateAdditions: Int = 0

    @field:Element(name = "om", required = false)
    var _orderMode: Int = OrderMode.DELIVERY_AND_PICKUP.type

    /**
     * A missing or unknown order mode counts as delivery and pickup.
     */
    fun getOrderMode(): OrderMode = OrderMode.getValue(_orderMode)

    @field:Element(name = "wd", required = false)
    var weekday: Int = 0

    @field:ElementList(name = "pg", entry = "gr", required = false)
    var _productIdGroups: ArrayList<ProductIdGroup> = ArrayList()

    fun getProductIdGroups(): List<List<String>> = _productIdGroups.map { it.productIds }

    @field:Element(name = "pn", required = false)
    var productNumber: Int = 0

    @field:Element(name = "rp", required = false)
    var repeat: Int = 0

    @field:Element(name = "ma", required = false)
    var minimumAmount: BigDecimal = BigDecimal.ZERO

    /**
     * One group of product size ids: &lt;gr&gt;&lt;id/&gt;...&lt;/gr&gt;.
     */
    @Root(name = "gr", strict = false)
    class ProductIdGroup : Serializable {
        @field:ElementList(inline = true, entry = "id", required = false)
        var productIds: ArrayList<String> = ArrayList()
    }
}
