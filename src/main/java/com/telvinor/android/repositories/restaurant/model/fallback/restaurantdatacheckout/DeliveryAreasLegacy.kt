/*
 * Maps one <da> element with Simple XML into a restaurant's delivery areas: postcode and polygon
 * areas nested under AreaTypesLegacy, the cost ranges, the minimum amount and the polygon flag.
 * strict = false lets unknown child elements pass without failing the parse.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import com.telvinor.android.repositories.deliveryarea.DeliveryCostRange
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.io.Serializable
import java.math.BigDecimal

/**
 * One group of delivery areas:
 * &lt;da&gt;&lt;at&gt;&lt;pa&gt;&lt;pc&gt;1017&lt;/pc&gt;...&lt;/pa&gt;&lt;ya&gt;&lt;py&gt;&lt;id&gt;A1&lt;/id&gt;&lt;po&gt;lat,lng;...&lt;/po&gt;&lt;/py&gt;...&lt;/ya&gt;&lt;/at&gt;
 * &lt;rs&gt;&lt;r&gt;...&lt;/r&gt;&lt;/rs&gt;&lt;ma&gt;15.00&lt;/ma&gt;&lt;cp&gt;0&lt;/cp&gt;&lt;/da&gt;. cp is 1 when the polygons were drawn by
 * the restaurant.
 */
@Root(name = "da", strict = false)
class DeliveryAreasLegacy : Serializable {

    @field:Element(name = "at", required = false)
    var areaTypesLegacy: AreaTypesLegacy? = null

    @field:ElementList(name = "rs", entry = "r", required = false)
    var ranges: List<DeliveryCostRange>? = null

    @field:Element(name = "ma", required = false)
    var minAmount: BigDecimal? = null

    /**
     * Raw cp value, kept as Int. A missing element leaves it at 0.
     */
    @field:Element(name = "cp", required = false)
    var _customPolygons: Int = 0
    /**
     * True only for exactly 1. Every other value, including the default 0, reads false.
     */
    val customPolygons: Boolean
        get() = _customPolygons == 1

    class AreaTypesLegacy : Serializable {

        @field:ElementList(name = "pa", entry = "pc", required = false)
        var postcodeAreas: List<String>? = null

        @field:ElementList(name = "ya", entry = "py", required = false)
        var polygonAreas: List<PolygonAreaLegacy>? = null
    }

    class PolygonAreaLegacy : Serializable {

        /**
         * Both id and po are required elements, so a py entry that lacks either one makes the
         * whole parse fail.
         */
        @field:Element(name = "id")
        var id: String = ""

        @field:Element(name = "po")
        var polygonString: String = ""
    }
}
