package com.telvinor.android.common.logs

import android.util.Log

/** The app's log: lines and errors go to logcat. */
object TakeawayLog {

    private const val TAG = "Takeaway"

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun log(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
