package com.telvinor.android.repositories.config.country

/**
 * The restaurant filter's presets: values are delivery-cost bounds, labels minimum-order bounds.
 */
data class FilterConfiguration(
    val values: List<Pair<Float, Float>>,
    val labels: List<Pair<Float, Float>>
) {
    val deliveryCosts: List<Pair<Float, Float>>
        get() = values

    val minimumOrderAmount: List<Pair<Float, Float>>
        get() = labels
}
