package com.telvinor.android.repositories.config.language

import android.content.Context
import com.telvinor.android.repositories.enums.Language
import java.util.Locale

/**
 * The language the app speaks: the one the user chose if any, else the device's language when the
 * app knows it, else English.
 */
interface LanguageRepository {

    val currentLanguage: Language

    companion object {
        fun create(context: Context): LanguageRepository = LanguageRepositoryImpl(context)
    }
}

/**
 * Reads the chosen language from the "language" entry of the "takeaway" preferences.
 */
private class LanguageRepositoryImpl(context: Context) : LanguageRepository {

    private val preferences = context.getSharedPreferences("takeaway", Context.MODE_PRIVATE)

    override val currentLanguage: Language
        get() = Language.getByIso(preferences.getString("language", null))
            ?: Language.getByIso(Locale.getDefault().language)
            ?: Language.EN
}
