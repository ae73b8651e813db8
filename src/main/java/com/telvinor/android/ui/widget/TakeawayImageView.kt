/*
 * An image view that reads three content description attributes from XML and, when a context is
 * present, hands them on to setTranslatableText as page, section and string.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.telvinor.android.ui.R

class TakeawayImageView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    init {
        // With a null context the safe calls skip reading the attributes entirely.
        context?.theme?.obtainStyledAttributes(attrs, R.styleable.TakeawayImageView, 0, 0)?.apply {
            try {
                val page = getString(R.styleable.TakeawayImageView_contentDescriptionPage)
                val section = getString(R.styleable.TakeawayImageView_contentDescriptionSection)
                val string = getString(R.styleable.TakeawayImageView_contentDescriptionString)
                safeLet(page, section, string) { page, section, string ->
                    this@TakeawayImageView.setTranslatableText(null, null, null, page, section, string)
                }
            } finally {
                // Recycling in finally returns the TypedArray even if reading or applying the
                // attributes throws.
                recycle()
            }
        }
    }
}
