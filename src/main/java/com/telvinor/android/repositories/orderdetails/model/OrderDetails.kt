/*
 * Holds an immutable snapshot of one order, with its amounts kept as BigDecimal. changeProducts
 * produces edited copies of it.
 */
package com.telvinor.android.repositories.orderdetails.model

import com.telvinor.android.repositories.enums.OrderMode
import java.math.BigDecimal

data class OrderDetails(
    val orderId: String,
    val orderNumber: String,
    val restaurantId: String,
    val restaurantName: String,
    val restaurantLogoUrl: String,
    val products: List<OrderDetailsProduct>,
    val discount: BigDecimal,
    val deliveryCost: BigDecimal,
    val transactionCost: BigDecimal,
    val totalPrice: BigDecimal,
    val paymentMethodReference: Int,
    val foodTrackerUrl: String,
    val foodTrackerSharableUrl: String,
    val deliveryMode: OrderMode,
    val tippingStatus: OrderDetailsTippingStatus
) {
    /**
     * Runs change on a fresh mutable copy of the product list and returns a new OrderDetails
     * holding that list, so this instance's products are not altered.
     */
    fun changeProducts(change: (MutableList<OrderDetailsProduct>) -> Unit): OrderDetails {
        return copy(products = products.toMutableList().apply { change(this) })
    }
}
