package com.telvinor.android.util

import android.os.Bundle
import androidx.lifecycle.Observer

/**
 * Observer that passes changes on to [onActuallyChanged], except, when the screen was restored
 * (savedInstanceState not null), the first value: that is the value LiveData delivers again to
 * the new observer, which the screen handled before it was recreated.
 */
abstract class SavedInstanceStateObserver<T>(savedInstanceState: Bundle?) : Observer<T> {

    private var skipRedelivery = savedInstanceState != null

    override fun onChanged(value: T) {
        if (skipRedelivery) {
            skipRedelivery = false
            return
        }
        onActuallyChanged(value)
    }

    abstract fun onActuallyChanged(value: T)
}
