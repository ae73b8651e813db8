package com.telvinor.android.repositories.tipping.result

/**
 * A placed tip payment, known by its invoice key: either already paid, or to be paid on the page
 * at url.
 */
sealed class TipPayment {
    abstract val invoiceKey: String

    data class DirectPayment(override val invoiceKey: String) : TipPayment()

    data class ByLink(override val invoiceKey: String, val url: String) : TipPayment()
}
