package com.telvinor.android.ui.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet behaviour that reports its state changes and slides to plain function
 * properties, so several screens can react to the sheet without writing a callback class.
 */
class TakeawayBottomSheetBehaviour<V : View> : BottomSheetBehavior<V> {

    var onStateChanged: ((View, Int) -> Unit)? = null
    var onSlide: ((View, Float) -> Unit)? = null

    constructor() : super()

    /**
     * Used when the behaviour is named in a layout's app:layout_behavior.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        addBottomSheetCallback(object : BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                onStateChanged?.invoke(bottomSheet, newState)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                onSlide?.invoke(bottomSheet, slideOffset)
            }
        })
    }

    companion object {
        /**
         * The behaviour of a direct CoordinatorLayout child; throws when the view has another
         * behaviour or none.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): TakeawayBottomSheetBehaviour<V> {
            val params = view.layoutParams as? CoordinatorLayout.LayoutParams
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            return params.behavior as? TakeawayBottomSheetBehaviour<V>
                ?: throw IllegalArgumentException("The view is not associated with TakeawayBottomSheetBehaviour")
        }
    }
}
