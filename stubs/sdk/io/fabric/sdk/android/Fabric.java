/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served: with() starts each
 * kit once per process.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class Fabric {

    private static final Set<Class<?>> started = new HashSet<>();
    private static Fabric singleton;

    private final Context context;

    private Fabric(Context context) {
        this.context = context;
    }

    public static synchronized Fabric with(Context context, Kit<?>... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext());
        }
        for (Kit<?> kit : kits) {
            if (started.add(kit.getClass())) {
                kit.onStart();
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
