/*
 * Stand-in for the Accengage (ad4screen) push and in-app marketing SDK, which is not served here.
 * Only the members the app calls. It keeps the state the app sets (locks, push token, device
 * info, the resumed activity) in memory and shows no in-app messages, so the inflated-in-app
 * callback is stored but never called.
 */
package com.ad4screen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public class A4S {

    private static A4S instance;

    private boolean pushNotificationLocked;
    private boolean inAppDisplayLocked;
    private String pushToken;
    private final Bundle deviceInfo = new Bundle();
    private Intent intent;
    private Callback<InApp> inAppInflatedCallback;
    private Activity currentActivity;

    /** What the SDK reports back: a result, or an error code and text. */
    public interface Callback<T> {
        void onResult(T result);

        void onError(int errorCode, String errorMessage);
    }

    private A4S() {
    }

    public static synchronized A4S get(Context context) {
        if (instance == null) {
            instance = new A4S();
        }
        return instance;
    }

    /**
     * The SDK runs its own service process; the app's process never is that process here.
     */
    public static boolean isInA4SProcess(Context context) {
        return false;
    }

    public void setPushNotificationLocked(boolean locked) {
        pushNotificationLocked = locked;
    }

    public void setInAppDisplayLocked(boolean locked) {
        inAppDisplayLocked = locked;
    }

    public void startActivity(Activity activity) {
        currentActivity = activity;
    }

    public void stopActivity(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setInAppInflatedCallback(Callback<InApp> callback) {
        inAppInflatedCallback = callback;
    }

    public void setPushToken(String token) {
        pushToken = token;
    }

    /** The push's data as the bundle the SDK reads. */
    public static Bundle getPushBundleFromMap(Map<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /** Without the SDK's servers no push of its own is sent, so none is one. */
    public boolean isAccengagePush(Bundle pushBundle) {
        return false;
    }

    /** Shows the SDK's own push; none arrives here (see isAccengagePush). */
    public void handlePushMessage(Bundle pushBundle) {
    }

    /** Merges the given values into the device profile. */
    public void updateDeviceInfo(Bundle bundle) {
        deviceInfo.putAll(bundle);
    }

}
