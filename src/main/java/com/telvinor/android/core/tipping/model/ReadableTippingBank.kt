package com.telvinor.android.core.tipping.model

/** A bank the user picks for a tip payment: the value sent with the payment and its name. */
data class ReadableTippingBank(
    val value: String,
    val name: String
)
