package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A tappable toggle between two labels: its first child is shown while COLLAPSED ("show more") and
 * its second while EXPANDED ("show less"). A tap flips the state and reports the new one.
 */
class ShowMoreShowLess @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * value is what the owner stores and hands back to restore the state.
     */
    enum class STATE(val value: Int) {
        EXPANDED(1),
        COLLAPSED(0)
    }

    private var state = STATE.COLLAPSED
    private var onShowMoreLessListener: ((STATE) -> Unit)? = null

    init {
        isClickable = true
        isFocusable = true
        setOnClickListener {
            setViewState(if (state == STATE.COLLAPSED) STATE.EXPANDED else STATE.COLLAPSED)
            onShowMoreLessListener?.invoke(state)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateLabels()
    }

    fun setOnShowMoreLessListener(listener: (STATE) -> Unit) {
        onShowMoreLessListener = listener
    }

    /**
     * Sets the state without reporting it.
     */
    fun setViewState(state: STATE) {
        this.state = state
        updateLabels()
    }

    private fun updateLabels() {
        getChildAt(0)?.visibility = if (state == STATE.COLLAPSED) View.VISIBLE else View.GONE
        getChildAt(1)?.visibility = if (state == STATE.EXPANDED) View.VISIBLE else View.GONE
    }
}
