package com.telvinor.android.core.tipping.model

/**
 * The tip percentages the user can choose from, and which of them is chosen at first (its index in
 * the options and its value).
 */
data class TippingPercentages(
    val options: List<Int>,
    val defaultIndex: Int,
    val default: Int
)
