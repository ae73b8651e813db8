/*
 * Receives Firebase push messages and sends each one to Leanplum, Accengage (A4S) or the app's own
 * takeaway handling, and passes refreshed tokens on to NotificationHelper. A takeaway message
 * takes this path: it is stored in the inbox database, then copied into the FoodTracker
 * preferences, then shown as a system notification, then broadcast to the app. onCreate must run
 * before any message is handled, because it injects the helper and loads the channel name used
 * when the channel is built. Between messages, sendNotification keeps a running count and the
 * previous message text in the "takeaway" shared preferences, so that later notifications can be
 * merged.
 */
package com.telvinor.android.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.ad4screen.sdk.A4S
import com.adjust.sdk.Adjust
import com.google.firebase.messaging.RemoteMessage
import com.leanplum.LeanplumPushFirebaseMessagingService
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.sharedprefs.Prefs

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

class FirebaseCloudMessagingService : LeanplumPushFirebaseMessagingService() {

    /**
     * One fixed id is used for every takeaway notification, so each new notify replaces the one
     * already shown instead of adding a second.
     */
    private val TAKEAWAY_NOTIFICATION_ID = 893423
    private val TAKEAWAY_NOTIFICATION_GROUP = "TAKEAWAY_NOTIFICATIONS"
    private lateinit var TAKEAWAY_NOTIFICATION_CHANNEL_NAME: String
    @Inject
    protected lateinit var notificationHelper: NotificationHelper

    override fun onCreate() {
        super.onCreate()
        // featureComponent is nullable, so injection happens only when it exists;
        // notificationHelper stays uninitialised otherwise.
        TakeawayApplication.featureComponent?.inject(this)
        TAKEAWAY_NOTIFICATION_CHANNEL_NAME = getString(R.string.takeaway_channel_name)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        try {
            // Saves the token and forwards it to Adjust and to any subscribed listeners.
            notificationHelper.registerFCM(token)
            TakeawayLog.log("Token has been refreshed")
        } catch (e: PackageManager.NameNotFoundException) {
            TakeawayLog.log(e)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // A Leanplum payload is recognised by its "lp_version" key and is only parsed if its
        // channel is not blocked. The Accengage check below still runs afterwards.
        if (remoteMessage.data.containsKey("lp_version") && isNotificationEnabled(NotificationHelper.LEANPLUM_NOTIFICATION_CHANNEL_ID)) {
            parseLeanplumMessage(remoteMessage)
        }

        val a4s = A4S.get(applicationContext)
        val pushBundle = A4S.getPushBundleFromMap(remoteMessage.data)
        // Messages that Accengage does not claim are handled as takeaway messages, but only if
        // they carry non-blank "contentText" and the takeaway channel is not blocked.
        if (a4s.isAccengagePush(pushBundle)) {
            a4s.handlePushMessage(pushBundle)
        } else {
            if (!remoteMessage.data["contentText"].isNullOrBlank() && isNotificationEnabled(NotificationHelper.TAKEAWAY_NOTIFICATION_CHANNEL_ID)) {
                processTakeawayMessage(remoteMessage)
            }
        }
    }

    private fun isNotificationEnabled(notificationChannelId: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager: NotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = manager.getNotificationChannel(notificationChannelId)
            // A channel that has not been created yet counts as enabled. Only IMPORTANCE_NONE,
            // meaning the user turned the channel off, disables it.
            return notificationChannel == null || notificationChannel.importance != NotificationManager.IMPORTANCE_NONE
        } else {
            //in case of Android <8 this function returns true or false if enabled or disabled
            return NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
        }
    }

    private fun parseLeanplumMessage(remoteMessage: RemoteMessage) {
        val message = remoteMessage.data.get("lp_message")
        val adjustDeeplinkUrl = remoteMessage.data.get("adjustDeeplinkURL")
        // The Adjust deep link is reported only when the payload includes one.
        if(adjustDeeplinkUrl != null){
            Adjust.appWillOpenUrl(Uri.parse(adjustDeeplinkUrl), applicationContext)
        }

        TakeawayLog.log(StringBuilder("Leanplum Push - Message = ").append(message).toString())
    }

