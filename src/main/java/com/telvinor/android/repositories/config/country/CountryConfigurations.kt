/*
 * Maps a Country to its market-specific behaviour: address-entry flags, Google Pay support, a
 * sample street, filter values, currency, time zone and transaction-cost wording. Most lookups
 * match countryInternalCode, a numeric string, while hasAmbiguousAddresses, filterConfiguration,
 * transactionCostString and getTransactionCostMessage match isoCode instead. Several Country
 * extensions only forward to a String extension of the same rule, so a raw code can be tested
 * without a Country object. Codes not listed fall through to false, an empty FilterConfiguration,
 * "NOT FOUND" or CURRENCYCODE_DE.
 */
package com.telvinor.android.repositories.config.country

import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.time.TimeUtils
import java.util.TimeZone

fun Country.isPolygonOnly(): Boolean = countryInternalCode.internalCountryCodeIsPolygonOnly()

/**
 * Matching is exact string equality, so only "45" and "184" give true; a padded form such as "045"
 * gives false.
 */
fun String.internalCountryCodeIsPolygonOnly(): Boolean = when (this) {
    // BG
    "45" -> true

    // RO
    "184" -> true

    else -> false
}

fun Country.useReverseGeocode(): Boolean = countryInternalCode.useReverseGeocode()

/**
 * Covers "1", "2", "3", "5", "6", "10" and "181"; "180" is not here and gets its own rule in
 * useCoordinatesOnly.
 */
fun String.useReverseGeocode(): Boolean = when (this) {
    // NL
    "1" -> true
    // DE
    "2" -> true
    // BE
    "3" -> true
    // AT
    "5" -> true
    // CH
    "6" -> true
    // LU
    "10" -> true
    // PT
    "181" -> true

    else -> false
}

fun Country.useCoordinatesOnly(): Boolean = countryInternalCode.useCoordinatesOnly()

fun String.useCoordinatesOnly(): Boolean = when (this) {
    // PL
    "180" -> true

    else -> false
}

fun Country.usesLocationTree(): Boolean = countryInternalCode.internalCountryCodeUsesLocationTree()

/**
 * With only an else branch this returns false for every input, so usesLocationTree is false for
 * all countries.
 */
fun String.internalCountryCodeUsesLocationTree(): Boolean = when (this) {
    else -> false
}

fun Country.hasHouseNumberInFront(): Boolean = countryInternalCode.hasHouseNumberInFront()

/**
 * Like the location-tree rule, this has only an else branch and so always returns false.
 */
fun String.hasHouseNumberInFront(): Boolean = when (this) {
    else -> false
}

/**
 * Unlike the rules above, this keys on isoCode and compares case-sensitively, so only the exact
 * value "DE" returns true.
 */
fun Country.hasAmbiguousAddresses(): Boolean = isoCode.countryCodeHasAmbiguousAddresses()

fun String.countryCodeHasAmbiguousAddresses(): Boolean = when (this) {
    // Germany
    "DE" -> true
    else -> false
}

/**
 * Uses the same internal codes as useReverseGeocode plus "180".
 */
fun Country.isGooglePaySupportedCountry(): Boolean = when (countryInternalCode) {
    // NL
    "1" -> true
    // DE
    "2" -> true
    // BE
    "3" -> true
    // AT
    "5" -> true
    // CH
    "6" -> true
    // LU
    "10" -> true
    //PL
    "180" -> true
    //PT
    "181" -> true

    else -> false
}

/**
 * For codes "3", "6" and "45" the result also depends on languageCode: for example, code "3" with
 * Language.FR.iso gives "1 Grand-Place", and any other language gives "Meir 1".
 */
fun Country.getStreetExample(languageCode: String): String = when (countryInternalCode) {
    "1" -> "Amstelplein 10"
    "2" -> "Kirchstraße 1"
    "3" -> when (languageCode) {
        Language.FR.iso -> "1 Grand-Place"
        else -> "Meir 1"
    }
    "5" -> "Marxergasse 1"
    "6" -> when (languageCode) {
        Language.FR.iso -> "100 Rue De Monthoux"
        else -> "Müllheimerstrasse 100"
    }
    "10" -> "4 Boulevard Royal"

    //Bulgaria
    "45" -> when (languageCode) {
        Language.BG.iso -> "ул Иван Вазов 10"
        else -> "ul Ivan Vazov 10"
    }

    //Poland
    "180" -> "Aleja 29 Listopada 1"
    //Portugal
    "181" -> "Avenida de Berna 1"
    //Romania
    "184" -> "Bd Unirii 30"

    else -> "NOT FOUND"
}

