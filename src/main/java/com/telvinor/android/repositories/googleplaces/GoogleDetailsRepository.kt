/*
 * Takes a suggestion that has no position and asks GooglePlacesDataSource for its place by the
 * suggestion's reference. It then copies the place's position and address parts into a copy of the
 * suggestion.
 */
package com.telvinor.android.repositories.googleplaces

import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType
import com.telvinor.android.repositories.googleplaces.model.GoogleDetailsParams
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource
import com.telvinor.android.repositories.location.model.AutocompleteNominatim
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.service.RequestResponse

/**
 * Completes a suggestion with the position and address parts of its place.
 */
class GoogleDetailsRepository(private val dataSource: GooglePlacesDataSource) {

    suspend fun get(nominatim: AutocompleteNominatim, key: String, languageCode: String): RequestResponse<AutocompleteNominatim> {
        // Without a place id no call is made; the result carries status -1 and an unspecified
        // error with a short message.
        val reference = nominatim.reference
            ?: return RequestResponse(
                -1,
                requestError = RequestError(RequestErrorType.UNSPECIFIED_ERROR.value, "suggestion without place id")
            )
        val response = dataSource.details(GoogleDetailsParams(key, reference, languageCode))
        // Null when the call failed or the answer had no result.
        val place = response.successBody?.result
        val detailed = place?.let {
            // The copy keeps the suggestion's country, formatted address, title and reference, and
            // overwrites only the position and address parts.
            nominatim.copy(
                latitude = place.latitude,
                longitude = place.longitude,
                street = place.street,
                houseNumber = place.houseNumber,
                postcode = place.postcode,
                city = place.city
            )
        }
        // When there was no place, a null body is passed on together with the call's status.
        return response.withBody(detailed)
    }
}
