package com.telvinor.android.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.telvinor.android.R

/**
 * The button of the older screens and dialogs: a plain AppCompat button whose texts the screens
 * set themselves.
 */
class TakeawayButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr)
