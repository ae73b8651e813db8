package com.telvinor.android.ui.widget

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Draws the spanned text in the given colour and typeface, e.g. the "more" and "less" labels of
 * the expandable texts.
 */
class TakeawayForegroundColorSpan(private val color: Int, private val font: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.color = color
        textPaint.typeface = font
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.typeface = font
    }
}
