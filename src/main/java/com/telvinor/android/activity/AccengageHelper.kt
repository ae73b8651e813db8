package com.telvinor.android.activity

import android.app.Activity
import android.os.Bundle
import com.ad4screen.sdk.A4S
import com.ad4screen.sdk.InApp
import com.telvinor.android.common.logs.TakeawayLog

/**
 * Keeps the marketing SDK informed about the user of one screen: the profile values the screen
 * supplies, and the in-app messages it displays.
 */
class AccengageHelper(private val activity: Activity, private val profile: () -> Bundle) {

    /** Sends the current profile values to the SDK's device information. */
    fun updateAccengageProfile() {
        A4S.get(activity).updateDeviceInfo(profile())
    }

    /** Records an in-app message the SDK has inflated on this screen. */
    fun processAccengageInAppMessage(inApp: InApp) {
        TakeawayLog.log("Accengage in-app message ${inApp.id} shown on ${activity.javaClass.simpleName} with ${inApp.customParameters}")
    }
}
