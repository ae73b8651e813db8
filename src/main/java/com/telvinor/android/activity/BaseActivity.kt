/*
 * Forms the common base for the app's activities: it exposes the application as a Dataset, holds
 * injected repositories and turns food-tracker push messages into an order lookup and a dialog or
 * screen. While the activity is resumed, a broadcast receiver and the NotificationHelper listener
 * stay registered, and onPause removes both. A received message goes to parseFCMNotification.
 * postParseNotification then fetches the order details and either opens FoodTrackerActivity or
 * shows a dialog. That dialog's result comes back through onDialogResult. A pending message is
 * kept in Prefs.FoodTracker, and onDatasetLoaded replays it for up to thirty minutes after it was
 * stored.
 */
package com.telvinor.android.activity

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.telvinor.android.Dataset
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource
import com.telvinor.android.activity.foodtracker.FoodTrackerActivity
import com.telvinor.android.analytics.CurrentAddress
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.deprecateddata.Order
import com.telvinor.android.notification.NotificationHelper
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.sharedprefs.Prefs
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.requests.RequestEventHandler
import com.telvinor.android.requests.parameters.HistoryDetailsRequestParameter
import com.telvinor.android.requests.result.HistoryDetailsRequestResult
import com.telvinor.android.requests.result.RequestError
import com.telvinor.android.requests.result.RequestResult
import com.telvinor.android.ui.dialog.TakeawayAlertDialog
import com.telvinor.android.ui.dialog.setConnectionErrorMessage
import com.telvinor.android.ui.dialog.setOkButtonAsPositive

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

abstract class BaseActivity : AppCompatActivity(), NotificationHelper.NotificationListener, TakeawayAlertDialog.Callback {

    /**
     * Casts the application on every access, so it throws ClassCastException if the application
     * class is not a Dataset.
     */
    val dataset: Dataset
        get() = application as Dataset

    @Inject
    protected lateinit var configRepository: ConfigRepository

    /**
     * A new receiver is created on each resume and unregistered on pause, so it is null before the
     * first onResume.
     */
    private var foodtrackerReceiver: BroadcastReceiver? = null

    @Inject
    protected lateinit var notificationHelper: NotificationHelper

    @Inject
    protected lateinit var userRepository: UserRepository

    @Inject
    protected lateinit var clientIdsRepository: ClientIdsRepository

