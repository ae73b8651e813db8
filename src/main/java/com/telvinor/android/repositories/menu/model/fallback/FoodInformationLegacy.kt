package com.telvinor.android.repositories.menu.model.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.io.Serializable
import java.math.BigDecimal

/**
 * Food information: &lt;fi&gt;&lt;al&gt;&lt;id/&gt;...&lt;/al&gt;&lt;ad&gt;&lt;id/&gt;...&lt;/ad&gt;&lt;nf/&gt;&lt;ex/&gt;&lt;/fi&gt;, with allergen
 * ids (al), additive ids (ad), nutrition facts (nf) and extra information (ex).
 */
@Root(name = "fi", strict = false)
class FoodInformationLegacy : Serializable {

    @field:ElementList(name = "al", entry = "id", required = false)
    var allergens: ArrayList<String>? = null

    @field:ElementList(name = "ad", entry = "id", required = false)
    var additives: ArrayList<String>? = null

    @field:Element(name = "nf", required = false)
    var nutritionFacts: String? = null

    @field:Element(name = "ex", required = false)
    var extraInformation: ExtraInformation? = null

    /**
     * &lt;ex&gt;&lt;cf/&gt;&lt;ap/&gt;&lt;dp/&gt;&lt;vg/&gt;&lt;vl/&gt;&lt;kd/&gt;&lt;kp/&gt;&lt;ld/&gt;&lt;lp/&gt;&lt;/ex&gt;: caffeine (cf), alcohol
     * by volume (ap), deposit (dp); a product sold by weight has its amount in kilograms (vg) and
     * prices per kilogram for delivery and pickup (kd, kp), one sold by volume its amount in litres
     * (vl) and prices per litre (ld, lp). An amount of 0 means not sold that way.
     */
    @Root(name = "ex", strict = false)
    class ExtraInformation : Serializable {

        @field:Element(name = "cf", required = false)
        var caffeine: Double? = null

        @field:Element(name = "ap", required = false)
        var alcoholPerVolume: Double? = null

        @field:Element(name = "dp", required = false)
        var deposit: BigDecimal? = null

        @field:Element(name = "vg", required = false)
        var volumePerGram: Double = 0.0

        @field:Element(name = "vl", required = false)
        var volumePerLiter: Double = 0.0

        @field:Element(name = "kd", required = false)
        var costPerKiloGramDelivery: BigDecimal? = null

        @field:Element(name = "kp", required = false)
        var costPerKiloGramPickup: BigDecimal? = null

        @field:Element(name = "ld", required = false)
        var costPerLiterDelivery: BigDecimal? = null

        @field:Element(name = "lp", required = false)
        var costPerLiterPickup: BigDecimal? = null
    }
}
