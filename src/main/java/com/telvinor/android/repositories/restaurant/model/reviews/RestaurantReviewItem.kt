package com.telvinor.android.repositories.restaurant.model.reviews

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * One review: &lt;rv&gt;&lt;nm&gt;Anna&lt;/nm&gt;&lt;dt&gt;2020-06-02&lt;/dt&gt;&lt;rt&gt;8&lt;/rt&gt;&lt;tx&gt;Tasty&lt;/tx&gt;&lt;/rv&gt;: the
 * reviewer's name, the date ("yyyy-MM-dd"), the rating from 0 to 10 (two per star, like the
 * restaurant's rating) and the text.
 */
@Root(name = "rv", strict = false)
class RestaurantReviewItem : Serializable {

    @field:Element(name = "nm", required = false)
    var name: String? = null

    @field:Element(name = "dt", required = false)
    var date: String? = null

    @field:Element(name = "rt", required = false)
    var rating: Int = 0

    @field:Element(name = "tx", required = false)
    var text: String? = null
}
