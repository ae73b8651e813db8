package com.telvinor.android.repositories.deliveryarea

import com.telvinor.android.repositories.location.model.RestaurantListLocation
import java.io.Serializable
import java.math.BigDecimal

/**
 * A group of areas that share a minimum order value and delivery cost ranges. Postcode areas
 * match a location by postcode, polygon areas by its coordinates. Polygons are written
 * "lat,lng;lat,lng;..." (at least three corners). customPolygons tells that the polygons were
 * drawn by the restaurant rather than being the platform's delivery areas, so their ids do not
 * name the areas a location was assigned to elsewhere.
 */
class DeliveryArea(
    val areas: List<Area>,
    val ranges: List<DeliveryCostRange>?,
    val minAmount: BigDecimal?,
    val customPolygons: Boolean
) : Serializable {

    /**
     * The first area that holds the location, or null. An area holds it when its id is the
     * location's delivery area id (not for restaurant-drawn polygons), when its postcode starts
     * the location's postcode (spaces and case ignored, so "1017" holds "1017 AB"), or when its
     * polygon contains the location's coordinates.
     */
    fun isInArea(location: RestaurantListLocation): DeliveryAreaResult? {
        val postcode = location.lookupPostcode?.let { normalize(it) }
        val latitude = location.latitude
        val longitude = location.longitude
        val area = areas.firstOrNull { area ->
            val id = area.postcode
            val polygon = area.polygonString
            when {
                id != null && id == location.deliveryAreaId && !(customPolygons && polygon != null) -> true
                polygon == null -> id != null && postcode != null && postcode.startsWith(normalize(id))
                else -> latitude != null && longitude != null && containsPoint(polygon, latitude, longitude)
            }
        } ?: return null
        return DeliveryAreaResult(area.postcode, minAmount, ranges)
    }

    /**
     * True when one of the areas has this id. Null otherwise, and always for restaurant-drawn
     * polygons, whose ids say nothing about other areas: the answer is left to other groups.
     */
    fun isInArea(deliveryAreaId: String): Boolean? {
        if (customPolygons && areas.any { it.polygonString != null }) return null
        return if (areas.any { it.postcode == deliveryAreaId }) true else null
    }

    private fun normalize(postcode: String) = postcode.replace(" ", "").toUpperCase()

    /**
     * Ray casting: counts the polygon edges that a ray from the point towards higher longitudes
     * crosses; an odd count means inside.
     */
    private fun containsPoint(polygonString: String, latitude: Double, longitude: Double): Boolean {
        val corners = polygonString.split(';')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .map { corner ->
                val (lat, lng) = corner.split(',').map { it.trim().toDouble() }
                lat to lng
            }
        var inside = false
        var previous = corners.last()
        for (current in corners) {
            val (lat1, lng1) = previous
            val (lat2, lng2) = current
            if ((lat1 > latitude) != (lat2 > latitude) &&
                longitude < lng1 + (latitude - lat1) * (lng2 - lng1) / (lat2 - lat1)
            ) {
                inside = !inside
            }
            previous = current
        }
        return inside
    }
}
