package com.telvinor.android.repositories.location.model

/**
 * A row of the suggestion list that is no address: a section header or the "powered by Google"
 * logo under Google's suggestions.
 */
data class NominatimListDecoration(val type: DecorationType) : Nominatim() {

    override val countryIso: String
        get() = ""

    override val formattedAddress: String
        get() = ""

    override val latitude: Double?
        get() = null

    override val longitude: Double?
        get() = null

    override val title: String
        get() = ""

    /** A decoration is never stored in the history. */
    override fun asLocationHistoryNominatim(
        lat: Double?,
        lon: Double?,
        postcode: String?,
        formattedAddress: String?,
        deliveryAreaId: String?,
        deliveryAreaName: String?
    ): LocationHistoryNominatim? = null
}
