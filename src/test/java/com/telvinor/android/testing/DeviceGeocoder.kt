package com.telvinor.android.testing

import android.location.Address
import android.location.Geocoder
import android.location.Location
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.Locale

/**
 * The device's geocoding service for tests (use with @Config(shadows = [DeviceGeocoder::class])):
 * it knows the places a test gives. Robolectric's own shadow answers position lookups only from a
 * list set on one Geocoder instance and leaves name lookups to a service that never answers (the
 * app waits 15 s for it); the app makes its own instances and looks postcodes up by name.
 */
@Implements(Geocoder::class)
class DeviceGeocoder {

    /** A name lookup finds the places whose postcode the name starts with. */
    @Implementation
    protected fun getFromLocationName(
        locationName: String,
        maxResults: Int,
        lowerLeftLatitude: Double,
        lowerLeftLongitude: Double,
        upperRightLatitude: Double,
        upperRightLongitude: Double,
        listener: Geocoder.GeocodeListener
    ) {
        val name = locationName.replace(" ", "").lowercase(Locale.ROOT)
        listener.onGeocode(places.filter { name.startsWith(it.postalCode.replace(" ", "").lowercase(Locale.ROOT)) }.take(maxResults))
    }

    /** A position lookup finds the nearest places. */
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) {
        listener.onGeocode(places.sortedBy { distance(latitude, longitude, it) }.take(maxResults))
    }

    companion object {
        /** The places the device's geocoder knows. */
        @JvmStatic
        var places: List<Address> = emptyList()

        fun place(postcode: String, city: String, latitude: Double, longitude: Double) = Address(Locale.ENGLISH).apply {
            postalCode = postcode
            locality = city
            this.latitude = latitude
            this.longitude = longitude
        }

        private fun distance(latitude: Double, longitude: Double, address: Address): Float {
            val result = FloatArray(1)
            Location.distanceBetween(latitude, longitude, address.latitude, address.longitude, result)
            return result[0]
        }

        @Resetter
        @JvmStatic
        fun reset() {
            places = emptyList()
        }
    }
}
