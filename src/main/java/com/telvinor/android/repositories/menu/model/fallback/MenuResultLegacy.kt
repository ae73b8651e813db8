package com.telvinor.android.repositories.menu.model.fallback

import com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout.RestaurantDataCheckoutLegacy
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The restaurant data answer with the menu: &lt;rd&gt;(restaurant elements)&lt;mn&gt;menu&lt;/mn&gt;&lt;pd&gt;&lt;id&gt;size id&lt;/id&gt;...&lt;/pd&gt;&lt;/rd&gt;.
 * The popular dishes (pd) are product size ids.
 */
@Root(name = "rd", strict = false)
class MenuResultLegacy : RestaurantDataCheckoutLegacy() {

    @field:Element(name = "mn", required = false)
    var menu: MenuLegacy = MenuLegacy()

    @field:ElementList(name = "pd", entry = "id", required = false)
    var popularDishes: ArrayList<String> = ArrayList()
}
