package com.telvinor.android.accessibility

import android.view.View
import android.widget.TextView
import com.telvinor.android.common.TextProvider

/**
 * Makes a section of a screen one stop for a screen reader: the section's container speaks the
 * texts appended (shown text views and translated texts, in order), and the header and the views
 * turned off are no longer read one by one.
 */
class AccessibilityHelper {

    private var container: View? = null
    private val offViews = mutableListOf<View>()
    /** Views (read when applied) and texts, in order. */
    private val parts = mutableListOf<Any>()

    fun on(header: View, container: View): AccessibilityHelper {
        this.container = container
        offViews.add(header)
        return this
    }

    fun off(vararg views: View): AccessibilityHelper {
        offViews.addAll(views)
        return this
    }

    fun append(vararg views: View): AccessibilityHelper {
        parts.addAll(views)
        return this
    }

    fun appendTranslation(page: String, section: String, key: String): AccessibilityHelper {
        parts.add(TextProvider.get(page, section, key))
        return this
    }

    fun apply() {
        offViews.forEach { it.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO }
        container?.let { container ->
            container.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            container.isFocusable = true
            container.contentDescription = parts.mapNotNull { part ->
                when (part) {
                    is TextView -> part.text?.toString()?.takeIf { part.visibility == View.VISIBLE }
                    is String -> part
                    else -> null
                }
            }.filter { it.isNotBlank() }.joinToString(", ")
        }
    }
}
