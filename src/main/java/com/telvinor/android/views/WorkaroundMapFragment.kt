package com.telvinor.android.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment

/**
 * A map fragment that tells its listener when a touch on the map starts or ends, so that a
 * scrolling parent can decide whether to keep the gesture.
 */
class WorkaroundMapFragment : SupportMapFragment() {

    interface OnTouchListener {
        fun onTouch()
    }

    private var listener: OnTouchListener? = null

    fun setListener(listener: OnTouchListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val map = super.onCreateView(inflater, container, savedInstanceState)
        return TouchableWrapper(inflater.context).apply { addView(map) }
    }

    /** Hands each touch down and up on the map to the listener. */
    private inner class TouchableWrapper(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                listener?.onTouch()
            }
            return super.dispatchTouchEvent(event)
        }
    }

    companion object {
        fun newInstance(): WorkaroundMapFragment = WorkaroundMapFragment()
    }
}
