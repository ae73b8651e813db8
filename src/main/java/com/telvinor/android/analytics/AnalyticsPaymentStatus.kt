package com.telvinor.android.analytics

/** How an online payment ended that did not go through, as the analytics events name it. */
enum class AnalyticsPaymentStatus(val value: String) {
    EXPIRED("expired"),
    CANCELLED("cancelled"),
    FAILED("failed")
}
