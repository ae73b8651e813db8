package com.telvinor.android.ui.widget

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import com.telvinor.android.common.TextProvider

/**
 * Shows the TextProvider text named by page, section and key on the view (a Toolbar's title, a
 * TextView's or Button's text) and the one named by the accessibility names as its content
 * description. A part whose three names are not all given keeps what the view had, so
 * setTranslatableText(null, null, null, p, s, k) sets only the description. The names are kept
 * as a [TranslatableText] in the view's tag, for [translateTexts] and
 * [setTranslatableTextValueReplacement]; new text names drop the earlier replacements.
 */
@JvmOverloads
fun View.setTranslatableText(
    page: String?,
    section: String?,
    key: String?,
    accessibilityPage: String? = null,
    accessibilitySection: String? = null,
    accessibilityKey: String? = null
) {
    val newText = page != null && section != null && key != null
    val newAccessibility = accessibilityPage != null && accessibilitySection != null && accessibilityKey != null
    if (!newText && !newAccessibility) return

    val previous = tag as? TranslatableText
    val translatableText = TranslatableText(
        if (newText) page else previous?.page,
        if (newText) section else previous?.section,
        if (newText) key else previous?.key,
        if (newAccessibility) accessibilityPage else previous?.accessibilityPage,
        if (newAccessibility) accessibilitySection else previous?.accessibilitySection,
        if (newAccessibility) accessibilityKey else previous?.accessibilityKey,
        if (newText) emptyMap() else previous?.replaceWords ?: emptyMap()
    )
    tag = translatableText
    showTranslatableText(translatableText)
}

/**
 * Replaces [placeholder] by [value] in the text set by [setTranslatableText] (for example "$" by
 * an amount) and shows it again. A view without such a text is left as it is.
 */
fun View.setTranslatableTextValueReplacement(placeholder: String, value: String) {
    val translatableText = tag as? TranslatableText ?: return
    val replaced = translatableText.copy(replaceWords = translatableText.replaceWords + (placeholder to value))
    tag = replaced
    showTranslatableText(replaced)
}

/**
 * Shows again, in the current language, the texts kept by [setTranslatableText] on this view and
 * every view below it.
 */
fun View.translateTexts() {
    (tag as? TranslatableText)?.let { showTranslatableText(it) }
    if (this is ViewGroup) {
        for (index in 0 until childCount) {
            getChildAt(index).translateTexts()
        }
    }
}

private fun View.showTranslatableText(translatableText: TranslatableText) {
    translatableText.text?.let { text ->
        when (this) {
            is Toolbar -> title = text
            is TextView -> this.text = text
        }
    }
    translatableText.accessibilityText?.let { contentDescription = it }
}

/** The activity's title from the TextProvider, named by string resources of page, section and key. */
fun Activity.setTitle(page: Int, section: Int, key: Int) {
    title = TextProvider.get(this, page, section, key)
}

/** The view's top edge in screen coordinates, in pixels. */
fun View.getYPositionOnScreen(): Int {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return location[1]
}

/** The text read as HTML (links, bold, font colours). */
fun String.fromHTML(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** A copy whose spans can be changed. */
fun Spanned.toSpannable(): Spannable = SpannableString(this)

/** The direct children in layout order. */
fun ViewGroup.getChildren(): List<View> = (0 until childCount).map { getChildAt(it) }
