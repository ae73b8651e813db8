/*
 * Holds the key, address and language code sent as request parameters for a geocode lookup.
 */
package com.telvinor.android.repositories.googleplaces.model

import com.telvinor.android.repositories.service.IRequestParameters

data class GeocodeParams(val key: String,
                         val address: String,
                         val languageCode: String) : IRequestParameters
