/*
 * Inflates the empty-state layout into a vertical linear layout, keeps its icon, title, message
 * and button, and exposes one setter per part. The title, message and button label take page,
 * section and key names, while the message can also take finished text.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.telvinor.android.ui.R

/**
 * What a screen shows instead of an empty list: an icon, a title, a message and a button.
 */
class TakeawayEmptyStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon: ImageView
    private val title: TextView
    private val message: TextView
    private val button: Button

    init {
        LayoutInflater.from(context).inflate(R.layout.takeaway_empty_state_view, this)
        orientation = VERTICAL
        icon = findViewById(R.id.emptyStateIcon)
        title = findViewById(R.id.emptyStateTitle)
        message = findViewById(R.id.emptyStateMessage)
        button = findViewById(R.id.emptyStateButton)
    }

    /**
     * Takes a drawable resource id, not a drawable, so the image is loaded from resources on each
     * call.
     */
    fun setIcon(@DrawableRes drawable: Int) {
        icon.setImageResource(drawable)
    }

    /**
     * The three names are passed on unchanged to setTranslatableText, as they are for the message
     * and the button label.
     */
    fun setTitle(page: String, section: String, key: String) {
        title.setTranslatableText(page, section, key)
    }

    fun setMessage(page: String, section: String, key: String) {
        message.setTranslatableText(page, section, key)
    }

    /** A message that is already translated; it is not shown again on a language change. */
    fun setMessage(text: String) {
        message.tag = null
        message.text = text
    }

    fun setButtonText(page: String, section: String, key: String) {
        button.setTranslatableText(page, section, key)
    }

    /**
     * Replaces any earlier listener, and the callback receives the tapped button as its view.
     */
    fun setOnButtonClickListener(listener: (View) -> Unit) {
        button.setOnClickListener { view -> listener(view) }
    }
}
