package com.telvinor.android.repositories.cleanup.model

/**
 * What the app tells the servers about itself, and the country whose servers it calls.
 */
class TakeawayConfiguration(
    val appVersion: String,
    val brand: String,
    val isTablet: Boolean,
    country: String,
    val isBubbleEnabled: Boolean,
    val version: String,
    val model: String,
    val appId: String,
    val isDebug: Boolean = false
) {
    /** Lower-case iso code of the current country; it names the country's CDN host. */
    var countryCode: String = country

    val appName: String
        get() = brand

    val systemVersion: String
        get() = "$model;$version"
}
