/*
 * Parcelable restaurant-list location built from explicit coordinates; its address always counts
 * as accurate, and it never supplies a lookup postcode.
 */
package com.telvinor.android.repositories.location.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LatLonRestaurantListLocation @JvmOverloads constructor(
    override val formattedAddress: String,
    override val latitude: Double,
    override val longitude: Double,
    override val nominatim: Nominatim? = null,
    override val deliveryAreaId: String? = null,
    override val deliveryAreaName: String? = null,
) : RestaurantListLocation(), Parcelable {
    override fun isAddressAccurate() = true
    /**
     * Declared in the body, so label stays null and is left out of equals, copy and parcelling.
     */
    val label: String? = null
    override val lookupPostcode: String? get() = null
}
