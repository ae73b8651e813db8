package com.telvinor.android.repositories.restaurant.model.reviews

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * One page of a restaurant's reviews, newest first: &lt;rr&gt;&lt;rv&gt;...&lt;/rv&gt;...&lt;/rr&gt;. A page holds up to
 * 10 reviews; a shorter page is the last.
 */
@Root(name = "rr", strict = false)
class RestaurantReviews : RequestResult() {

    @field:ElementList(inline = true, entry = "rv", required = false)
    var reviewItems: List<RestaurantReviewItem>? = null
}
