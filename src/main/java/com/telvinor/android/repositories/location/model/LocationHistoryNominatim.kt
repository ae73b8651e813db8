/*
 * Room entity for location_history: the unique index on query allows one row per formattedAddress
 * text, and postcode, street and delivery-area details live in mutable body fields set after
 * construction. asLocationHistoryNominatim changes and returns this same instance rather than a
 * copy.
 */
package com.telvinor.android.repositories.location.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "location_history",
    indices = [Index(value = ["query"], unique = true)]
)
data class LocationHistoryNominatim(
    @ColumnInfo(name = "query")
    override val formattedAddress: String,

    @ColumnInfo(name = "isoCode")
    override val countryIso: String,

    override val latitude: Double?,
    override val longitude: Double?
) : Nominatim() {
    /**
     * Left at 0, Room treats the key as unset and assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var timestamp = System.currentTimeMillis()
    var postcode: String? = null
    var city: String? = null
    var street: String? = null
    var houseNumber: String? = null
    var deliveryAreaId: String? = null
    var deliveryAreaName: String? = null

    override val title: String
        get() = formattedAddress

    // Only the timestamp and the delivery area are refreshed; the other arguments are not used.
    override fun asLocationHistoryNominatim(
        lat: Double?,
        lon: Double?,
        postcode: String?,
        formattedAddress: String?,
        deliveryAreaId: String?,
        deliveryAreaName: String?
    ) = apply {
        this.timestamp = System.currentTimeMillis()
        this.deliveryAreaId = deliveryAreaId
        // deliveryAreaId is overwritten even with null, but a null name keeps the stored one.
        if (deliveryAreaName != null) {
            this.deliveryAreaName = deliveryAreaName
        }
    }
}
