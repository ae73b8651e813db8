package com.telvinor.android.analytics

/** The screen an event was raised on. */
enum class AnalyticsScreenName(val screenName: String) {
    SIDEBAR("sidebar"),
    CHECKOUT("checkout"),
    UNDEFINED("undefined");

    companion object {
        /** The screen of that name; null for an unknown or missing name. */
        fun get(screenName: String?): AnalyticsScreenName? = values().firstOrNull { it.screenName == screenName }
    }
}
