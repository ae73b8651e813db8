package com.telvinor.android.common.performance

import com.google.firebase.perf.FirebasePerformance

/** A trace reported to Firebase Performance Monitoring under the given name. */
class FirebaseTrace(name: String) : Trace {

    private val trace = FirebasePerformance.getInstance().newTrace(name)

    override fun start() = trace.start()

    override fun stop() = trace.stop()
}
