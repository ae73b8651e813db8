package com.telvinor.android.analytics

/** The screen an event was raised on. */
enum class AnalyticsScreenName(val screenName: String) {
    SIDEBAR("sidebar")
}
