package com.telvinor.android.ui.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.telvinor.android.ui.R

/**
 * The toolbar of the restaurant list. Outside search mode it shows the drawer button; in search
 * mode an up button and a search field. The screen puts its own views (the location button) beside
 * them and shows no title, so titles given to the toolbar are not shown.
 */
class SearchableToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    private val drawerButton: ImageButton
    private val upButton: ImageButton
    private val searchInput: EditText

    private var onSearchQueryChange: ((String, Int, Int, Int) -> Unit)? = null
    private var onSearchQueryConfirm: ((String) -> Unit)? = null
    private var searchModeEnabled = false

    /** Views the screen put in the toolbar; they give way to the search field in search mode. */
    private val screenViews = mutableListOf<View>()
    private var ownViewsAdded = false

    init {
        LayoutInflater.from(context).inflate(R.layout.searchable_toolbar, this)
        setContentInsetsRelative(0, 0)
        contentInsetStartWithNavigation = 0
        drawerButton = findViewById(R.id.searchableToolbarDrawerButton)
        upButton = findViewById(R.id.searchableToolbarUpButton)
        searchInput = findViewById(R.id.searchableToolbarInput)
        ownViewsAdded = true

        drawerButton.setTranslatableText(null, null, null, "accessibility", "header", "menu_button")
        upButton.setTranslatableText(null, null, null, "accessibility", "general", "back_button")

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (searchModeEnabled) onSearchQueryChange?.invoke(s?.toString() ?: "", start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        searchInput.setOnEditorActionListener { _, actionId, event ->
            val confirmed = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            if (confirmed) onSearchQueryConfirm?.invoke(searchInput.text.toString())
            confirmed
        }
        showMode(animate = false)
    }

    fun setOnDrawerButtonClickListener(listener: () -> Unit) {
        drawerButton.setOnClickListener { listener() }
    }

    fun setOnUpButtonClickListener(listener: () -> Unit) {
        upButton.setOnClickListener { listener() }
    }

    /** Called with the query and, as in TextWatcher.onTextChanged, where and how it changed. */
    fun setOnSearchQueryChangeListener(listener: (String, Int, Int, Int) -> Unit) {
        onSearchQueryChange = listener
    }

    fun setOnSearchQueryConfirmListener(listener: (String) -> Unit) {
        onSearchQueryConfirm = listener
    }

    fun setSearchQuery(query: String) {
        if (searchInput.text.toString() != query) {
            searchInput.setText(query)
            searchInput.setSelection(query.length)
        }
    }

    fun setSearchInputCursorPosition(position: Int) {
        searchInput.setSelection(position.coerceIn(0, searchInput.text.length))
    }

    fun setHint(hint: String) {
        searchInput.hint = hint
    }

    /**
     * Shows or hides the search field, fading when animate; focus puts the cursor in the field and
     * shows the keyboard. Leaving search mode hides the keyboard.
     */
    fun setSearchModeEnabled(enabled: Boolean, animate: Boolean, focus: Boolean) {
        searchModeEnabled = enabled
        showMode(animate)
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (enabled && focus) {
            searchInput.requestFocus()
            inputMethodManager?.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT)
        } else if (!enabled) {
            searchInput.clearFocus()
            inputMethodManager?.hideSoftInputFromWindow(searchInput.windowToken, 0)
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (ownViewsAdded) {
            screenViews.add(child)
            child.visibility = if (searchModeEnabled) View.GONE else View.VISIBLE
        }
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        screenViews.remove(child)
    }

    override fun setTitle(title: CharSequence?) {
        // The restaurant list shows the location instead of a title.
    }

    private fun showMode(animate: Boolean) {
        show(drawerButton, !searchModeEnabled, animate)
        show(upButton, searchModeEnabled, animate)
        show(searchInput, searchModeEnabled, animate)
        screenViews.forEach { view -> show(view, !searchModeEnabled, animate) }
    }

    private fun show(view: View, visible: Boolean, animate: Boolean) {
        view.animate().cancel()
        if (!animate) {
            view.alpha = 1f
            view.visibility = if (visible) View.VISIBLE else View.GONE
            return
        }
        if (visible) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(FADE_MILLIS).setListener(null).start()
        } else if (view.visibility == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction {
                view.visibility = View.GONE
                view.alpha = 1f
            }.start()
        }
    }

    private companion object {
        const val FADE_MILLIS = 150L
    }
}
