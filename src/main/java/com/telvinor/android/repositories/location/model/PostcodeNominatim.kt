/*
 * Nominatim built from a postcode alone, with no coordinates; when no address is given it shows
 * the postcode trimmed and uppercased, so " ab1 2cd" becomes "AB1 2CD".
 */
package com.telvinor.android.repositories.location.model

class PostcodeNominatim(
    override val countryIso: String,
    val postcode: String,
    formattedAddress: String? = null
) : Nominatim() {
    override val latitude = null
    override val longitude = null
    override val formattedAddress = formattedAddress ?: postcode.trim().toUpperCase()
    override val title: String
        get() = postcode
}
