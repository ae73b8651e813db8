/*
 * Parcelable location picked by postcode, with optional coordinates, nominatim and delivery area,
 * whose postcode also serves as the lookup postcode.
 */
package com.telvinor.android.repositories.location.model

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PostcodeRestaurantListLocation @JvmOverloads constructor(
    override val formattedAddress: String,
    val postcode: String,
    override val latitude: Double? = null,
    override val longitude: Double? = null,
    override val nominatim: Nominatim? = null,
    override val deliveryAreaId: String? = null,
    override val deliveryAreaName: String? = null
) : RestaurantListLocation() {
    override val lookupPostcode = postcode
    /**
     * Counts as accurate only when both coordinates are present and neither is exactly 0.0;
     * latitude 51.5 with longitude 0.0 gives false.
     */
    override fun isAddressAccurate() =
        latitude != null && latitude != 0.0 && longitude != null && longitude != 0.0
}
