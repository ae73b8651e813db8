/*
 * Base activity that forwards activity results to the Facebook SDK callback manager, saves and
 * restores GlobalLiveData together with the instance state, and handles food tracker order
 * messages. Between onResume and onPause it registers a broadcast receiver for the package's
 * ".foodtracker" action. On every resume, reShowNotification checks the message stored in Prefs:
 * it keeps a message stamped less than 30 minutes ago and clears one with no timestamp or an older
 * one. postParseNotification shows a dialog for a parsed message. The dialog's button and
 * dismissal come back through onDialogResult, which either opens FoodTrackerActivity or records
 * the message as viewed and cancels the app's notifications.
 */
package com.telvinor.android.activity.base;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.telvinor.android.activity.foodtracker.FoodTrackerActivity;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.core.common.GlobalLiveData;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.notification.NotificationHelper;
import com.telvinor.android.repositories.sharedprefs.Prefs;
import com.telvinor.android.ui.dialog.AlertDialogExtensionsKt;
import com.telvinor.android.ui.dialog.TakeawayAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

@Deprecated
public abstract class TakeawayActivity extends AppCompatActivity implements IView,
        NotificationHelper.NotificationListener,
        TakeawayAlertDialog.Callback {

    /**
     * Callback ids handed to TakeawayAlertDialog and matched in onDialogResult; they must stay
     * distinct, or a plain dismiss would be taken as the food tracker button.
     */
    private static final int DIALOG_CALLBACK_VIEWED_NOTIFICATION = 455;
    private static final int DIALOG_CALLBACK_SHOW_FOODTRACKER = 456;
    /**
     * Bundle keys written in postParseNotification and read back in onDialogResult; both sides
     * must use the same key.
     */
    private static final String DIALOG_DATA_MESSAGE_ID = "message_id";
    private static final String DIALOG_DATA_ORDER_ID = "order_id";

    /**
     * Created in onCreate, which the lifecycle runs before any onActivityResult, so the
     * unconditional call there finds it set.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Replaced by a new receiver on every onResume and unregistered in onPause, so in the normal
     * lifecycle at most one is registered at a time.
     */
    private BroadcastReceiver notificationBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookCallbackManager = CallbackManager.Factory.create();
    }

    public void onResume() {
        super.onResume();
        // The receiver is registered before the stored message is checked, so both happen on every
        // return to the foreground.
        registerNotificationReceiver();
        reShowNotification();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNotification();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Resolves each of the three resource ids to a string and passes the three strings to
     * TextProvider.get, in the order plurals, singular, id.
     */
    public String getString(int plurals, int singular, int id) {
        return TextProvider.get(getString(plurals), getString(singular), getString(id));
    }

    /**
     * Returns null by default; subclasses that have a sidebar return it here.
     */
    public Fragment getLegacySidebar() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result reaches the Facebook callback manager, so a Facebook flow started from any
        // subclass gets its result only if that subclass's override calls super.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean newPermissionsGranted = true;
        for (int permissionGrantResult : grantResults) {
            newPermissionsGranted = newPermissionsGranted && permissionGrantResult == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public void onBackPressed() {
        // With exactly one back stack entry, the activity finishes instead of popping that last
        // entry; with zero or with two or more entries, the default back handling applies.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Both overloads save GlobalLiveData, because the framework calls the persistable variant
        // only for activities declared with a persistable mode and calls the single-bundle variant
        // otherwise.
        GlobalLiveData.Companion.saveInstanceState(outState);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        GlobalLiveData.Companion.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads GlobalLiveData back from the same bundle that onSaveInstanceState wrote it into.
        GlobalLiveData.Companion.restoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Default implementation.
     */
    public void postRegistration() {}

    /**
     * Should be called after notification of a foodtracker order is received and parsed.
     * In case of ordering on the Foodtracker screen we
     * do not show the "viewed" dialog because the user is on "the Foodtracker screen"
     *
     * @param foodtrackerNotificationId The notification id of the parsed notification.
     */
    public void postParseNotification(long foodtrackerNotificationId, String message, String orderId) {
        // No dialog is shown only when the intent's "is_coming_from_push_bundle_key" flag is true
        // and this is FoodTrackerActivity. For example, a FoodTrackerActivity opened without that
        // flag still shows the dialog, but without the food tracker button.
        Intent intent = getIntent();
        boolean isComingFromPushBundle = intent.getBooleanExtra("is_coming_from_push_bundle_key", false);

        if (isComingFromPushBundle && this instanceof FoodTrackerActivity) {
            // no dialog if on foodtracker screen and got here because of notification
        } else {
            boolean isNeededFoodTrackerButton = !(this instanceof FoodTrackerActivity);
            // One bundle carries the order id and message id to both callbacks, so either path can
            // identify the message.
            Bundle bundle = new Bundle();
            bundle.putString(DIALOG_DATA_ORDER_ID, orderId);
            bundle.putLong(DIALOG_DATA_MESSAGE_ID, foodtrackerNotificationId);

            TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
            dialog.setTitle("takeaway", "dialog", "foodtracker_message");
            dialog.setMessage(message);
            AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);

            if (isNeededFoodTrackerButton) {
                dialog.setNeutralButton("takeaway", "order_history_dialog", "food_tracker", DIALOG_CALLBACK_SHOW_FOODTRACKER, bundle);
            }
            // The dismiss callback receives the same bundle, so onNotificationViewed can save the
            // message id and order id when the dialog closes.
            dialog.setDismissCallback(DIALOG_CALLBACK_VIEWED_NOTIFICATION, bundle);
            dialog.show();
        }
    }

    /**
     * The dialog with the message and the food tracker button has been dismissed.
     *
     * @param callbackId Identifier of the button the user clicked on.
     * @param data       Data that you want to receive in this callback.
     */

    @Override
    public void onDialogResult(int callbackId, @Nullable Bundle data) {
        // Both branches return early on a null bundle. A missing message id key reads as 0 through
        // getLong.
        if (callbackId == DIALOG_CALLBACK_VIEWED_NOTIFICATION) {
            if (data == null) {
                return;
            }
            onNotificationViewed(data.getLong(DIALOG_DATA_MESSAGE_ID),
                    data.getString(DIALOG_DATA_ORDER_ID));
        } else if (callbackId == DIALOG_CALLBACK_SHOW_FOODTRACKER) {
            if (data == null) {
                return;
            }
            // Open foodtracker
            TakeawayLog.log("TakeawayActivity.getOrderPushNotificationDialog(): open FoodTrackerActivity");
            // getString yields null if the order id key is absent, and that null is passed on as
            // the extra.
            String orderId = data.getString(DIALOG_DATA_ORDER_ID);
            Intent intent = new Intent(this, FoodTrackerActivity.class);
            intent.putExtra("order_id_bundle_key", orderId);
            startActivity(intent);
        }
    }

    private void onNotificationViewed(long foodtrackerNotificationId, String orderId) {
        // Clearing the stored text marks the message as handled, because reShowNotification acts
        // only on a non-empty message. The time is saved in the same pattern that
        // reShowNotification parses.
        Prefs.FoodTracker.getMessage().save("");
        Prefs.FoodTracker.getMessageId().save(foodtrackerNotificationId);
        Prefs.FoodTracker.getMessageTime().save(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        Prefs.FoodTracker.getMessageOrderId().save(orderId);

        // remove all notifications
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, hence the check. cancelAll removes every notification
        // posted by this app, not only the food tracker one.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public void registerNotificationReceiver() {
        // The action string is prefixed with the package name, so the filter matches only
        // broadcasts that use this app's own action.
        notificationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getExtras() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("foodtrackerMessage", intent.getExtras().getString("contentText"));
                    bundle.putLong("messageId", intent.getExtras().getLong("messageId"));
                    bundle.putString("orderid", intent.getExtras().getString("orderid"));
                }
            }
        };

        registerReceiver(
                notificationBroadcastReceiver,
                new IntentFilter(getPackageName() + ".foodtracker"));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
     * example when this runs twice or without a prior register. The exception is caught and only
     * logged.
     */
    public void unregisterNotification() {
        try {
            unregisterReceiver(notificationBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            TakeawayLog.log(e.getMessage());
        }
    }

    public void reShowNotification() {
        // All four values are read from Prefs first; only the message text decides whether
        // anything further happens.
        long foodtrackerMessageId = Prefs.FoodTracker.getMessageId().get();
        String foodtrackerMessage = Prefs.FoodTracker.getMessage().get();
        String foodtrackerMessageTimeStamp = Prefs.FoodTracker.getMessageTime().get();
        String foodtrackerMessageOrderId = Prefs.FoodTracker.getMessageOrderId().get();

        // is there an important foodtracker message
        if (!Tools.isEmptyString(foodtrackerMessage)) {
            Calendar now = Calendar.getInstance();
            Calendar messageTimeStamp = Calendar.getInstance();
            try {
                // An empty timestamp fails to parse, so messageTimeStamp keeps the current time.
                // The length check below is what rejects that case.
                messageTimeStamp.setTime(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                                .parse(foodtrackerMessageTimeStamp));
            } catch (ParseException e) {
                //ignore
            }

            // The message stays valid for 30 minutes. For example, a message stamped 12:00:00 is
            // kept at 12:29 because now is before 12:30:00, and it is cleared at 12:31.
            messageTimeStamp.add(Calendar.MINUTE, 30);

            // check if foodtracker message is valid and dont send the message out if it is to old
            if (foodtrackerMessageTimeStamp.length() > 0 && now.getTime().before(messageTimeStamp.getTime())) {
                Bundle bundle = new Bundle();
                bundle.putString("foodtrackerMessage", foodtrackerMessage);
                bundle.putLong("messageId", foodtrackerMessageId);
                bundle.putString("orderid", foodtrackerMessageOrderId);
            } else {
                // clear all pending foodtracker messages
                Prefs.FoodTracker.getMessage().save("");
                Prefs.FoodTracker.getMessageTime().save("");
                Prefs.FoodTracker.getMessageId().save(-1L);
                Prefs.FoodTracker.getMessageOrderId().save("");
            }
        }
    }
}
