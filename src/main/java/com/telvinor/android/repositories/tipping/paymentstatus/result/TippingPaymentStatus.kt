package com.telvinor.android.repositories.tipping.paymentstatus.result

/**
 * Holds a tip payment status that TippingPaymentStatusMapper recognised.
 */
data class TippingPaymentStatus(
    val status: TippingPaymentStatusEnum
)
