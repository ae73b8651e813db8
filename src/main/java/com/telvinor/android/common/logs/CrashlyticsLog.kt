package com.telvinor.android.common.logs

import com.crashlytics.android.Crashlytics

/**
 * Hands the app's log to Crashlytics: lines go into the next report's log, errors are reported as
 * non-fatal.
 */
class CrashlyticsLog : TakeawayLog.Logger {

    override fun log(message: String) {
        Crashlytics.log(message)
    }

    override fun log(throwable: Throwable) {
        Crashlytics.logException(throwable)
    }
}
