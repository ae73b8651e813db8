package com.telvinor.android.ui.widget

import com.telvinor.android.common.TextProvider

/**
 * A text of the TextProvider named by page (context), section (screen) and key, and an optional
 * accessibility text named the same way. A part whose three names are not all given is left
 * out. Each placeholder of [replaceWords] is replaced by its value in both texts, the longest
 * placeholder first, so "$" does not break "$cuisine". Views keep it as their tag
 * (setTranslatableText), and translateTexts shows it again in the current language.
 */
data class TranslatableText @JvmOverloads constructor(
    val page: String?,
    val section: String?,
    val key: String?,
    val accessibilityPage: String? = null,
    val accessibilitySection: String? = null,
    val accessibilityKey: String? = null,
    var replaceWords: Map<String, String> = emptyMap()
) {

    /** The text in the current language, or null when page, section or key is missing. */
    val text: String?
        get() = safeLet(page, section, key) { page, section, key ->
            replace(TextProvider.get(page, section, key))
        }

    /** The accessibility text in the current language, or null when one of its names is missing. */
    val accessibilityText: String?
        get() = safeLet(accessibilityPage, accessibilitySection, accessibilityKey) { page, section, key ->
            replace(TextProvider.get(page, section, key))
        }

    private fun replace(text: String): String =
        replaceWords.entries
            .sortedByDescending { it.key.length }
            .fold(text) { result, (placeholder, value) -> result.replace(placeholder, value) }
}
