package com.telvinor.android.repositories.deliveryarea

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable
import java.math.BigDecimal

/**
 * The delivery cost for orders worth from up to till:
 * &lt;r&gt;&lt;f&gt;0.00&lt;/f&gt;&lt;t&gt;20.00&lt;/t&gt;&lt;c&gt;2.50&lt;/c&gt;&lt;/r&gt;. A range with from and till both 0 applies
 * to every order.
 */
@Root(name = "r", strict = false)
class DeliveryCostRange : Serializable {

    @field:Element(name = "f", required = false)
    var from: BigDecimal = BigDecimal.ZERO

    @field:Element(name = "t", required = false)
    var till: BigDecimal = BigDecimal.ZERO

    @field:Element(name = "c", required = false)
    var cost: BigDecimal = BigDecimal.ZERO
}
