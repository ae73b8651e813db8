/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase.perf), which is not served:
 * the connection is returned as it is, without network metrics.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
