package com.telvinor.android.common

import android.content.Context
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.repositories.config.language.LanguageRepository
import com.telvinor.android.repositories.enums.Language
import org.json.JSONObject

/**
 * The app's texts in the current language, read from the files assets/languages/&lt;iso&gt;/ (every .json file there),
 * each shaped { context: { screen: { textKey: text } } } and merged. A text that is not there is
 * empty. The string resources passed by id name a context, screen or text key. Until load is
 * called, the first lookup loads the texts of the app's current language.
 */
object TextProvider {

    private var texts: JSONObject? = null

    private val loadedTexts: JSONObject
        get() = texts ?: TakeawayApplication.instance?.let { application ->
            load(application, LanguageRepository.create(application).currentLanguage)
            texts
        } ?: JSONObject()

    @JvmStatic
    fun load(context: Context, language: Language) {
        val merged = JSONObject()
        val folder = "languages/${language.iso}"
        context.assets.list(folder)?.filter { it.endsWith(".json") }?.forEach { name ->
            val file = context.assets.open("$folder/$name").bufferedReader().use { JSONObject(it.readText()) }
            file.keys().forEach { contextName ->
                val screens = merged.optJSONObject(contextName) ?: JSONObject().also { merged.put(contextName, it) }
                val fileScreens = file.getJSONObject(contextName)
                fileScreens.keys().forEach { screen ->
                    val keys = screens.optJSONObject(screen) ?: JSONObject().also { screens.put(screen, it) }
                    val fileKeys = fileScreens.getJSONObject(screen)
                    fileKeys.keys().forEach { keys.put(it, fileKeys.getString(it)) }
                }
            }
        }
        texts = merged
    }

    @JvmStatic
    operator fun get(context: String, screen: String, textKey: String): String =
        loadedTexts.optJSONObject(context)?.optJSONObject(screen)?.optString(textKey, "") ?: ""

    /** The text, or defaultText when it is not there. */
    @JvmStatic
    fun get(context: String, screen: String, textKey: String, defaultText: String): String =
        get(context, screen, textKey).ifEmpty { defaultText }

    @JvmStatic
    operator fun get(context: Context, contextName: Int, screen: Int, textKey: Int): String =
        get(context.getString(contextName), context.getString(screen), context.getString(textKey))

    /** The spoken (accessibility) version of a general text. */
    @JvmStatic
    fun getAA(textKey: String): String = get("accessibility", "general", textKey)
}
