package com.telvinor.android.repositories.menu.model.products

import com.telvinor.android.repositories.enums.OrderMode
import java.io.Serializable
import java.math.BigDecimal

/**
 * The bag a restaurant adds to orders in the given order mode, at its own price.
 */
data class PlasticBag(
        val id: String,
        val name: String,
        val description: String?,
        val deliveryPrice: BigDecimal,
        val pickupPrice: BigDecimal,
        val orderMode: OrderMode
) : Serializable {

    companion object {
        private const val serialVersionUID = -1L
    }
}
