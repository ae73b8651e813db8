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

/**
 * The checkout's extra address fields of a country, by their ids in CheckoutInputFields, in the
 * order the form shows them: Austria asks entrance, stock and door; France flat number, access
 * code, intercom and floor; Poland flat number, access code and floor; Vietnam the apartment name.
 */
fun getExtraAddressFields(country: Country?): List<Int> = when (country?.countryInternalCode) {
    // AT
    "5" -> listOf(6, 7, 8)
    // FR
    "8" -> listOf(4, 10, 11, 9)
    // PL
    "180" -> listOf(4, 10, 9)
    // VN
    "239" -> listOf(14)

    else -> emptyList()
}
