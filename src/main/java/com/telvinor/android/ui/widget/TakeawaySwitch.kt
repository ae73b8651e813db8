/*
 * Inflates a two-option layout and labels each option from TextProvider names read from XML
 * attributes. It marks the option that matches state as selected. Taps go through choose, which
 * ignores the option already chosen, then updates state and notifies the listener. Every change of
 * state, and construction itself, ends in showState, so the highlight follows state.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.telvinor.android.ui.R

/**
 * A switch between two options shown side by side (delivery and pickup on the restaurant list),
 * the chosen one highlighted. Setting the state in code tells no listener; only a tap on the other
 * option does, after the state has changed.
 */
class TakeawaySwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * STATE_1 belongs to option1 and STATE_2 to option2, in both the click listeners and
     * showState.
     */
    enum class State {
        STATE_1,
        STATE_2
    }

    private val option1: TextView
    private val option2: TextView
    private var onStateChangeListener: ((State) -> Unit)? = null

    var state: State = State.STATE_1
        set(value) {
            field = value
            showState()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.takeaway_switch, this)
        orientation = HORIZONTAL
        setBackgroundResource(R.drawable.takeaway_switch_background)
        option1 = findViewById(R.id.takeawaySwitchOption1)
        option2 = findViewById(R.id.takeawaySwitchOption2)

        // No default style is passed, so an attribute missing from the XML gives a null string. A
        // null name makes setTranslatableText return early and leave that option's text unchanged.
        context.theme.obtainStyledAttributes(attrs, R.styleable.TakeawaySwitch, 0, 0).apply {
            try {
                option1.setTranslatableText(
                    getString(R.styleable.TakeawaySwitch_option1Page),
                    getString(R.styleable.TakeawaySwitch_option1Section),
                    getString(R.styleable.TakeawaySwitch_option1String)
                )
                option2.setTranslatableText(
                    getString(R.styleable.TakeawaySwitch_option2Page),
                    getString(R.styleable.TakeawaySwitch_option2Section),
                    getString(R.styleable.TakeawaySwitch_option2String)
                )
            } finally {
                // Recycling in finally hands the TypedArray back even if setting a text throws.
                recycle()
            }
        }

        option1.setOnClickListener { choose(State.STATE_1) }
        option2.setOnClickListener { choose(State.STATE_2) }
        // Initialising the property does not run its setter, so without this call neither option
        // would start out selected.
        showState()
    }

    fun setOnStateChangeListener(listener: (State) -> Unit) {
        onStateChangeListener = listener
    }

    private fun choose(chosen: State) {
        // A tap on the option already chosen stops here, so the listener never hears a repeated
        // choice.
        if (chosen == state) return
        state = chosen
        // State is assigned before the call, so a listener that reads state sees the new value.
        onStateChangeListener?.invoke(chosen)
    }

    private fun showState() {
        option1.isSelected = state == State.STATE_1
        option2.isSelected = state == State.STATE_2
    }
}
