package com.telvinor.android.core.tipping.model

/**
 * A way to pay a tip (id 30 is Google Pay) and the banks it lets the user choose from.
 */
data class TippingPaymentMethod(
    val id: Int,
    val name: String,
    val banks: List<Bank>
) {
    data class Bank(
        val id: String,
        val name: String
    )
}
