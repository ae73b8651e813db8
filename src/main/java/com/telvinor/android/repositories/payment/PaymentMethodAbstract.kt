package com.telvinor.android.repositories.payment

import java.io.Serializable
import java.math.BigDecimal

/**
 * A way a restaurant accepts payment, by the servers' payment method id, with the transaction
 * cost it adds: a fixed amount plus a percentage of the order.
 */
abstract class PaymentMethodAbstract(
    val id: Int,
    val transactionFixed: BigDecimal,
    val transactionPercentage: BigDecimal
) : Serializable
