package com.telvinor.android.repositories.config.country

import com.telvinor.android.repositories.enums.Language
import java.io.Serializable

/**
 * One country the app serves, as the server's country list describes it. Rules that do not come
 * from the server live in CountryConfigurations.kt.
 */
data class Country(
    val countryInternalCode: String,
    val isoCode: String,
    val sitecode: Int,
    val name: Name,
    val platformName: String,
    val logoUrl: String,
    val customerSupportEmail: String,
    val defaultLanguage: Language,
    val languages: List<Language>,
    val pickupEnabled: Boolean,
    val cuisines: List<Cuisine>,
    /** Finds the part of a postcode that restaurants deliver to (e.g. "1017" of "1017 AB"). */
    val parentPostcodeRegex: Regex?,
    val lenientPostcodeRegex: Regex,
    /** The account a tweet about an order names; the country list names none. */
    val twitterAccount: String? = null
) : Serializable {

    /** The country's name keyed by language iso code. */
    data class Name(val map: Map<String, String>) : Serializable

    /**
     * The parent postcode found at the start of the given one, or the given one when the country
     * has no parent postcodes or it doesn't start with one.
     */
    fun matchPostcode(postcode: String): String? {
        val match = parentPostcodeRegex?.find(postcode) ?: return postcode
        return if (match.range.first == 0 && match.value.isNotEmpty()) match.value else postcode
    }
}
