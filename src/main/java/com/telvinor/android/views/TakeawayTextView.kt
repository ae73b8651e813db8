package com.telvinor.android.views

import android.content.Context
import android.util.AttributeSet

/**
 * The text view of the older screens and dialogs; the same as the ui.widget one, with the same
 * attributes.
 */
class TakeawayTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : com.telvinor.android.ui.widget.TakeawayTextView(context, attrs, defStyleAttr)
