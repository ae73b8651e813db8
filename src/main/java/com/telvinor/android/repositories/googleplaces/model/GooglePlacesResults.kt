package com.telvinor.android.repositories.googleplaces.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON answers of the Google Maps web API that the address search reads. Every answer has a
 * status ("OK", "ZERO_RESULTS", or an error such as "REQUEST_DENIED" with error_message).
 */
open class GoogleResult {

    @SerializedName("status")
    var status: String? = null

    @SerializedName("error_message")
    var errorMessage: String? = null

    /** OK and ZERO_RESULTS are answers; every other status is an error. */
    val isAnswer: Boolean
        get() = status == STATUS_OK || status == STATUS_ZERO_RESULTS

    companion object {
        const val STATUS_OK = "OK"
        const val STATUS_ZERO_RESULTS = "ZERO_RESULTS"
    }
}

/** place/autocomplete/json: {"status": "OK", "predictions": [...]} */
class GoogleAutocompleteResult : GoogleResult() {

    @SerializedName("predictions")
    var predictions: List<GooglePrediction>? = null
}

/**
 * One suggestion: {"description": "Main St, Town, Country", "place_id": "...",
 * "structured_formatting": {"main_text": "Main St", "secondary_text": "Town, Country"},
 * "terms": [...]}.
 */
class GooglePrediction {

    @SerializedName("description")
    var description: String? = null

    @SerializedName("place_id")
    var placeId: String? = null

    @SerializedName("structured_formatting")
    var structuredFormatting: StructuredFormatting? = null

    /** The parts of the description, e.g. [{"value": "Main St"}, {"value": "Town"}, ...]. */
    @SerializedName("terms")
    var terms: List<Term>? = null

    class Term {

        @SerializedName("value")
        var value: String? = null
    }

    class StructuredFormatting {

        @SerializedName("main_text")
        var mainText: String? = null

        @SerializedName("secondary_text")
        var secondaryText: String? = null
    }
}

/** place/details/json: {"status": "OK", "result": {...}} */
class GoogleDetailsResult : GoogleResult() {

    @SerializedName("result")
    var result: GooglePlace? = null
}

/** geocode/json (by address or by latlng): {"status": "OK", "results": [...]} */
class GoogleGeocodeResult : GoogleResult() {

    @SerializedName("results")
    var results: List<GooglePlace>? = null
}

/**
 * A place: {"formatted_address": "...", "place_id": "...", "geometry": {"location": {"lat": 52.3,
 * "lng": 4.9}}, "address_components": [{"long_name": "Main St", "short_name": "Main St",
 * "types": ["route"]}, ...]}.
 */
class GooglePlace {

    @SerializedName("formatted_address")
    var formattedAddress: String? = null

    @SerializedName("place_id")
    var placeId: String? = null

    @SerializedName("geometry")
    var geometry: Geometry? = null

    @SerializedName("address_components")
    var addressComponents: List<AddressComponent>? = null

    val latitude: Double?
        get() = geometry?.location?.lat

    val longitude: Double?
        get() = geometry?.location?.lng

    val street: String?
        get() = component("route")

    val houseNumber: String?
        get() = component("street_number")

    val postcode: String?
        get() = component("postal_code")

    /** The locality, or the postal town where a place has no locality. */
    val city: String?
        get() = component("locality") ?: component("postal_town")

    /** The country's iso code, e.g. "NL". */
    val country: String?
        get() = component("country", short = true)

    val adminArea1: String?
        get() = component("administrative_area_level_1")

    val adminArea2: String?
        get() = component("administrative_area_level_2")

    private fun component(type: String, short: Boolean = false): String? =
        addressComponents?.firstOrNull { it.types?.contains(type) == true }
            ?.let { if (short) it.shortName else it.longName }

    class Geometry {

        @SerializedName("location")
        var location: Location? = null
    }

    class Location {

        @SerializedName("lat")
        var lat: Double? = null

        @SerializedName("lng")
        var lng: Double? = null
    }

    class AddressComponent {

        @SerializedName("long_name")
        var longName: String? = null

        @SerializedName("short_name")
        var shortName: String? = null

        @SerializedName("types")
        var types: List<String>? = null
    }
}

/**
 * The address Google found at a position.
 */
class GoogleReverseGeocodeResult(place: GooglePlace) : ReverseGeocodeResult {
    override val street: String? = place.street?.let { street -> place.houseNumber?.let { "$street $it" } ?: street }
    override val adminArea2: String? = place.adminArea2
    override val adminArea1: String? = place.adminArea1
    override val city: String? = place.city
    override val country: String? = place.country
    override val postcode: String? = place.postcode
}
