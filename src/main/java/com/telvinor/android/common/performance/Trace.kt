package com.telvinor.android.common.performance

/** A measured stretch of the app's work, from start to stop. */
interface Trace {
    fun start()
    fun stop()
}
