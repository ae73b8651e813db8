/*
 * At construction only, it reads six name attributes from the XML and passes them to the
 * setTranslatableText extension. That extension shows the named texts and keeps the names in the
 * view's tag for later re-translation.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.telvinor.android.ui.R

/**
 * Text view whose text and content description can come from the TextProvider: the attributes
 * textPage/textSection/textString and accessibilityPage/accessibilitySection/accessibilityString
 * name them (see setTranslatableText).
 */
open class TakeawayTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.TakeawayTextView, 0, 0).apply {
            try {
                // The label makes the view the receiver, not the TypedArray that apply binds to
                // this. If neither trio of names is complete, the call returns early and the view
                // keeps whatever text the layout gave it.
                this@TakeawayTextView.setTranslatableText(
                    getString(R.styleable.TakeawayTextView_textPage),
                    getString(R.styleable.TakeawayTextView_textSection),
                    getString(R.styleable.TakeawayTextView_textString),
                    getString(R.styleable.TakeawayTextView_accessibilityPage),
                    getString(R.styleable.TakeawayTextView_accessibilitySection),
                    getString(R.styleable.TakeawayTextView_accessibilityString)
                )
            } finally {
                // Recycling in finally hands the TypedArray back even if setting the text throws.
                recycle()
            }
        }
    }
}
