package com.telvinor.android.repositories.googleplaces.model

import com.telvinor.android.repositories.service.IRequestParameters

/**
 * Text typed by the user, to be completed to addresses of one country (countryIso, e.g. "nl").
 */
data class GoogleAutocompleteParams(
    val key: String,
    val input: String,
    val languageCode: String,
    val countryIso: String
) : IRequestParameters
