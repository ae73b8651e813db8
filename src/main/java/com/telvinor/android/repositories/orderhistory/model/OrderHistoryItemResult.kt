/*
 * Simple XML binding for one order-history entry read from an "or" element, where every field is
 * an optional string that stays null when its child element is absent.
 */
package com.telvinor.android.repositories.orderhistory.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Path
import org.simpleframework.xml.Root

/**
 * Setting strict to false lets parsing skip child elements that have no matching field instead of
 * failing on them.
 */
@Root(name = "or", strict = false)
internal class OrderHistoryItemResult {
    @field:Element(name = "ot", required = false)
    internal var ot: String? = null

    @field:Element(name = "id", required = false)
    internal var id: String? = null

    @field:Element(name = "ai", required = false)
    internal var ai: String? = null

    @field:Element(name = "ad", required = false)
    internal var ad: String? = null

    @field:Element(name = "hn", required = false)
    internal var hn: String? = null

    @field:Element(name = "da", required = false)
    internal var da: String? = null

    @field:Element(name = "bg", required = false)
    internal var bg: String? = null

    @field:Element(name = "bn", required = false)
    internal var bn: String? = null

    @field:Element(name = "tn", required = false)
    internal var tn: String? = null

    @field:Element(name = "on", required = false)
    internal var on: String? = null

    @field:Element(name = "rd", required = false)
    internal var rd: String? = null

    @field:Element(name = "nm", required = false)
    internal var nm: String? = null

    @field:Element(name = "pc", required = false)
    internal var pc: String? = null

    @field:Element(name = "ftr", required = false)
    internal var ftr: String? = null

    @field:Element(name = "lu", required = false)
    internal var lu: String? = null

    @field:Element(name = "dm", required = false)
    internal var dm: String? = null

    @field:Element(name = "lat", required = false)
    internal var lat: String? = null

    @field:Element(name = "lng", required = false)
    internal var lng: String? = null

    /**
     * This uses the same element name as lat above, but the Path annotation reads it from inside a
     * nested cl element, so the two values stay separate.
     */
    @field:Element(name = "lat", required = false)
    @field:Path("cl")
    internal var clLat: String? = null

    /**
     * Like clLat, this is read from cl, so a response with no cl element leaves both clLat and
     * clLng null.
     */
    @field:Element(name = "lng", required = false)
    @field:Path("cl")
    internal var clLng: String? = null

    /**
     * Every field is listed by hand, so a field added to the class must also be added here to
     * appear in the output.
     */
    override fun toString(): String =
        "OrderHistoryItemResult(ot=$ot, id=$id, ai=$ai, ad=$ad, hn=$hn, da=$da, bg=$bg, bn=$bn," +
                " tn=$tn, on=$on, rd=$rd, nm=$nm, pc=$pc, ftr=$ftr, lu=$lu, dm=$dm, lat=$lat, lng=$lng, clLat=$clLat, clLng=$clLng)"
}
