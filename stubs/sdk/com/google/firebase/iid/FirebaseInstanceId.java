/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), which is not served: without
 * Firebase there is no push registration, so there is no token.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The push token, or null while the device is not registered. */
    public String getToken() {
        return null;
    }
}
