package com.telvinor.android

import com.telvinor.android.repositories.enums.Language
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/**
 * The amount as money of the country [countryCode]: the currency and the number format are those
 * of Locale([locale], [countryCode]), the currency symbol is the one [language] uses for it. For
 * example 12.5 in "nl" with Dutch gives "€ 12,50", in "pl" with Polish "12,50 zł" and with
 * English "12,50 PLN".
 */
fun BigDecimal.asCurrencyString(countryCode: String, locale: Language, language: Language): String {
    val countryLocale = Locale(locale.iso, countryCode)
    val format = NumberFormat.getCurrencyInstance(countryLocale)
    if (format is DecimalFormat) {
        val symbols = format.decimalFormatSymbols
        symbols.currencySymbol = format.currency.getSymbol(Locale(language.iso, countryCode))
        format.decimalFormatSymbols = symbols
    }
    return format.format(this)
}

/**
 * The same as [BigDecimal.asCurrencyString], called with the amount as an argument. Its JVM name
 * differs because both forms take the same parameter types.
 */
@JvmName("asCurrencyStringOf")
fun asCurrencyString(value: BigDecimal, isoCode: String, defaultLanguage: Language, localeLanguage: Language): String =
    value.asCurrencyString(isoCode, defaultLanguage, localeLanguage)

/**
 * A distance in kilometres as text in the number format of [language]: from 1 km on with one
 * decimal ("2,4 km" in Dutch), below it in whole metres ("350 m"). A negative distance (unknown)
 * gives an empty text.
 */
fun Double.asDistanceString(language: Language): String {
    if (this < 0) {
        return ""
    }
    val symbols = DecimalFormatSymbols.getInstance(Locale(language.iso))
    return if (this >= 1) {
        DecimalFormat("#0.0", symbols).format(this) + " km"
    } else {
        DecimalFormat("###0", symbols).format(this * 1000) + " m"
    }
}

/**
 * The review count shown beside the rating stars, in brackets with the grouping of [language]
 * ("(1.234)" in German). No reviews give an empty text.
 */
fun Int.asRatingString(language: Language): String =
    if (this > 0) "(${NumberFormat.getIntegerInstance(Locale(language.iso)).format(this.toLong())})" else ""
