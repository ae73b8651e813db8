package com.telvinor.android.util

import com.telvinor.android.repositories.config.country.Country

/**
 * Whether the menu ends with the restaurant's legal notice (Impressum): required in Germany,
 * Austria and Switzerland. Keyed by countryInternalCode, like the checks in
 * repositories.config.country.CountryConfigurations.
 */
fun Country.isImpressumActive(): Boolean = when (countryInternalCode) {
    // DE
    "2" -> true
    // AT
    "5" -> true
    // CH
    "6" -> true

    else -> false
}
