package com.telvinor.android.repositories.deliveryarea.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * The place a restaurant list was found for, as the server knows it:
 * &lt;sl&gt;&lt;pc&gt;1017&lt;/pc&gt;&lt;tn&gt;AMSTERDAM&lt;/tn&gt;&lt;/sl&gt;; both elements are optional.
 */
@Root(name = "sl", strict = false)
class RestaurantListAddress : Serializable {

    @field:Element(name = "pc", required = false)
    var postcode: String? = null

    @field:Element(name = "tn", required = false)
    var city: String? = null

    /**
     * The city with each word capitalised, e.g. "DEN HAAG" gives "Den Haag"; empty without a city.
     */
    val cityCapitalized: String
        get() = city?.trim()
            ?.split(" ")
            ?.joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.titlecase() } }
            ?: ""
}
