/*
 * Holds one geocoding hit of typed text as a Nominatim, titled by its full address. When turned
 * into a history entry, it adds its street, house number and city to what the base class fills in.
 */
package com.telvinor.android.repositories.location.model

/**
 * An address found by geocoding the typed text, with its position and address parts.
 */
data class GeocodeNominatim(
    override val countryIso: String,
    override val formattedAddress: String,
    override val latitude: Double?,
    override val longitude: Double?,
    val street: String? = null,
    val houseNumber: String? = null,
    val postcode: String? = null,
    val city: String? = null
) : Nominatim() {

    /**
     * Geocoding hits have no separate main text, so the full address also serves as the title.
     */
    override val title: String
        get() = formattedAddress

    /**
     * The base entry takes coordinates and address from the arguments, falling back to this hit's
     * own values.
     */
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
                // The base class sets no address parts, so these are copied from this hit.
                this.street = this@GeocodeNominatim.street
                this.houseNumber = this@GeocodeNominatim.houseNumber
                this.city = this@GeocodeNominatim.city
            }
}
