/*
 * Turns the geocoding answer from GooglePlacesDataSource into GeocodeNominatim addresses tagged
 * with the requested country, and keeps the rest of the response.
 */
package com.telvinor.android.repositories.googleplaces

import com.telvinor.android.repositories.googleplaces.model.GeocodeParams
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource
import com.telvinor.android.repositories.location.model.GeocodeNominatim
import com.telvinor.android.repositories.service.RequestResponse

/**
 * The addresses of a country that match a text, with their positions.
 */
class GeocodeRepository(private val dataSource: GooglePlacesDataSource) {

    suspend fun get(params: GeocodeParams, countryIso: String): RequestResponse<List<GeocodeNominatim>> {
        val response = dataSource.geocode(params, countryIso)
        // Null when the call had no success body. Results without a formatted address are dropped,
        // so a successful call can still give an empty list.
        val addresses = response.successBody?.let { result ->
            result.results.orEmpty().mapNotNull { place ->
                val address = place.formattedAddress ?: return@mapNotNull null
                // countryIso is the one the caller passed in, not one read from the place.
                GeocodeNominatim(
                    countryIso = countryIso,
                    formattedAddress = address,
                    latitude = place.latitude,
                    longitude = place.longitude,
                    street = place.street,
                    houseNumber = place.houseNumber,
                    postcode = place.postcode,
                    city = place.city
                )
            }
        }
        // The status and error of the call stay with the mapped list or the null.
        return response.withBody(addresses)
    }
}