    /**
     * Returns true when no country is configured. It then relaunches Splash and finishes this
     * activity and the ones below it in the task, so callers should stop their own setup. It
     * returns false otherwise.
     */
    open fun restartApp(): Boolean {
        val currentCountry = configRepository.country.value
        if (currentCountry == null) {
            TakeawayLog.log(this.javaClass.simpleName + "::onCreate(), current country is null.")
            startActivity(Intent(applicationContext, Splash::class.java))
            finishAffinity()
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()

        notificationHelper.subscribeListener(this)

        // Copies the broadcast extras into the same bundle keys that onDatasetLoaded builds, so
        // parseFCMNotification gets one shape from both sources. Missing long extras become 0.
        foodtrackerReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.extras != null) {
                    val bundle = Bundle()

                    bundle.putString("foodtrackerMessage", intent.getStringExtra("contentText"))
                    bundle.putLong("messageId", intent.getLongExtra("messageId", 0))
                    bundle.putString("orderid", intent.getStringExtra("orderid"))
                    bundle.putLong("foodtrackerTime", intent.getLongExtra("foodtrackerTime", 0))

                    notificationHelper.parseFCMNotification(bundle)
                }
            }
        }

        val packageName = this.packageName.orEmpty()
        val filter = IntentFilter("$packageName.foodtracker")
        // Not exported, so other apps cannot deliver the "<package>.foodtracker" action to this
        // receiver.
        registerReceiver(foodtrackerReceiver, filter, Context.RECEIVER_NOT_EXPORTED)

        // A non-empty stored message means a notification is still pending, so it is replayed each
        // time the activity resumes.
        if (Prefs.FoodTracker.message.get().isNotEmpty()) {
            onDatasetLoaded()
        }
    }

    override fun onPause() {
        super.onPause()

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps onPause from crashing in that case.
        try {
            unregisterReceiver(foodtrackerReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        notificationHelper.unsubscribeListener(this)
    }

    /**
     * This is the listener callback. Without a configured country it returns before sending
     * anything. Otherwise it requests the order's details and marks the matching inbox message
     * read. The marking runs after the request call, independently of the handlers below.
     */
    override fun postParseNotification(messageId: Long, message: String, orderId: String) {
        val currentCountry = configRepository.country.value ?: return
        val parameter = HistoryDetailsRequestParameter()

        parameter.country = currentCountry
        parameter.order = Order().apply { id = orderId }
        parameter.userAccount = userRepository.user
        parameter.email = userRepository.user.email
        parameter.clientId = clientIdsRepository.clientId

        TakeawayLog.log("BaseActivity - sendHistoryDetailsRequest start")
        TakeawayLog.log("BaseActivity - sendHistoryDetailsRequest clientID param : ${clientIdsRepository.clientId}")
        TakeawayLog.log("BaseActivity - sendHistoryDetailsRequest currentCountry internal code param :${currentCountry.countryInternalCode}")
        TakeawayLog.log("BaseActivity - sendHistoryDetailsRequest currentCountry sitecode param :${currentCountry.sitecode}")

        dataset.requestHelper.sendHistoryDetailsRequest(
            parameter,
            object : RequestEventHandler(this) {
                override fun onResult(result: RequestResult) {
                    TakeawayLog.log("BaseActivity - sendHistoryDetailsRequest success")
                    result as HistoryDetailsRequestResult
                    val order = result.order
                    // The activity's "open_foodtracker" extra chooses between opening the tracker
                    // directly and showing a dialog. onNotificationShown resets it to false so the
                    // direct open happens once.
                    val returnToHistoryDetail = intent.getBooleanExtra("open_foodtracker", false)

                    if (returnToHistoryDetail && !TextUtils.isEmpty(orderId)) {
                        TakeawayLog.log("BaseActivity - open FoodTracker from notification event")
                        TakeawayLog.log("BaseActivity - Foodtracker orderId: $orderId")

                        Intent(this@BaseActivity, FoodTrackerActivity::class.java)
                            .apply {
                                putExtra("food_tracker_url_bundle_key", order.foodTrackUrl)
                                putExtra("order_id_bundle_key", orderId)
                                putExtra("is_coming_from_push_bundle_key", true)
                            }.also { startActivity(it) }

                        // Clears the pending message and notifications so the screen is not
                        // reopened on the next resume.
                        onNotificationShown(messageId, orderId)
                    } else {
                        // Skips the dialog when the activity is finishing or destroyed.
                        if (!isFinishing && !isDestroyed) {
                            TakeawayLog.log("BaseActivity - show Foodtracker popup")

                            // True only when the activity is neither SuccessActivity nor
                            // FoodTrackerActivity and orderId is non-empty. For example, on
                            // FoodTrackerActivity the dialog shows no tracker button.
                            val showFoodTracker = (this@BaseActivity !is SuccessActivity &&
                                (this@BaseActivity !is FoodTrackerActivity && !TextUtils.isEmpty(orderId)))

                            val bundle = Bundle()
                            bundle.putString(DIALOG_DATA_ORDER_ID, orderId)
                            bundle.putLong(DIALOG_DATA_MESSAGE_ID, messageId)

                            // Dismissing the dialog reports DIALOG_CALLBACK_VIEWED_NOTIFICATION
                            // and the neutral button reports DIALOG_CALLBACK_SHOW_FOODTRACKER.
                            // Both carry the same bundle, which onDialogResult reads back.
                            TakeawayAlertDialog(this@BaseActivity)
                                .setTitle("takeaway", "dialog", "foodtracker_message")
                                .setMessage(message)
                                .setOkButtonAsPositive()
                                .apply { if (showFoodTracker) {
                                        setNeutralButton(
                                            "takeaway", "order_history_dialog", "food_tracker",
                                            DIALOG_CALLBACK_SHOW_FOODTRACKER,
                                            bundle
                                        )
                                    } }
                                .setDismissCallback(DIALOG_CALLBACK_VIEWED_NOTIFICATION, bundle)
                                .show()
                        }
                    }

                }

                override fun onError(error: RequestError) {
                    // Logs a Throwable carrying the request parameters and then a plain line. A
                    // dialog is shown only if the activity is still alive.
                    TakeawayLog.log(Throwable("${error.errorMessage} ${parameter.parameters}"))
                    TakeawayLog.log("BaseActivity - sendHistoryDetailsRequest error with message :${error.errorMessage}")

                    if (!isFinishing && !isDestroyed) {
                        TakeawayAlertDialog(this@BaseActivity)
                            .setConnectionErrorMessage()
                            .setOkButtonAsPositive()
                            .show()
                    }
                }
            }
        )

        //Get message details
        val inboxDataSource = TakeawayInboxDataSource(this)
        val inboxMessage = inboxDataSource.getMessageById(messageId)

        //Mark message as Read
        if (inboxMessage != null) {
            inboxDataSource.markRead(inboxMessage)
        }
    }

    /**
     * Empties the message text so nothing is replayed, but keeps the id, order id and a timestamp.
     * The timestamp uses the format that onDatasetLoaded parses. It then cancels all of the app's
     * notifications.
     */
    fun onNotificationShown(messageId: Long, foodTrackerOrderId: String) {
        intent.putExtra("open_foodtracker", false)

        Prefs.FoodTracker.message.save("")
        Prefs.FoodTracker.messageId.save(messageId)
        Prefs.FoodTracker.messageTime.save(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date()))
        Prefs.FoodTracker.messageOrderId.save(foodTrackerOrderId)

        //Clear all notifications
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    /**
     * The result first goes to each top-level fragment and each fragment's direct children,
     * skipping any tagged "dialog_fragment" and any that do not implement Callback. For example,
     * fragment A holding child B gives [A, B]. The activity then handles its own two codes.
     */
    override fun onDialogResult(callbackCode: Int, data: Bundle?) {
        val fragmentsCallback = mutableListOf<Fragment>()

        supportFragmentManager.fragments.forEach { fragment ->
            fragmentsCallback.add(fragment)
            fragmentsCallback.addAll(fragment.childFragmentManager.fragments)
        }

        fragmentsCallback.filterNot { it.tag == "dialog_fragment" }
            .filterIsInstance<TakeawayAlertDialog.Callback>()
            .forEach { it.onDialogResult(callbackCode, data) }

        when (callbackCode) {
            DIALOG_CALLBACK_VIEWED_NOTIFICATION -> {
                // Bundle.getLong returns 0 for a missing key, so messageId is null only when data
                // itself is null.
                val messageId = data?.getLong(DIALOG_DATA_MESSAGE_ID)
                val orderId = data?.getString(DIALOG_DATA_ORDER_ID)
                if (messageId != null && orderId != null) {
                    onNotificationShown(messageId, orderId)
                }
            }
            DIALOG_CALLBACK_SHOW_FOODTRACKER -> {
                val orderId = data?.getString(DIALOG_DATA_ORDER_ID)
                if (orderId != null) {
                    TakeawayLog.log("BaseActivity - Foodtracker popup open FoodTracker btn clicked with orderId: $orderId")
                    Intent(this, FoodTrackerActivity::class.java)
                        .putExtra("order_id_bundle_key", orderId)
                        .also { startActivity(it) }
                }
            }
        }
    }

    /**
     * Replays a stored message that is less than thirty minutes old and returns. Otherwise it
     * clears all four stored values. For example, with a stored time of 10:00:00, a call at 10:20
     * replays the message and a call at 10:31 clears it.
     */
    protected open fun onDatasetLoaded() {
        TakeawayLog.log("BaseActivity - Dataset loaded")

        val messageId = Prefs.FoodTracker.messageId.get()
        val content = Prefs.FoodTracker.message.get()
        if (content.isNotEmpty()) {
            val messageTime = Prefs.FoodTracker.messageTime.get()
            val orderId = Prefs.FoodTracker.messageOrderId.get()

            val valid = Calendar.getInstance()
            //Try to parse downloaded date
            try {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                // If parsing fails, valid keeps the current time, so the thirty minutes are
                // counted from now.
                valid.time = dateFormat.parse(messageTime)
            } catch (e: ParseException) {
            }

            //Message is valid for 30 minutes
            valid.add(Calendar.MINUTE, 30)

            //Check if notification didn't time out yet (30 min after receive)
            val current = Calendar.getInstance()
            // An empty stored time never counts as valid and falls through to the clearing below.
            if (messageTime.isNotEmpty() && current.time.before(valid.time)) {
                //Message is still valid

                val bundle = Bundle()
                bundle.putString("foodtrackerMessage", content)
                bundle.putLong("messageId", messageId)
                bundle.putString("orderid", orderId)
                // The receive time in epoch milliseconds: the expiry less the 30 valid minutes.
                bundle.putLong("foodtrackerTime", valid.timeInMillis - 30 * 60 * 1000L)

                notificationHelper.parseFCMNotification(bundle)
                return
            }
            //Cancel FoodtrackerMessage
            Prefs.FoodTracker.message.save("")
            Prefs.FoodTracker.messageTime.save("")
            // -1 is stored as the message id when no message is pending.
            Prefs.FoodTracker.messageId.save(-1L)
            Prefs.FoodTracker.messageOrderId.save("")
        }
    }

    /**
     * A new CurrentAddress is built from the dataset's selected location on every read.
     */
    val currentAddress: CurrentAddress get() = CurrentAddress(dataset.selectedLatitude,
        dataset.selectedLongitude, dataset.currentCity, dataset.currentPostcode)

    /**
     * Subclasses can override this; here it does nothing.
     */
    override fun postRegistration() {
        // Default empty implementation
    }

    /**
     * The two codes tell the dialog's dismiss path from its tracker button. The two keys are
     * shared between the bundle the dialog is built with and onDialogResult.
     */
    companion object {
        private const val DIALOG_CALLBACK_SHOW_FOODTRACKER = 456
        private const val DIALOG_CALLBACK_VIEWED_NOTIFICATION = 455

        private const val DIALOG_DATA_ORDER_ID = "order_id"
        private const val DIALOG_DATA_MESSAGE_ID = "message_id"
    }
}
