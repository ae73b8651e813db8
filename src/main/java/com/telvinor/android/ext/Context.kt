package com.telvinor.android.ext

import android.content.Context
import android.content.res.Configuration

/**
 * Whether the device has a tablet-sized screen: the large and xlarge screen size classes.
 */
fun isTablet(context: Context): Boolean {
    val screenSize = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
    return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
