package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.service.IRequestParameters

/**
 * What a restaurant list is asked for: the location, and optionally the street and house number
 * of an exact address. The list screen searches by postcode or coordinates and leaves both null.
 */
data class RestaurantListParameters(
    val location: RestaurantListLocation,
    val street: String?,
    val houseNumber: String?
) : IRequestParameters {

    /** The postcode or delivery area the server looks restaurants up by, or "" to use coordinates. */
    val postcode: String
        get() = location.lookupPostcode ?: ""

    /** The latitude in degrees, or "" when the location has no coordinates (none, or 0,0). */
    val latitude: String
        get() = if (hasCoordinates) location.latitude.toString() else ""

    val longitude: String
        get() = if (hasCoordinates) location.longitude.toString() else ""

    val deliveryAreaId: String
        get() = location.deliveryAreaId ?: ""

    private val hasCoordinates: Boolean
        get() {
            val lat = location.latitude
            val lon = location.longitude
            return lat != null && lon != null && !(lat == 0.0 && lon == 0.0)
        }

    /**
     * The values sent to the server. Two parameters with the same key get the same answer, whatever
     * else their locations carry (a chosen suggestion, a display address).
     */
    val requestKey: List<String>
        get() = listOf(postcode, latitude, longitude, deliveryAreaId, street ?: "", houseNumber ?: "")
}
