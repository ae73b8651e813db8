package com.telvinor.android.repositories.googleplaces

import com.telvinor.android.repositories.googleplaces.model.GoogleAutocompleteParams
import com.telvinor.android.repositories.googleplaces.model.GooglePrediction
import com.telvinor.android.repositories.googleplaces.sources.GooglePlacesDataSource
import com.telvinor.android.repositories.location.model.AutocompleteNominatim
import com.telvinor.android.repositories.service.RequestResponse

/**
 * Addresses of the country that complete the typed text, as suggestions without position.
 */
class GoogleAutocompleteRepository(private val dataSource: GooglePlacesDataSource) {

    suspend fun get(params: GoogleAutocompleteParams): RequestResponse<List<AutocompleteNominatim>> {
        val response = dataSource.autocomplete(params)
        val suggestions = response.successBody?.let { result ->
            result.predictions.orEmpty().mapNotNull { prediction -> prediction.toNominatim(params.countryIso) }
        }
        return response.withBody(suggestions)
    }

    /**
     * The country, the last part of the description, is left out of the address: "Main St 1, Town,
     * Country" gives "Main St 1, Town" with the title "Main St 1". A suggestion without text is
     * dropped.
     */
    private fun GooglePrediction.toNominatim(countryIso: String): AutocompleteNominatim? {
        val parts = terms.orEmpty().mapNotNull { it.value }
        val text = description
        val address = when {
            parts.size < 2 -> text
            text != null && text.endsWith(parts.last()) -> text.removeSuffix(parts.last()).trimEnd(',', ' ')
            else -> parts.dropLast(1).joinToString(", ")
        }
        if (address.isNullOrBlank()) return null
        return AutocompleteNominatim(
            countryIso = countryIso,
            formattedAddress = address,
            title = structuredFormatting?.mainText ?: parts.firstOrNull() ?: address,
            reference = placeId
        )
    }
}
