package com.telvinor.android.core.tipping.model

/**
 * A tip payment method as the user picks it: its id (30 is Google Pay), the value sent with the
 * payment, its name and the banks to choose from.
 */
data class ReadableTippingPaymentMethod(
    val paymentMethodId: Int,
    val value: String,
    val name: String,
    val banks: List<ReadableTippingBank>
)
