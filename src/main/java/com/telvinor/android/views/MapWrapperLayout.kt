package com.telvinor.android.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The frame a screen puts its small map fragment in.
 */
class MapWrapperLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
