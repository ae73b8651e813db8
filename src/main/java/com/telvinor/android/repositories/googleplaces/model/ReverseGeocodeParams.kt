/*
 * Carries the key, coordinates, language code and country code sent as request parameters for a
 * reverse geocode lookup.
 */
package com.telvinor.android.repositories.googleplaces.model

import com.telvinor.android.repositories.service.IRequestParameters

data class ReverseGeocodeParams(val key: String,
                                val latitude: Double,
                                val longitude: Double,
                                val languageCode: String,
                                val countryInternalCode: String) : IRequestParameters
