package com.telvinor.android.ui.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Whether Glide may load into a view of this context: not for an activity that is finishing or
 * destroyed.
 */
fun Context.isValidForGlide(): Boolean {
    var context: Context? = this
    while (context is ContextWrapper && context !is Activity) {
        context = context.baseContext
    }
    return context !is Activity || !(context.isFinishing || context.isDestroyed)
}
