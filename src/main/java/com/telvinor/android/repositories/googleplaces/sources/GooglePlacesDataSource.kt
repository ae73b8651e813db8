/*
 * Runs the Google Maps calls and folds every outcome into a RequestResponse, so callers never see
 * an exception other than cancellation. Each public method builds the query values from its params
 * and hands a request lambda to call. Call awaits the request and sorts the outcome into one of
 * three cases. An HTTP failure or empty body is passed through, an OK or ZERO_RESULTS answer
 * becomes the body, and any other Google status becomes a request error.
 */
package com.telvinor.android.repositories.googleplaces.sources

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType
import com.telvinor.android.repositories.googleplaces.model.GeocodeParams
import com.telvinor.android.repositories.googleplaces.model.GoogleAutocompleteParams
import com.telvinor.android.repositories.googleplaces.model.GoogleAutocompleteResult
import com.telvinor.android.repositories.googleplaces.model.GoogleDetailsParams
import com.telvinor.android.repositories.googleplaces.model.GoogleDetailsResult
import com.telvinor.android.repositories.googleplaces.model.GoogleGeocodeResult
import com.telvinor.android.repositories.googleplaces.model.GoogleResult
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.google.GoogleRequestHelper
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import retrofit2.Response
import java.util.Locale

/**
 * Calls the Google Maps web API: address suggestions, place details, geocoding of text and of a
 * position. An answer whose status is an error (e.g. REQUEST_DENIED) becomes a request error, and
 * so does any failure of the call, network or parsing.
 */
class GooglePlacesDataSource(private val googleRequestHelper: GoogleRequestHelper) {

    /**
     * A getter, so each access asks the helper's Retrofit instance to create a new API proxy.
     */
    private val api: GoogleMapsApi
        get() = googleRequestHelper.retrofitGooglePlacesInstance.create(GoogleMapsApi::class.java)

    suspend fun autocomplete(params: GoogleAutocompleteParams): RequestResponse<GoogleAutocompleteResult> =
        call {
            // The country iso is turned into the components filter, e.g. "NL" becomes
            // "country:nl".
            api.autocomplete(params.input, params.key, params.languageCode, countryComponent(params.countryIso))
        }

    suspend fun details(params: GoogleDetailsParams): RequestResponse<GoogleDetailsResult> =
        call { api.details(params.placeId, params.key, params.languageCode) }

    suspend fun geocode(params: GeocodeParams, countryIso: String): RequestResponse<GoogleGeocodeResult> =
        call { api.geocode(params.address, params.key, params.languageCode, countryComponent(countryIso)) }

    suspend fun reverseGeocode(params: ReverseGeocodeParams): RequestResponse<GoogleGeocodeResult> =
        call {
            // Locale.US keeps the decimal point a dot in every device locale; 52.3 and 4.9 become
            // "52.3000000,4.9000000".
            api.reverseGeocode(
                String.format(Locale.US, "%.7f,%.7f", params.latitude, params.longitude),
                params.key,
                params.languageCode
            )
        }

    /**
     * Locale.ENGLISH keeps the lowercasing independent of the device locale, which for some
     * languages maps letters such as "I" differently.
     */
    private fun countryComponent(countryIso: String) = "country:" + countryIso.lowercase(Locale.ENGLISH)

    /**
     * The request is built inside the lambda, so a failure while creating the call is caught the
     * same way as a network failure.
     */
    private suspend fun <T : GoogleResult> call(request: () -> Deferred<Response<T>>): RequestResponse<T> =
        try {
            val response = request().await()
            val body = response.body()
            when {
                // An HTTP error or empty body keeps the status code, error body and headers for
                // the caller to parse.
                !response.isSuccessful || body == null ->
                    RequestResponse(response.code(), errorBody = response.errorBody(), headers = response.headers())
                // ZERO_RESULTS also counts as an answer here, so an empty result list is a
                // success, not an error.
                body.isAnswer ->
                    RequestResponse(response.code(), body, headers = response.headers())
                else ->
                    RequestResponse(
                        response.code(),
                        requestError = RequestError(
                            RequestErrorType.UNSPECIFIED_ERROR.value,
                            listOfNotNull(body.status, body.errorMessage).joinToString(": ")
                        ),
                        headers = response.headers()
                    )
            }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation keeps propagating instead of turning into a
            // -1 error response.
            throw e
        } catch (t: Throwable) {
            TakeawayLog.log(t)
            // Status -1 marks that no HTTP answer was received.
            RequestResponse(-1, requestError = RequestErrorParser.parse(t))
        }
}
