/*
 * Stand-in for New Relic's instrumentation of BitmapFactory (com.newrelic.agent.android), which is
 * not served here: it decodes with the platform's BitmapFactory and measures nothing.
 */
package com.newrelic.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapFactoryInstrumentation {
    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }
}
