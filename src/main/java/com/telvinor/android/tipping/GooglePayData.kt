package com.telvinor.android.tipping

import java.math.BigDecimal

/** What the Google Pay sheet needs to pay a tip: the country, the amount and its currency. */
data class GooglePayData(
    val countryInternalCode: String,
    val amount: BigDecimal,
    val currencyCode: String,
    val platformName: String
)
