package com.telvinor.android.repositories.menu.model.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * The menu: &lt;mn&gt;&lt;cs&gt;&lt;ca/&gt;...&lt;/cs&gt;&lt;sz&gt;&lt;pr/&gt;...&lt;/sz&gt;&lt;pg&gt;&lt;pr/&gt;...&lt;/pg&gt;&lt;as&gt;&lt;ad/&gt;...&lt;/as&gt;&lt;dc&gt;&lt;di/&gt;...&lt;/dc&gt;&lt;pb/&gt;&lt;/mn&gt;
 * with categories (cs), product sizes (sz), product groups (pg), side dishes (as), discounts (dc)
 * and the plastic bag (pb).
 */
@Root(name = "mn", strict = false)
class MenuLegacy : Serializable {

    @field:ElementList(name = "cs", entry = "ca", required = false)
    var categories: ArrayList<CategoryLegacy> = ArrayList()

    /**
     * Every size of every product, each with its own id, "Group [Size]" name, prices and side dish
     * groups.
     */
    @field:ElementList(name = "sz", entry = "pr", required = false)
    var productsAndSizes: ArrayList<ProductLegacy> = ArrayList()

    /**
     * The products, each listing the ids of its sizes.
     */
    @field:ElementList(name = "pg", entry = "pr", required = false)
    var products: ArrayList<ProductLegacy> = ArrayList()

    @field:ElementList(name = "as", entry = "ad", required = false)
    var additions: ArrayList<AdditionProductLegacy> = ArrayList()

    @field:ElementList(name = "dc", entry = "di", required = false)
    var discounts: ArrayList<DiscountLegacy>? = null

    @field:Element(name = "pb", required = false)
    var plasticBag: PlasticBagLegacy? = null

    /**
     * The side dish groups of all sizes, in the order of the sizes. A group that several sizes
     * share comes once per size; they have the same unique id.
     */
    fun getAdditionGroups(): ArrayList<AdditionGroupLegacy> =
            productsAndSizes.flatMapTo(ArrayList()) { it.additionGroups }
}
