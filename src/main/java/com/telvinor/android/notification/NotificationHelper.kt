/*
 * Keeps the FCM token in the UserInfo preferences and pushes it to Adjust and to subscribed
 * listeners. It also turns a notification Bundle into the FoodTracker preference fields and
 * notifies the same listeners. A saved token is what turns push handling on: parseFCMNotification
 * does nothing while the stored token is empty. Listeners are kept in a plain in-memory list with
 * no duplicates, and callbacks fire in subscription order on the calling thread.
 */
package com.telvinor.android.notification

import android.app.Activity
import android.os.Bundle

import com.ad4screen.sdk.A4S
import com.adjust.sdk.Adjust
import com.google.firebase.iid.FirebaseInstanceId
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.externals.Tools
import com.telvinor.android.repositories.sharedprefs.Prefs

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.jvm.JvmStatic

class NotificationHelper() {

    private val listenerList = ArrayList<NotificationListener>()

    fun registerFCM(firebaseToken: String) {
        Prefs.UserInfo.fcmToken.save(firebaseToken)
        postRegisterGCM(firebaseToken)
        TakeawayLog.log("Register and save the new FCM token")
    }

    private fun postRegisterGCM(firebaseToken: String) {
        Adjust.setPushToken(firebaseToken)

        for (listener in listenerList) {
            listener.postRegistration()
        }
    }

    fun parseFCMNotification(bundle: Bundle?) {
        // Nothing is stored or announced when the bundle is null or no token has been saved.
        if (pushNotificationsEnabled() && bundle != null) {
            // Missing id and date default to 0. A date of 0 formats as the epoch start in the
            // local time zone.
            val msgId = bundle.getLong(PROPERTY_MESSAGE_ID, 0)
            val date = bundle.getLong(PROPERTY_MESSAGE_DATE, 0)
            val message = bundle.getString(PROPERTY_MESSAGE_TEXT)
            val orderId = bundle.getString(PROPERTY_MESSAGE_ORDER_ID)//this value can be null

            // Everything below runs only when Tools.isEmptyString reports the message as
            // non-empty, and the non-null assertion further down relies on that check.
            if (!Tools.isEmptyString(message)) {
                //Store the message in the Preferences for displaying it in foodtracker
                //If new messages arrives the old one will be overwrite
                with(Prefs.FoodTracker){
                    this.message.save(message)
                    this.messageId.save(msgId)
                    this.messageOrderId.save(orderId)
                    this.messageTime.save(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date))
                }

                for (listener in listenerList) {
                    listener.postParseNotification(msgId, message!!, orderId ?: "")
                }
            }
        }
    }

    fun pushNotificationsEnabled(): Boolean {
        // Reads the preferences on every call, so it reflects the most recent registerFCM.
        return firebaseToken.isNotEmpty()
    }

    fun subscribeListener(listener: NotificationListener) {
        // Duplicate subscriptions are ignored, so each listener gets one callback per event.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener)
        }
    }

    fun unsubscribeListener(listener: NotificationListener) {
        listenerList.remove(listener)
    }

    val firebaseToken: String
        get() = Prefs.UserInfo.fcmToken.get()

    interface NotificationListener {
        fun postParseNotification(messageId: Long, message: String, orderId: String)
        fun postRegistration()
    }

    companion object {

        //Notification Channel ID passed as a parameter (for Android above 8.0+).
        const val TAKEAWAY_NOTIFICATION_CHANNEL_ID = "TAKEAWAY_NOTIFICATIONS_CHANNEL"
        const val LEANPLUM_NOTIFICATION_CHANNEL_ID = "LEANPLUM_NOTIFICATIONS_CHANNEL"

        const val PROPERTY_MESSAGE_ID = "messageId"
        const val PROPERTY_MESSAGE_DATE = "foodtrackerTime"
        const val PROPERTY_MESSAGE_TEXT = "foodtrackerMessage"
        const val PROPERTY_MESSAGE_ORDER_ID = "orderid"

        @JvmStatic
        public fun registerAccengageFCM(activity: Activity) {
            Thread(Runnable {
                // Hand the current FCM token to Accengage off the main thread
                val token = FirebaseInstanceId.getInstance().token
                // A null token means Accengage is not given any token on this call.
                if (token != null) {
                    A4S.get(activity).setPushToken(token)
                }
            }).start()
        }
    }
}