    private fun processTakeawayMessage(message: RemoteMessage) {
        val sent = message.data["contentText"] ?: ""
        val orderId = message.data["orderid"] ?: ""
        // The message is stored first so that the id returned by the database can go into the
        // preferences and the broadcast.
        val msgId: Long = storeNotification(message.data)

        //Store the message in the Preferences for displaying it in foodtracker
        Prefs.FoodTracker.message.save(sent)
        Prefs.FoodTracker.messageId.save(msgId)
        Prefs.FoodTracker.messageOrderId.save(orderId)
        val date = message.sentTime
        // sentTime is in epoch milliseconds, and SimpleDateFormat accepts it as a Number. It is
        // formatted in the device's default time zone.
        Prefs.FoodTracker.messageTime.save(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date))
        sendNotification(message.data)
        val takeawayPackage= this.getPackageName()?:""
        // The broadcast action is the package name plus ".foodtracker". The message id, order id
        // and sent time go in extras so that a running screen can refresh without rereading the
        // preferences.
        val intent = Intent(takeawayPackage+".foodtracker")
            .putExtra("contentText", sent)
            .putExtra("messageId", msgId)
            .putExtra("orderid", orderId)
            .putExtra("foodtrackerTime", date)
        sendBroadcast(intent)
    }

    private fun storeNotification(data: Map<String, String>): Long {
        // Create the new takeaway message containing the data received as a Map
        val takeawayMessage = parseTakeawayMessage(data)
        // Insert the Takeaway Message in the database
        return TakeawayInboxDataSource(this).storeMessage(takeawayMessage)
    }

    private fun parseTakeawayMessage(data: Map<String, String>): TakeawayMessage {
        val date = Calendar.getInstance()
        val text = data.get("contentText") ?: ""
        var title: String? = data.get("title") ?: ""
        // The title falls back to "tickerText" when "title" is missing or empty. If both are
        // absent, it becomes "" below.
        if (TextUtils.isEmpty(title)) title = data.get("tickerText")
        return TakeawayMessage(
            id = -1, date = date, watched = false, parrotImage = text,
            title = title ?: "",
            subheader = text, linkToImage = false
        )
    }

    private fun sendNotification(extras: Map<String, String>) {
        val message = extras.get("contentText") ?: ""
        if (message.isEmpty()) {
            //Do nothing if there is no message
            return
        }

        val megaphone = extras.get("tickerText") ?: ""
        // Create the pending intent launched when the notification is pressed
        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notifyIntent = Intent(this, RestaurantListActivity::class.java)
        notifyIntent.putExtra("open_foodtracker", true)
        // CLEAR_TOP with SINGLE_TOP brings an existing RestaurantListActivity to the front instead
        // of stacking a new one.
        notifyIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // activity, so only the newest notification's tap target stays live.
        val notifyPendingIntent = PendingIntent.getActivity(
            this, 0, notifyIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        //Get the image for the notification
        val res = resources
        val largeIconWidth = res.getDimension(android.R.dimen.notification_large_icon_width).toInt()
        val largeIconHeight = res.getDimension(android.R.dimen.notification_large_icon_height).toInt()
        val bitmap = BitmapFactory.decodeResource(res, R.drawable.ta_logo)
        val notificationLargeIcon = Bitmap.createScaledBitmap(bitmap, largeIconWidth, largeIconHeight, false)
        //Vibration pattern
        val vibrationPattern = longArrayOf(500, 500, 500, 500, 500)
        val notifSound: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        //Count the number of existing unread messages
        val pref = this.getSharedPreferences("takeaway", Context.MODE_PRIVATE)
        val prefsEditor = pref.edit()
        // The count read here is the number of messages already notified. This message adds one to
        // it.
        var unreadMessages = pref.getInt("notification_count", 0)
        unreadMessages++
        var currentNotifications = pref.getString("current_notification", "")

        // Set styling
        val style: NotificationCompat.Style
        var notificationTitle: String
        // When more than one is going to be displayed, use an InboxStyle
        if (unreadMessages > 1) {
            // Varying title
            val notifications = getString(R.string.notification_center_messages)
            notificationTitle = notifications.replace("\$notifications", unreadMessages.toString(), ignoreCase = false)
            val inboxStyle = NotificationCompat.InboxStyle().addLine(message).addLine(currentNotifications)
                .setBigContentTitle(notificationTitle).setSummaryText(getString(R.string.app_name))
            style = inboxStyle
            if (unreadMessages > 2) {
                inboxStyle.addLine(getString(R.string.notification_center_more))
            }
        } else {
            // Display only the message, and in big text mode
            notificationTitle = getString(R.string.app_name)
            style = NotificationCompat.BigTextStyle().bigText(message)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not duplicate it, so this
            // runs on every message.
            val notificationChannel = NotificationChannel(
                NotificationHelper.TAKEAWAY_NOTIFICATION_CHANNEL_ID,
                TAKEAWAY_NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )

            // Configure the notification channel.
            notificationChannel.description = "Channel description"

            notificationChannel.enableLights(true)
            notificationChannel.lightColor = ContextCompat.getColor(this, R.color.primary_color)
            notificationChannel.vibrationPattern = vibrationPattern
            notificationChannel.enableVibration(true)

            mNotificationManager.createNotificationChannel(notificationChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(
            this,
            NotificationHelper.TAKEAWAY_NOTIFICATION_CHANNEL_ID
        )
            .setContentTitle(notificationTitle)
            .setSmallIcon(R.drawable.ta_notificationicon)
            .setLargeIcon(notificationLargeIcon)
            .setStyle(style)
            .setGroup(TAKEAWAY_NOTIFICATION_GROUP)
            .setContentIntent(notifyPendingIntent)
            .setLights(ContextCompat.getColor(this, R.color.primary_color), 500, 500)
            .setVibrate(vibrationPattern)
            .setSound(notifSound).setTicker(megaphone)
            .setAutoCancel(true)
            .setChannelId(NotificationHelper.TAKEAWAY_NOTIFICATION_CHANNEL_ID)
            .setGroupSummary(unreadMessages > 1)
        // Content text is set only for the single-message case. With several messages the
        // InboxStyle lines carry the text instead.
        if (unreadMessages == 1) {
            notificationBuilder.setContentText(message)
        }
        mNotificationManager.notify(TAKEAWAY_NOTIFICATION_ID, notificationBuilder.build())
        // The count of messages notified so far is stored. Only the latest message, plus a line
        // separator, is kept as the previous text.
        prefsEditor.putInt("notification_count", unreadMessages)
        // Only the newest message is kept as the previous text for the next merged notification.
        // apply() writes it asynchronously.
        prefsEditor.putString("current_notification", message + System.getProperty("line.separator"))
        prefsEditor.apply()
    }
}
