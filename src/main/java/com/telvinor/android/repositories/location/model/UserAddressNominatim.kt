package com.telvinor.android.repositories.location.model

/**
 * An address saved in the logged-in user's account. It has no position; restaurants are searched
 * by its postcode.
 */
data class UserAddressNominatim(
    override val countryIso: String,
    val street: String?,
    val houseNumber: String?,
    val postcode: String?,
    val city: String?
) : Nominatim() {

    override val latitude: Double?
        get() = null

    override val longitude: Double?
        get() = null

    /**
     * "Main St 5, 1234 Town", leaving out the parts that are missing.
     */
    override val formattedAddress: String
        get() = listOf(
            listOfNotNull(street, houseNumber).filter { it.isNotBlank() }.joinToString(" "),
            listOfNotNull(postcode, city).filter { it.isNotBlank() }.joinToString(" ")
        ).filter { it.isNotEmpty() }.joinToString(", ")

    override val title: String
        get() = formattedAddress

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
                this.street = this@UserAddressNominatim.street
                this.houseNumber = this@UserAddressNominatim.houseNumber
                this.city = this@UserAddressNominatim.city
            }
}
