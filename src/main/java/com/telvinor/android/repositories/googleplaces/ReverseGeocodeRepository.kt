package com.telvinor.android.repositories.googleplaces

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.useReverseGeocode
import com.telvinor.android.repositories.googleplaces.model.GoogleReverseGeocodeResult
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeResult
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource
import com.telvinor.android.repositories.googleplaces.sources.ReverseGeocodeDataSource
import com.telvinor.android.repositories.service.RequestResponse

/**
 * The address at a position. Google tells the country first; for a served country whose addresses
 * the web service knows better (one that does not use Google's reverse geocoding), the web service
 * is asked with that country's code. When Google has no answer the web service is asked for the
 * current country.
 */
class ReverseGeocodeRepository(
    private val googlePlacesDataSource: GooglePlacesDataSource,
    private val wsDataSource: ReverseGeocodeDataSource
) {

    suspend fun get(countryList: List<Country>?, params: ReverseGeocodeParams): RequestResponse<ReverseGeocodeResult> {
        val google = googlePlacesDataSource.reverseGeocode(params)
        val place = google.successBody?.results?.firstOrNull()
            ?: return wsDataSource.request(params)

        val country = countryList?.firstOrNull { it.isoCode.equals(place.country, ignoreCase = true) }
        if (country != null && !country.useReverseGeocode()) {
            return wsDataSource.request(params.copy(countryInternalCode = country.countryInternalCode))
        }
        return RequestResponse(google.statusCode, GoogleReverseGeocodeResult(place), headers = google.headers)
    }
}
