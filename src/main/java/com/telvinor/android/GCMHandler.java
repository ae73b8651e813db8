package com.telvinor.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives a GCM message and hands it to GCMIntentService, holding a wake lock until the service
 * has handled it (GCMIntentService releases it through completeWakefulIntent).
 */
public class GCMHandler extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), GCMIntentService.class.getName())));
		setResultCode(Activity.RESULT_OK);
	}
}
