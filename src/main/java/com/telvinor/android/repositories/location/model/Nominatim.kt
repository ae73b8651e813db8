package com.telvinor.android.repositories.location.model

import java.io.Serializable

/**
 * A location the user can pick: a suggestion, a history entry, the device location. Serializable
 * so that it can travel inside a parcelled RestaurantListLocation; it declares no fields, since
 * its Room entity subclass maps every field to a column.
 */
abstract class Nominatim : Serializable {

    abstract val countryIso: String

    abstract val formattedAddress: String

    abstract val latitude: Double?

    abstract val longitude: Double?

    abstract val title: String

    /**
     * The history entry to store once restaurants were searched for this location: the given
     * values, and this location's own address and coordinates where they are null.
     */
    open fun asLocationHistoryNominatim(
        lat: Double?,
        lon: Double?,
        postcode: String?,
        formattedAddress: String?,
        deliveryAreaId: String?,
        deliveryAreaName: String?
    ): LocationHistoryNominatim? =
        LocationHistoryNominatim(
            formattedAddress ?: this.formattedAddress,
            countryIso,
            lat ?: latitude,
            lon ?: longitude
        ).apply {
            this.postcode = postcode
            this.deliveryAreaId = deliveryAreaId
            this.deliveryAreaName = deliveryAreaName
        }

    /**
     * The history entry for a search at location, with its coordinates and delivery area.
     */
    fun asLocationHistoryNominatim(
        location: RestaurantListLocation,
        formattedAddress: String?,
        postcode: String?
    ): LocationHistoryNominatim? =
        asLocationHistoryNominatim(
            location.latitude,
            location.longitude,
            postcode,
            formattedAddress,
            location.deliveryAreaId,
            location.deliveryAreaName
        )
}
