/*
 * Sealed parcelable base for restaurant list locations, where each subclass supplies address text,
 * optional coordinates and delivery area, and judges its own accuracy.
 */
package com.telvinor.android.repositories.location.model

import android.os.Parcelable

sealed class RestaurantListLocation : Parcelable {

    abstract val formattedAddress: String

    abstract val nominatim: Nominatim?

    abstract val latitude: Double?

    abstract val longitude: Double?

    abstract val deliveryAreaId: String?

    abstract val deliveryAreaName: String?

    abstract fun isAddressAccurate(): Boolean

    /**
     * Nullable, so a subclass may have no postcode to look up.
     */
    abstract val lookupPostcode: String?
}
