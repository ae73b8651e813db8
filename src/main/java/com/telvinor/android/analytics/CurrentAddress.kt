package com.telvinor.android.analytics

/** Where the user is ordering to when an event is tracked. */
data class CurrentAddress(
    val latitude: Double,
    val longitude: Double,
    val city: String?,
    val postcode: String?
)
