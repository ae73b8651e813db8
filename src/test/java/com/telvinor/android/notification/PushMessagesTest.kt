/*
 * Feeds push messages directly into FirebaseCloudMessagingService and checks what they leave
 * behind. That includes the inbox store, Prefs values, the posted notification, broadcasts to open
 * screens, and the food tracker a notification leads to. The last test sends a GCM broadcast
 * instead, which the app hands to GCMIntentService. The server rule is created with
 * mondayInAmsterdam(19, 0), and AppGraphReset is applied as a second rule. message builds a
 * RemoteMessage from a Bundle, and notification reads back the one the service posts under a fixed
 * id. Every call to service builds a new instance, so state shared between messages, such as the
 * message count, lives outside the service object.
 */
package com.telvinor.android.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.telvinor.android.Dataset
import com.telvinor.android.GCMIntentService
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.SuccessActivity
import com.telvinor.android.activity.foodtracker.FoodTrackerActivity
import com.telvinor.android.activity.content.inbox.InboxActivity
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource
import com.telvinor.android.repositories.sharedprefs.Prefs
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.fillDetails
import com.telvinor.android.testing.mondayInAmsterdam
import com.telvinor.android.testing.openCheckout
import com.telvinor.android.testing.orderButton
import com.telvinor.android.testing.pick
import com.telvinor.android.testing.pickerEntries
import com.telvinor.android.testing.rows
import com.telvinor.android.testing.startRestaurantList
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

