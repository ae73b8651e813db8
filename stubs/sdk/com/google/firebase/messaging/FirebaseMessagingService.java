/*
 * Stand-in for Firebase Cloud Messaging's service base (com.google.firebase.messaging), which is
 * not served: a plain Android Service that nothing binds to. Without Firebase no message arrives
 * by itself; a message handed to onMessageReceived, or a token to onNewToken, runs the
 * subclass's handling as Firebase would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** The device got a new push token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
