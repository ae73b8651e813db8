/*
 * Declares the Google Maps web API calls behind the address search as Retrofit GET requests, each
 * returning a Deferred Response that the caller awaits. Autocomplete gives suggestions for typed
 * text, details resolves one suggestion's place id into a full place, and geocode turns typed text
 * into places. ReverseGeocode turns a position into places. Every call takes the API key and
 * answer language, and the suggestion and text geocoding calls are kept to one country through
 * components.
 */
package com.telvinor.android.repositories.googleplaces.sources

import com.telvinor.android.repositories.googleplaces.model.GoogleAutocompleteResult
import com.telvinor.android.repositories.googleplaces.model.GoogleDetailsResult
import com.telvinor.android.repositories.googleplaces.model.GoogleGeocodeResult
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Google Maps web API calls of the address search, relative to
 * https://maps.googleapis.com/maps/api/.
 */
interface GoogleMapsApi {

    /** components restricts the suggestions to a country, e.g. "country:nl". */
    @GET("place/autocomplete/json")
    fun autocomplete(
        @Query("input") input: String,
        @Query("key") key: String,
        @Query("language") language: String,
        @Query("components") components: String,
        @Query("types") types: String = "geocode"
    ): Deferred<Response<GoogleAutocompleteResult>>

    /**
     * The default fields ask only for the four parts GooglePlace maps (components, formatted
     * address, geometry, place id).
     */
    @GET("place/details/json")
    fun details(
        @Query("placeid") placeId: String,
        @Query("key") key: String,
        @Query("language") language: String,
        @Query("fields") fields: String = "address_component,formatted_address,geometry,place_id"
    ): Deferred<Response<GoogleDetailsResult>>

    /**
     * Geocoding of typed text, restricted to a country by components in the same "country:nl" form
     * as autocomplete.
     */
    @GET("geocode/json")
    fun geocode(
        @Query("address") address: String,
        @Query("key") key: String,
        @Query("language") language: String,
        @Query("components") components: String
    ): Deferred<Response<GoogleGeocodeResult>>

    /** latlng is "latitude,longitude". */
    @GET("geocode/json")
    fun reverseGeocode(
        @Query("latlng") latLng: String,
        @Query("key") key: String,
        @Query("language") language: String
    ): Deferred<Response<GoogleGeocodeResult>>
}
