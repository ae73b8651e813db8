package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.deliveryarea.fallback.RestaurantListAddress
import com.telvinor.android.repositories.deliveryarea.fallback.RestaurantListSubArea
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The web service's answer to getrestaurants:
 * &lt;rl&gt;&lt;sl&gt;…&lt;/sl&gt;&lt;bm&gt;&lt;dl&gt;…&lt;/dl&gt;&lt;pu&gt;…&lt;/pu&gt;&lt;/bm&gt;&lt;sa&gt;&lt;a&gt;…&lt;/a&gt;&lt;/sa&gt;&lt;rs&gt;&lt;r&gt;…&lt;/r&gt;&lt;/rs&gt;&lt;/rl&gt;:
 * the searched place (sl), the banner texts per order mode (bm), the sub areas to choose from (sa)
 * and the restaurants (rs). Every element is optional.
 */
@Root(name = "rl", strict = false)
class RestaurantListLegacy : RequestResult() {

    @field:Element(name = "sl", required = false)
    var searchedLocation: RestaurantListAddress? = null

    @field:Element(name = "bm", required = false)
    var bannerMessage: BannerMessageLegacy? = null

    @field:ElementList(name = "sa", entry = "a", required = false)
    var subAreas: List<RestaurantListSubArea>? = null

    @field:ElementList(name = "rs", entry = "r", required = false)
    var restaurants: List<RestaurantListItemLegacy>? = null

    /**
     * &lt;bm&gt;&lt;dl&gt;text for delivery&lt;/dl&gt;&lt;pu&gt;text for pickup&lt;/pu&gt;&lt;/bm&gt;
     */
    @Root(name = "bm", strict = false)
    class BannerMessageLegacy {

        @field:Element(name = "dl", required = false, data = true)
        var deliveryMessage: String? = null

        @field:Element(name = "pu", required = false, data = true)
        var pickupMessage: String? = null
    }
}
