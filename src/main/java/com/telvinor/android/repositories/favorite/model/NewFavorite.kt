package com.telvinor.android.repositories.favorite.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.telvinor.android.deprecateddata.DeliveryArea

/**
 * A favourite restaurant with the location it was chosen at, so that it can be opened again from
 * the list, a shortcut or the widget.
 *
 * @param polygonStatus the ordinal of the restaurant's PolygonStatus
 * @param address the restaurant's own address, e.g. "Main St 1, Town"
 * @param currentFormattedAddress the delivery address searched when it was added
 * @param deliveryArea the delivery area of that address; none in polygon-only countries
 * @param country the internal code of the country
 * @param cuisines the cuisine ids, comma separated
 * @param timestamp when it was added, in milliseconds
 */
@Entity(tableName = "favorite")
class NewFavorite(
    @PrimaryKey
    val id: String,
    var name: String,
    val polygonStatus: Int,
    var logoURL: String?,
    var address: String?,
    var postcode: String?,
    val currentFormattedAddress: String?,
    val latitude: Double,
    val longitude: Double,
    @Embedded(prefix = "deliveryArea_")
    var deliveryArea: DeliveryArea?,
    val country: String,
    var cuisines: String?,
    val timestamp: Long
)
