/*
 * Taps behave exactly as in LinkSpan; only drawing changes.
 */
package com.telvinor.android.externals

import android.app.Activity
import android.text.TextPaint

/** A [LinkSpan] drawn without underline. */
class LinkNoUnderlineSpan(url: String, activity: Activity) : LinkSpan(url, activity) {

    override fun updateDrawState(paint: TextPaint) {
        super.updateDrawState(paint)
        // Set after super, which underlines, so this wins.
        paint.isUnderlineText = false
    }
}
