package com.telvinor.android.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.maps.GoogleMap

/**
 * The frame a screen puts its small map fragment in.
 */
class MapWrapperLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var map: GoogleMap? = null

    /** How far, in pixels, a marker's info window stands above the marker's position. */
    private var bottomOffsetPixels = 0

    /** The map shown in this frame and the height of its markers. */
    fun init(map: GoogleMap, bottomOffsetPixels: Int) {
        this.map = map
        this.bottomOffsetPixels = bottomOffsetPixels
    }
}
