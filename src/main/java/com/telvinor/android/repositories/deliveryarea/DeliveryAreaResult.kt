package com.telvinor.android.repositories.deliveryarea

import java.io.Serializable
import java.math.BigDecimal

/**
 * The area a location was found in (id: its postcode or polygon id) with the minimum order value
 * and the delivery cost ranges that apply there.
 */
class DeliveryAreaResult(
    val id: String?,
    val minimumOrderCost: BigDecimal?,
    val ranges: List<DeliveryCostRange>?
) : Serializable
