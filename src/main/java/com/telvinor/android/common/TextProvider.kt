package com.telvinor.android.common

import android.content.Context
import com.telvinor.android.repositories.enums.Language
import org.json.JSONObject

/**
 * The app's texts in the current language, read from assets/languages/&lt;iso&gt;.json as
 * { file: { component: { key: text } } }. A text that is not there is empty.
 */
object TextProvider {

    private var texts: JSONObject? = null

    @JvmStatic
    fun load(context: Context, language: Language) {
        texts = try {
            context.assets.open("languages/${language.iso}.json").bufferedReader().use { JSONObject(it.readText()) }
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun get(file: String, component: String, key: String): String =
        texts?.optJSONObject(file)?.optJSONObject(component)?.optString(key, "") ?: ""
}
