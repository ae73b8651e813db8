package com.telvinor.android.repositories.googleplaces.model

import com.telvinor.android.repositories.service.IRequestParameters

/**
 * The place whose address and position are wanted, by the place id a suggestion carried.
 */
data class GoogleDetailsParams(
    val key: String,
    val placeId: String,
    val languageCode: String
) : IRequestParameters
