package com.telvinor.android.common.logs

import android.content.Intent
import android.util.Log

/** The app's log: lines and errors go to logcat and to every subscribed logger. */
object TakeawayLog {

    private const val TAG = "Takeaway"

    /** A receiver of the app's log lines and errors besides logcat, e.g. the crash reporter. */
    interface Logger {
        fun log(message: String)
        fun log(throwable: Throwable)
    }

    private val loggers = mutableListOf<Logger>()

    @JvmStatic
    fun subscribe(logger: Logger) {
        synchronized(loggers) { loggers.add(logger) }
    }

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
        synchronized(loggers) { loggers.toList() }.forEach { it.log(message) }
    }

    /** A line about a screen's intent: the message with the intent's action, data and extras. */
    @JvmStatic
    fun log(message: String, intent: Intent?) {
        log("$message: " + (intent?.let { "action=${it.action}, data=${it.dataString}, extras=${it.extras?.keySet()}" } ?: "no intent"))
    }

    @JvmStatic
    fun log(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
        synchronized(loggers) { loggers.toList() }.forEach { it.log(throwable) }
    }
}
