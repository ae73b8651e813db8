/*
 * Turns incoming cloud messages into user notifications. Only regular messages that carry a
 * "contentText" extra are handled; each one is posted as a notification, rebroadcast inside the
 * app, and saved with a timestamp in the "takeaway" preferences. sendNotification also reads and
 * writes those same preferences to keep a running message count and the most recent text, which
 * turns repeated messages into one grouped inbox notification. Every path ends by releasing the
 * wake lock held by the receiver that started the service.
 */
package com.telvinor.android;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.activity.Splash;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GCMIntentService extends IntentService {
	public final static String NOTIFICATION_GROUP = "TAKEAWAY_NOTIFICATIONS";
	/**
	 * The cast binds before the multiplication, so this is an even number from 0 to 1998, chosen
	 * once per class load. For example, 0.4567 gives 456 and then 912. Because every notify call
	 * reuses this id, each new notification replaces the previous one.
	 */
	public static final int NOTIFICATION_ID = (int) (Math.random() * 1000) * 1 * 2;

	public GCMIntentService() {
		super("GcmIntentService");
	}

	NotificationCompat.Builder builder;

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type; only regular messages
			 * are handled, all other message types are ignored.
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// send errors are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// deleted messages are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				// Only a non-null text passes this check. An empty string still gets broadcast and
				// saved, but sendNotification returns without posting anything.
				String foodtrackerMessage = extras.getString("contentText");
				if (foodtrackerMessage != null) {
					sendNotification(extras);
					String packageName = "";
					if (getPackageName() != null) {
						packageName = getPackageName();
					}

					// The broadcast action is the package name with ".foodtracker" appended, so
					// receivers must listen for that exact action.
					Intent i = new Intent(packageName + ".foodtracker")
							.putExtra("contentText", foodtrackerMessage);
					this.sendBroadcast(i);
					// Save the Foodtracker Message
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"takeaway", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("foodtrackerMessage", foodtrackerMessage);
					// A fixed English locale keeps the stored timestamp format the same whatever
					// the device locale is.
					DateFormat dfmcomplex = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
					// current date and time
					String currentDate = dfmcomplex.format(new Date());
					editor.putString("foodtrackerTime", currentDate);
					// commit writes synchronously, which is acceptable here because an
					// IntentService runs on a worker thread.
					editor.commit();
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMHandler.completeWakefulIntent(intent);
	}

	private NotificationManager mNotificationManager;

	/**
	 * Returns early on missing or empty text. Otherwise it increments a stored counter, sends a
	 * launcher badge update, builds either a single big-text notification or an inbox summary, and
	 * then saves the new counter and text.
	 */
	private void sendNotification(Bundle extras) {
		String tickerText = extras.getString("tickerText");
		if(tickerText == null){
			tickerText = "";
		}
		String contentText = extras.getString("contentText");
		if (contentText == null || contentText.length() == 0) {
			return;
		}

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.notificationicon;

		Intent notificationIntent = new Intent(this, RestaurantListActivity.class);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("notificationMessage", contentText);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so tapping the notification
		// delivers the newest message extra.
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Resources r = getResources();
		int width = (int) r
				.getDimension(android.R.dimen.notification_large_icon_width);
		int height = (int) r
				.getDimension(android.R.dimen.notification_large_icon_height);
		int logo_res = R.drawable.logo;
		
		try {
			// The app's own launcher icon replaces the logo fallback whenever the package lookup
			// succeeds.
			logo_res = getPackageManager().getPackageInfo(this.getPackageName(), 0).applicationInfo.icon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bp = BitmapFactoryInstrumentation.decodeResource(getResources(), logo_res);
		// The icon is scaled to exactly the system large-icon size, without filtering.
		bp = Bitmap.createScaledBitmap(bp, width, height, false);
        
		// The pattern alternates wait and vibrate durations in milliseconds, starting with a 500
		// ms wait.
		long[] vibrate = { 500, 500, 500, 500, 500 };

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// get previous notifications
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"takeaway", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		int notificationCounter = mySharedPreferences.getInt(
				"notification_count", 0);
		notificationCounter = notificationCounter + 1;

		// Only the single most recent text is stored, followed by a line separator, so the inbox
		// shows just one earlier message.
		String previousMessages = mySharedPreferences.getString(
				"current_notification", "");

		// update the launcher badge with the number of notifications
		Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badgeIntent.putExtra("badge_count", notificationCounter);
		badgeIntent.putExtra("badge_count_package_name", getPackageName());
		badgeIntent.putExtra("badge_count_class_name", Splash.class.getCanonicalName());
		sendBroadcast(badgeIntent);

		NotificationCompat.Builder builder;
		String contentTitle = getString(R.string.app_name);
		NotificationCompat.Style notificationStyle = new NotificationCompat.BigTextStyle()
				.bigText(contentText);

		// For example, with a counter of 3 the title has "$notifications" replaced by "3". The
		// inbox then lists the new text, the previous text and the "more" line.
		if (notificationCounter > 1) {
			contentTitle = getString(R.string.notification_center_messages)
					.replace("$notifications",
							Integer.toString(notificationCounter));
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
					.addLine(contentText).addLine(previousMessages)
					.setBigContentTitle(contentTitle)
					.setSummaryText(getString(R.string.app_name));

			if(notificationCounter > 2){
				inboxStyle.addLine(getString(R.string.notification_center_more));
			} 
			notificationStyle = inboxStyle;

		}
		builder = new NotificationCompat.Builder(this)
				.setContentTitle(contentTitle).setSmallIcon(icon)
				.setLargeIcon(bp).setStyle(notificationStyle)
				.setGroup(NOTIFICATION_GROUP).setContentIntent(intent)
				.setLights(ContextCompat.getColor(this, R.color.primary_color), 500, 500)
				.setVibrate(vibrate).setSound(alarmSound)
				.setTicker(tickerText).setAutoCancel(true)
				.setGroupSummary(notificationCounter > 1);
		// The plain content text is set only for the first message; grouped notifications rely on
		// the inbox lines.
		if (notificationCounter == 1) {
			builder.setContentText(contentText);
		}

		mNotificationManager.notify(NOTIFICATION_ID, builder.build());

		// The counter is saved only after a notification was posted. The stored text is
		// overwritten, not appended to.
		editor.putInt("notification_count", notificationCounter);
		String lSep = System.getProperty("line.separator");
		editor.putString("current_notification", contentText + lSep);
		editor.commit();

	}

	/**
	 * Method to check if this is a tablet (large or xlarge screen)
	 * 
	 * @return is a tablet?
	 */
	public boolean isTablet() {
		Context context = getApplicationContext();
		// Masking screenLayout isolates the screen size bucket, so the result is true for either
		// of the two compared buckets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);

	}

}
