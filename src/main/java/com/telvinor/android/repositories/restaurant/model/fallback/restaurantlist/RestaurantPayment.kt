package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable
import java.math.BigDecimal

/**
 * One payment method of a restaurant: &lt;me&gt;&lt;id&gt;18&lt;/id&gt;&lt;tf&gt;0.25&lt;/tf&gt;&lt;tp&gt;1.5&lt;/tp&gt;&lt;/me&gt;, with the
 * fixed transaction cost (tf) and the percentage of the order (tp).
 */
@Root(name = "me", strict = false)
class RestaurantPayment : Serializable {

    @field:Element(name = "id")
    var id: Int = 0

    @field:Element(name = "tf", required = false)
    var transactionFixed: BigDecimal = BigDecimal.ZERO

    @field:Element(name = "tp", required = false)
    var transactionPercentage: BigDecimal = BigDecimal.ZERO
}
