package com.telvinor.android.repositories.location.model

/**
 * An address suggested for the typed text. Until its details are fetched (by reference, the
 * suggestion's place id) it has no coordinates and no address parts; withDetails gives the copy
 * that has them.
 */
data class AutocompleteNominatim(
    override val countryIso: String,
    override val formattedAddress: String,
    override val title: String,
    val reference: String?,
    override val latitude: Double? = null,
    override val longitude: Double? = null,
    val street: String? = null,
    val houseNumber: String? = null,
    val postcode: String? = null,
    val city: String? = null
) : Nominatim() {

    val hasDetails: Boolean
        get() = latitude != null && longitude != null

    override fun asLocationHistoryNominatim(
        lat: Double?,
        lon: Double?,
        postcode: String?,
        formattedAddress: String?,
        deliveryAreaId: String?,
        deliveryAreaName: String?
    ): LocationHistoryNominatim? =
        super.asLocationHistoryNominatim(lat, lon, postcode, formattedAddress, deliveryAreaId, deliveryAreaName)
            ?.apply {
                this.street = this@AutocompleteNominatim.street
                this.houseNumber = this@AutocompleteNominatim.houseNumber
                this.city = this@AutocompleteNominatim.city
            }
}