/** Push messages handed to the app's messaging service, as Firebase would hand them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp")
class PushMessagesTest {

    @get:Rule
    val standIn = StandInServerRule(mondayInAmsterdam(19, 0))

    @get:Rule
    val graph = AppGraphReset()

    /**
     * A getter, so each use fetches the current application rather than one captured at
     * construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Created but not started; the tests call its callbacks directly.
     */
    private fun service() = Robolectric.buildService(FirebaseCloudMessagingService::class.java).create().get()

    /**
     * google.sent_time is the key RemoteMessage reads its sent time from; orderid defaults to
     * ORDER1 unless a real order's id is passed in.
     */
    private fun message(text: String, sentTime: Long, orderId: String = "ORDER1") = RemoteMessage(Bundle().apply {
        putString("contentText", text)
        putString("title", "Your order")
        putString("orderid", orderId)
        putLong("google.sent_time", sentTime)
    })

    /**
     * Later messages replace the notification under this same id, which is why the counts below
     * are read from one notification.
     */
    private fun notification(): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(893423)

    @Test
    fun aTokenIsKeptAndAMessageGoesToTheInboxTheNotificationAndTheApp() {
        service().onNewToken("token-1")
        // onNewToken stores the token in Prefs.UserInfo.fcmToken.
        assertEquals("token-1", Prefs.UserInfo.fcmToken.get())

        service().onMessageReceived(message("Your food is on its way", 1_700_000_000_000))

        // single() fails unless the inbox holds exactly this one message, and it must be stored
        // unread.
        val stored = TakeawayInboxDataSource(app).getMessages().single()
        assertEquals(listOf("Your order", "Your food is on its way", false), listOf(stored.title, stored.subheader, stored.watched))
        assertEquals("Your food is on its way", notification().extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Your food is on its way", Prefs.FoodTracker.message.get())
        // The broadcast to open screens carries the order id and the sent time, as
        // foodtrackerTime.
        val broadcast = shadowOf(app).broadcastIntents.single { it.action == "com.telvinor.android.foodtracker" }
        assertEquals(listOf("ORDER1", 1_700_000_000_000L), listOf(broadcast.getStringExtra("orderid"), broadcast.getLongExtra("foodtrackerTime", 0)))
        // savedIntent is the intent wrapped in the notification's PendingIntent, and its
        // open_foodtracker flag is set.
        val tap = shadowOf(notification().contentIntent).savedIntent
        assertEquals(true, tap.getBooleanExtra("open_foodtracker", false))

        // Later messages are counted in one inbox-style notification, with a "more" line from the third.
        service().onMessageReceived(message("Almost there", 1_700_000_060_000))
        // A second message turns the notification into a count of new messages.
        assertEquals("2 new messages", notification().extras.getString(Notification.EXTRA_TITLE))
        service().onMessageReceived(message("Delivered", 1_700_000_120_000))
        assertEquals("3 new messages", notification().extras.getString(Notification.EXTRA_TITLE))
        // With three messages, only the two newest are listed, newest first, and the older one
        // ends in a newline. The "more" line follows them; the first message is not shown.
        assertEquals(
            listOf("Delivered", "Almost there\n", "More messages in the app"),
            notification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)!!.map { it.toString() }
        )
    }

    @Test
    fun aMessageWhileTheListShowsGoesToTheScreenWithTheTimeItWasSent() {
        // The list is started before the message arrives, so its receiver is registered in time.
        startRestaurantList()
        service().onNewToken("token-1")

        service().onMessageReceived(message("Your food is on its way", 1_700_000_000_000))
        // Idling a second of main-looper time lets the broadcast reach the list's receiver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The screen's receiver read it (and marked it read), keeping the time it was sent.
        assertTrue(TakeawayInboxDataSource(app).getMessages().first().watched)
        // The stored time is the message's sent time in this pattern, not the time it was
        // received.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(1_700_000_000_000), Prefs.FoodTracker.messageTime.get())
    }

    @Test
    fun theInboxListsAMessageThatCameWhileTheAppWasAwayAndTheBadgeCountsItUntilRead() {
        val listController = startRestaurantList()
        val list = listController.get()
        service().onNewToken("token-1")
        // With the list paused, the message arrives while that screen is not in front.
        listController.pause()

        service().onMessageReceived(message("Your food is on its way", 1_700_000_000_000))

        // The badge counts it beside the inbox's welcome message.
        listController.resume()
        val badge = list.findViewById<TextView>(R.id.restaurantListUnreadCount)
        // Two unread items: the inbox's welcome message and the push message.
        waitFor { badge.text.toString() == "2" }

        list.findViewById<View>(R.id.sidebarInbox).performClick()
        // Robolectric does not launch started activities itself, so the intent the drawer click
        // produced is taken and the inbox is built from it.
        val inbox = Robolectric.buildActivity(InboxActivity::class.java, startedActivity(InboxActivity::class.java)).setup().get()
        val messages = inbox.findViewById<RecyclerView>(R.id.inboxList)
        waitFor { messages.childCount == 2 }
        assertEquals(listOf("Your order", "Your food is on its way"), rows(messages).first().take(2))
        // Clicking the first row, the push message, marks it read.
        messages.getChildAt(0).performClick()

        // A pause and resume makes the list count again, so the badge drops to 1.
        listController.pause().resume()
        waitFor { badge.text.toString() == "1" }
    }

    @Test
    fun aMessageAboutAnOrderOpensItsFoodTrackerFromTheNotification() {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        checkout.fillDetails()
        checkout.findViewById<View>(R.id.paymentMethodItemPicker).performClick()
        // Picks the last payment method in the picker before placing the order.
        checkout.pick(checkout.pickerEntries().lastIndex)
        checkout.orderButton().performClick()
        startedActivity(SuccessActivity::class.java)
        val order = standIn.server.orders().single()

        service().onNewToken("token-1")
        // Sent now, and carrying the placed order's id instead of ORDER1.
        service().onMessageReceived(message("Your food is on its way", System.currentTimeMillis(), order.id))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The notification opens the list, which asks the order's details and opens its tracker.
        Robolectric.buildActivity(RestaurantListActivity::class.java, shadowOf(notification().contentIntent).savedIntent).setup()
        val tracker = startedActivity(FoodTrackerActivity::class.java)
        val url = standIn.server.url() + "/foodtracker/" + order.id
        assertEquals(url, tracker.getStringExtra("food_tracker_url_bundle_key"))
        // The tracker page loads exactly the URL passed in its extra.
        val page = Robolectric.buildActivity(FoodTrackerActivity::class.java, tracker).setup().get()
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.foodTrackerWebView)).lastLoadedUrl)

        // With the order id alone (the message dialog's button) the tracker reads the address itself.
        val byId = Robolectric.buildActivity(FoodTrackerActivity::class.java,
            Intent(app, FoodTrackerActivity::class.java).putExtra("order_id_bundle_key", order.id)).setup().get()
        waitFor { shadowOf(byId.findViewById<WebView>(R.id.foodTrackerWebView)).lastLoadedUrl == url }
    }

    @Test
    fun aGcmMessageIsNotifiedKeptAndPassedOnToTheOpenScreen() {
        val passedOn = ArrayList<String?>()
        // Listens for the package name plus .foodtracker, the action the app uses for open
        // screens, and records every contentText it receives.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { passedOn += intent.getStringExtra("contentText") }
        }, IntentFilter(app.packageName + ".foodtracker"), Context.RECEIVER_EXPORTED)

        // An ordered broadcast with the GCM receive action, limited to this package.
        app.sendOrderedBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .putExtra("contentText", "Your food is on its way"), null)
        shadowOf(Looper.getMainLooper()).idle()
        // The app's receiver started a service instead of handling the message itself. The intent
        // it passed is taken from the shadow and run by hand through startCommand.
        val handed = shadowOf(app).nextStartedService
        Robolectric.buildService(GCMIntentService::class.java, handed).create().startCommand(0, 1)

        waitFor { passedOn.isNotEmpty() }
        assertEquals(listOf("Your food is on its way"), passedOn)
        // Kept under foodtrackerMessage in the takeaway preferences file; mode 0 is MODE_PRIVATE.
        assertEquals("Your food is on its way", app.getSharedPreferences("takeaway", 0).getString("foodtrackerMessage", null))
        // Posted under GCMIntentService.NOTIFICATION_ID, not the id read back by notification().
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(GCMIntentService.NOTIFICATION_ID)
        assertEquals("Your food is on its way", shown.extras.getString(Notification.EXTRA_TEXT))
    }
}
