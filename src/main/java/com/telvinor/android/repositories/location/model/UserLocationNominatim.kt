/*
 * Turns a device location result and a reverse-geocoded address into a Nominatim, joining street,
 * postcode and city into a display address that is also the title; its history conversion reuses
 * the base conversion and then fills in delivery area, street and city.
 */
package com.telvinor.android.repositories.location.model

import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeResult
import com.telvinor.android.repositories.userlocation.UserLocationResult
import com.telvinor.android.repositories.userlocation.UserLocationSuccess

class UserLocationNominatim(
    override val countryIso: String,
    val locationResult: UserLocationResult?,
    val address: ReverseGeocodeResult?
) : Nominatim() {
    val street = address?.street
    val postcode = address?.postcode
    val city = address?.city

    /**
     * Coordinates exist only for a UserLocationSuccess; a null or any other result leaves both
     * null.
     */
    override val latitude = (locationResult as? UserLocationSuccess)?.location?.latitude
    override val longitude = (locationResult as? UserLocationSuccess)?.location?.longitude

    /**
     * Parts that are present are joined as "street, postcode city"; with street "High St", no
     * postcode and city "Town" the result is "High St, Town".
     */
    override val formattedAddress: String = buildString {
        street?.let { append(it) }
        if (street != null && (postcode != null || city != null)) {
            append(", ")
        }
        postcode?.let { append(it) }
        if (postcode != null && city != null) {
            append(" ")
        }
        city?.let { append(it) }
    }

    override val title: String
        get() = formattedAddress

    override fun asLocationHistoryNominatim(
        lat: Double?,
        lon: Double?,
        postcode: String?,
        formattedAddress: String?,
        deliveryAreaId: String?,
        deliveryAreaName: String?
    ): LocationHistoryNominatim? {
        // If the base conversion yields null, nothing is set and null is returned.
        return super.asLocationHistoryNominatim(
            lat,
            lon,
            postcode,
            formattedAddress,
            deliveryAreaId,
            deliveryAreaName
        )
            ?.apply {
                this.deliveryAreaId = deliveryAreaId
                this.deliveryAreaName = deliveryAreaName
                // The qualified this is needed because plain street and city inside apply would
                // resolve to the history object's own fields.
                this.street = this@UserLocationNominatim.street
                this.city = this@UserLocationNominatim.city
            }
    }
}
