/*
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging), which is not
 * served: a push message as the bundle of extras it arrives in. Its data are the string extras
 * outside the "google." keys; "google.sent_time" is when it was sent.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** Milliseconds since the epoch. */
    public long getSentTime() {
        return bundle.getLong("google.sent_time");
    }
}
