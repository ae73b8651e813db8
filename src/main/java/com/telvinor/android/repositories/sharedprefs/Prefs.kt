package com.telvinor.android.repositories.sharedprefs

import android.content.Context
import com.telvinor.android.repositories.enums.OrderMode

/**
 * The app's settings, each a typed Preference. App, FoodTracker and Payment live in the
 * "takeaway" preference file (where the language choice is kept too), UserInfo in
 * "notifications". Must be initialised before the first read.
 */
object Prefs {

    private const val TAKEAWAY = "takeaway"
    private const val NOTIFICATIONS = "notifications"

    @JvmStatic
    fun init(context: Context) {
        SharedPreferenceProvider.init(context)
    }

    object App {

        /** Set on builds that come installed with the device. */
        @JvmStatic
        val preInstall = Preference(TAKEAWAY, "preinstall", false)

        /** The type of the chosen OrderMode. */
        @JvmStatic
        val orderMode = Preference(TAKEAWAY, "ordermode", OrderMode.DELIVERY.type)

        /** The platform name of the chosen country. */
        @JvmStatic
        val countryUrl = Preference(TAKEAWAY, "countryUrl", "")

        /** The iso code of the language the user chose. */
        @JvmStatic
        val language = Preference(TAKEAWAY, "language", "")

        @JvmStatic
        val deliveryHeroFirstMigrationTimestamp = Preference(TAKEAWAY, "deliveryHeroFirstMigrationTimestamp", 0L)

        @JvmStatic
        val accengageWelcomeMessageLoaded = Preference(TAKEAWAY, "accengageWelcomeMessageLoaded", false)

        @JvmStatic
        val faqHintShown = Preference(TAKEAWAY, "faqHintShown", false)

        private val orderFlowTimeout = Preference(TAKEAWAY, "orderFlowTimeoutTimestamp", 0L)

        /** When an order flow screen was last paused, or null when no pause is pending. */
        @JvmStatic
        fun getOrderFlowTimeoutTimestamp(): Long? = orderFlowTimeout.get().takeIf { it > 0 }

        /** Stamps the current time as the last pause. */
        @JvmStatic
        fun setOrderFlowTimeoutTimestamp() {
            orderFlowTimeout.save(System.currentTimeMillis())
        }

        @JvmStatic
        fun resetOrderFlowTimeoutTimestamp() {
            orderFlowTimeout.save(null)
        }
    }

    /** The last food tracker push message, kept until it is shown. */
    object FoodTracker {

        @JvmStatic
        val message = Preference(TAKEAWAY, "foodtrackerMessage", "")

        /** -1 when there is none. */
        @JvmStatic
        val messageId = Preference(TAKEAWAY, "foodtrackerMessageId", -1L)

        /** "yyyy-MM-dd HH:mm:ss" */
        @JvmStatic
        val messageTime = Preference(TAKEAWAY, "foodtrackerTime", "")

        @JvmStatic
        val messageOrderId = Preference(TAKEAWAY, "foodtrackerOrderId", "")
    }

    object Payment {

        /** The id of the payment method last paid with, -1 for none. */
        @JvmStatic
        val lastPaymentMethod = Preference(TAKEAWAY, "lastPaymentMethod", -1)

        /** The iDEAL bank last chosen. */
        @JvmStatic
        val favoriteBankId = Preference(TAKEAWAY, "favoriteBankId", "")
    }

    object UserInfo {

        /** The push token; empty while the device has none. */
        @JvmStatic
        val fcmToken = Preference(NOTIFICATIONS, "fcmToken", "")
    }
}
