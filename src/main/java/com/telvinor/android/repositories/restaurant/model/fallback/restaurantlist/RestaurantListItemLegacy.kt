package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import com.telvinor.android.repositories.deliveryarea.fallback.LocationInfo
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.ElementMap
import org.simpleframework.xml.Root
import java.io.Serializable
import java.math.BigDecimal

/**
 * One restaurant of the list answer:
 * &lt;r&gt;&lt;ri&gt;1001&lt;/ri&gt;&lt;nm&gt;Pizza Roma&lt;/nm&gt;&lt;bn&gt;&lt;/bn&gt;&lt;lu&gt;logo url&lt;/lu&gt;&lt;ad&gt;…&lt;/ad&gt;
 * &lt;dm&gt;…&lt;/dm&gt;&lt;ot&gt;&lt;dl&gt;17:00:00&lt;/dl&gt;&lt;pu&gt;&lt;/pu&gt;&lt;/ot&gt;&lt;cs&gt;&lt;c&gt;1&lt;/c&gt;&lt;/cs&gt;&lt;rv&gt;8&lt;/rv&gt;&lt;bd&gt;120&lt;/bd&gt;
 * &lt;dc&gt;1&lt;/dc&gt;&lt;et&gt;30&lt;/et&gt;&lt;ds&gt;1.2&lt;/ds&gt;&lt;op&gt;1&lt;/op&gt;&lt;ft&gt;0&lt;/ft&gt;&lt;mo&gt;10.00&lt;/mo&gt;&lt;co&gt;1.50&lt;/co&gt;
 * &lt;nw&gt;0&lt;/nw&gt;&lt;tp&gt;0&lt;/tp&gt;&lt;pr&gt;0&lt;/pr&gt;&lt;ply&gt;0&lt;/ply&gt;&lt;ck&gt;&lt;/ck&gt;&lt;pm&gt;&lt;me&gt;…&lt;/me&gt;&lt;/pm&gt;
 * &lt;sv&gt;&lt;v k="DISTANCE"&gt;1.2&lt;/v&gt;…&lt;/sv&gt;&lt;/r&gt;.
 * ad is the address, dm the order modes and whether each is open now, ot the time each mode opens
 * later today (for pre-orders), cs the cuisine ids, rv the rating out of 10 and bd its number of
 * reviews, dc whether there are discounts, et the estimated delivery time in minutes, ds the
 * distance in km, op the online status (1 or 2 online), ft the food tracker, mo the minimum order,
 * co the delivery costs, nw/tp/pr the new, tip and promoted marks, ply the polygon status, ck the
 * cache key, pm the payment methods and sv one sorting value per SortingValue name. Flags are 1
 * for yes; every element but ri is optional.
 */
@Root(name = "r", strict = false)
class RestaurantListItemLegacy : Serializable {

    @field:Element(name = "ri")
    var id: String = ""

    @field:Element(name = "nm", required = false)
    var name: String = ""

    @field:Element(name = "bn", required = false)
    var franchise: String? = null

    @field:Element(name = "lu", required = false)
    var logoImageUrl: String = ""

    @field:Element(name = "ad", required = false)
    var locationInfo: LocationInfo? = null

    @field:Element(name = "dm", required = false)
    var deliveryMethod: DeliveryMethod? = null

    @field:Element(name = "ot", required = false)
    var openingTimes: OpeningTimes? = null

    @field:ElementList(name = "cs", entry = "c", required = false)
    var cuisines: List<Int>? = null

    @field:Element(name = "rv", required = false)
    var rating: Int = 0

    @field:Element(name = "bd", required = false)
    var ratingCount: Int = 0

    @field:Element(name = "dc", required = false)
    var discounts: Int = 0

    @field:Element(name = "et", required = false)
    var estimatedDeliveryTime: Int = 0

    @field:Element(name = "ds", required = false)
    var distance: Double = 0.0

    @field:Element(name = "op", required = false)
    var onlineStatus: Int = 0

    @field:Element(name = "ft", required = false)
    var foodTracker: Int = 0

    @field:Element(name = "mo", required = false)
    var minimumOrderCosts: BigDecimal = BigDecimal.ZERO

    @field:Element(name = "co", required = false)
    var deliveryCosts: BigDecimal = BigDecimal.ZERO

    @field:Element(name = "nw", required = false)
    var new: Int = 0

    @field:Element(name = "tp", required = false)
    var tip: Int = 0

    @field:Element(name = "pr", required = false)
    var promoted: Int = 0

    @field:Element(name = "ply", required = false)
    var polygonStatus: Int = 0

    @field:Element(name = "ck", required = false)
    var cacheKey: String? = null

    @field:ElementList(name = "pm", entry = "me", required = false)
    var paymentMethods: List<RestaurantPayment>? = null

    @field:ElementMap(name = "sv", entry = "v", key = "k", attribute = true, required = false)
    var sortingValues: Map<String, Double>? = null

    /**
     * &lt;ot&gt;&lt;dl&gt;HH:mm:ss&lt;/dl&gt;&lt;pu&gt;HH:mm:ss&lt;/pu&gt;&lt;/ot&gt;: when delivery and pickup open later today.
     */
    @Root(name = "ot", strict = false)
    class OpeningTimes : Serializable {

        @field:Element(name = "dl", required = false)
        var delivery: String? = null

        @field:Element(name = "pu", required = false)
        var pickup: String? = null
    }
}
