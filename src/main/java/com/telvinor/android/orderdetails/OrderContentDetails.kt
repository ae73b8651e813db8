/*
 * Groups an order's products with its discount, delivery cost, transaction cost and total price as
 * BigDecimal values, plus an integer payment method reference.
 */
package com.telvinor.android.orderdetails

import com.telvinor.android.repositories.orderdetails.model.OrderDetailsProduct
import java.math.BigDecimal

data class OrderContentDetails(
    val products: List<OrderDetailsProduct>,
    val discount: BigDecimal,
    val deliveryCost: BigDecimal,
    val transactionCost: BigDecimal,
    val paymentMethodReference: Int,
    val totalPrice: BigDecimal
)
