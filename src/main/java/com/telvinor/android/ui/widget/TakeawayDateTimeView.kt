package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet

import java.text.DateFormat
import java.util.Date
import java.util.Locale

/** A date with its time, written the way the locale writes them (e.g. "Dec 17, 2026, 7:30 PM"). */
class TakeawayDateTimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TakeawayTextView(context, attrs, defStyleAttr) {

    fun setDate(date: Date?, locale: Locale) {
        text = date?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(it) }
    }
}
