/*
 * One size option of a menu product, with separate delivery and pickup prices, the order modes it
 * is offered in and the addition groups it links to. Gson reads its orderMode from the
 * deliveryPickupStatus key, and it is also Java Serializable.
 */
package com.telvinor.android.repositories.menu.model.products

import com.google.gson.annotations.SerializedName
import com.telvinor.android.deprecateddata.MenuViewType
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.model.FoodInformation

import java.io.Serializable
import java.math.BigDecimal

data class ProductSize(
    val id: String,
    val name: String,
    val description: String? = null,
    @SerializedName("deliveryPickupStatus")
    val orderMode: OrderMode,
    val deliveryPrice: BigDecimal,
    val pickupPrice: BigDecimal,
    val additionGroupIds: List<String>,
    val foodInformation: FoodInformation? = null,
    val isExcludedFromMinCost: Boolean = false
) : MenuViewType, Serializable {
    /**
     * A size marked DELIVERY_AND_PICKUP matches any requested mode; otherwise only an exact match
     * passes.
     */
    fun isOrderModeSupported(orderMode: OrderMode) = this.orderMode == OrderMode.DELIVERY_AND_PICKUP || this.orderMode == orderMode

    /**
     * Any mode other than DELIVERY or PICKUP, such as DELIVERY_AND_PICKUP, falls through and
     * prices the size at zero.
     */
    fun getPrice(orderMode: OrderMode): BigDecimal = when (orderMode) {
        OrderMode.DELIVERY -> deliveryPrice
        OrderMode.PICKUP -> pickupPrice
        else -> BigDecimal.ZERO
    }
}
