package com.telvinor.android.repositories.deliveryarea.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * One of the delivery areas a searched postcode is split into; the user picks one before the
 * restaurants are listed: &lt;a&gt;&lt;id&gt;1017-2&lt;/id&gt;&lt;nm&gt;Centrum&lt;/nm&gt;&lt;/a&gt;.
 */
@Root(name = "a", strict = false)
class RestaurantListSubArea : Serializable {

    @field:Element(name = "id")
    var id: String = ""

    @field:Element(name = "nm", required = false)
    var name: String = ""
}

/**
 * The names of the areas, in the order of the list.
 */
val List<RestaurantListSubArea>.names: List<String>
    get() = map { subArea -> subArea.name }
