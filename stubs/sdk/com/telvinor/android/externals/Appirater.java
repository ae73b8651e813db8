/*
 * Stand-in for Appirater (the app-rating prompt the app kept as externals.Appirater), which is not
 * served: there is no app store here to rate the app in, so the prompt is never shown.
 */
package com.telvinor.android.externals;

import android.app.Activity;

public class Appirater {

    public static void appLaunched(Activity activity) {
    }
}
