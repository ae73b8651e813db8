package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.Language

/** The country the app serves and the language it speaks, together. */
data class Config(val country: Country, val language: Language)
