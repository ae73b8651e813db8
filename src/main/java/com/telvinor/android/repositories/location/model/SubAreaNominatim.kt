package com.telvinor.android.repositories.location.model

/**
 * One delivery area of a postcode that has several, picked by the user: restaurants are then
 * searched by the area's id. The address reads "<searched address>, <area name>".
 */
data class SubAreaNominatim(
    override val countryIso: String,
    val areaId: String,
    val areaName: String,
    val searchedAddress: String,
    override val latitude: Double? = null,
    override val longitude: Double? = null
) : Nominatim() {

    override val formattedAddress: String
        get() = if (searchedAddress.isBlank()) areaName else "$searchedAddress, $areaName"

    override val title: String
        get() = areaName
}
