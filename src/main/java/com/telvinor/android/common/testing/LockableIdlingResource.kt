package com.telvinor.android.common.testing

/**
 * Tells tests whether a screen is still busy: it is idle while no lock is held. Each lock() is
 * paired with one unlock().
 */
class LockableIdlingResource {

    private var locks = 0

    val isIdleNow: Boolean
        @Synchronized get() = locks == 0

    @Synchronized
    fun lock() {
        locks++
    }

    /** An unlock without a lock leaves the resource idle. */
    @Synchronized
    fun unlock() {
        if (locks > 0) locks--
    }
}