//In the first row of the parameter there are the line values
val Country.filterConfiguration: FilterConfiguration
    get() {
        // The isoCode is lowercased before matching, so "PL" and "pl" both pick the Polish entry;
        // a null isoCode throws NullPointerException at the !!. Every pair starts with 0F, values
        // always has three pairs and labels two; for "pl" the second components are 0, 5, 10 and
        // 15, 30.
        return when (isoCode!!.toLowerCase()) {
            // NL
            "nl" -> FilterConfiguration(
                values = listOf(0F to 0F, 0F to 1F, 0F to 2.5F),
                labels = listOf(0F to 10F, 0F to 15F)
            )

            // AT
            "at" -> FilterConfiguration(
                values = listOf(0F to 0F, 0F to 1F, 0F to 2.5F),
                labels = listOf(0F to 10F, 0F to 15F)
            )

            // BE
            "be" -> FilterConfiguration(
                values = listOf(0F to 0F, 0F to 1F, 0F to 2.5F),
                labels = listOf(0F to 10F, 0F to 15F)
            )

            // PT
            "pt" -> FilterConfiguration(
                values = listOf(0F to 0F, 0F to 1F, 0F to 2.5F),
                labels = listOf(0F to 10F, 0F to 15F)
            )

            // LU
            "lu" -> FilterConfiguration(
                values = listOf(0F to 0F, 0F to 1F, 0F to 2.5F),
                labels = listOf(0F to 10F, 0F to 15F)
            )

            // DE
            "de" -> FilterConfiguration(
                values = listOf(0F to 0F, 0F to 1F, 0F to 2.5F),
                labels = listOf(0F to 10F, 0F to 15F)
            )

            // CH
            "ch" -> FilterConfiguration(
                values = listOf(0F to 0F, 0F to 1F, 0F to 2.5F),
                labels = listOf(0F to 20F, 0F to 30F)
            )

            // BG
            "bg" -> FilterConfiguration(
                values = listOf(0F to 0F, 0F to 2F, 0F to 4F),
                labels = listOf(0F to 15F, 0F to 30F)
            )

            // PL
            "pl" -> FilterConfiguration(
                values = listOf(0F to 0F, 0F to 5F, 0F to 10F),
                labels = listOf(0F to 15F, 0F to 30F)
            )

            //RO
            "ro" -> FilterConfiguration(
                values = listOf(0F to 0F, 0F to 4F, 0F to 8F),
                labels = listOf(0F to 25F, 0F to 50F)
            )

            else -> FilterConfiguration(emptyList(), emptyList())
        }
    }

/**
 * Any code not listed, including an unknown one, falls back to CURRENCYCODE_DE, so it gets "EUR".
 */
val Country.currencyCode: String
    get() = when (countryInternalCode) {
        // NL
        "1" -> CURRENCYCODE_NL
        // DE
        "2" -> CURRENCYCODE_DE
        // BE
        "3" -> CURRENCYCODE_BE
        // AT
        "5" -> CURRENCYCODE_AT
        // CH
        "6" -> CURRENCYCODE_CH
        //LU
        "10" -> CURRENCYCODE_LU
        //Bulgaria
        "45" -> CURRENCYCODE_BG
        // PL
        "180" -> CURRENCYCODE_PL
        // PT
        "181" -> CURRENCYCODE_PT
        //Romania
        "184" -> CURRENCYCODE_RO

        else -> CURRENCYCODE_DE
    }

val Country.timeZone: TimeZone
    get() = TimeUtils.getTimeZone(isoCode)

/**
 * Only the third key differs: "service_fee" for "CH" and "transaction_costs" for every other
 * isoCode.
 */
val Country.transactionCostString
    get() = when (isoCode) {
        "CH" -> Triple("basket", "basket", "service_fee")
        else -> Triple("basket", "basket", "transaction_costs")
    }

/**
 * For "CH" the passed-in message is ignored and two TextProvider texts are joined with a single
 * space; any other isoCode returns generalPaymentCostMessage unchanged.
 */
fun Country.getTransactionCostMessage(generalPaymentCostMessage: String): String =
    when (this.isoCode) {
        "CH" -> {
            TextProvider.get(
                context = "checkout_new",
                screen = "checkout_overview",
                textKey = "payment_service_fee_percentage"
            ) + " " + TextProvider.get(
                context = "checkout_new",
                screen = "checkout_overview",
                textKey = "payment_secure_SSL"
            )
        }
        else -> generalPaymentCostMessage
    }

/**
 * Values are ISO 4217 currency codes; six of the constants share "EUR".
 */
const val CURRENCYCODE_NL = "EUR"
const val CURRENCYCODE_DE = "EUR"
const val CURRENCYCODE_BE = "EUR"
const val CURRENCYCODE_AT = "EUR"
const val CURRENCYCODE_CH = "CHF"
const val CURRENCYCODE_UK = "GBP"
const val CURRENCYCODE_LU = "EUR"
const val CURRENCYCODE_PT = "EUR"
const val CURRENCYCODE_BG = "BGN"
const val CURRENCYCODE_RO = "RON"
const val CURRENCYCODE_PL = "PLN"
