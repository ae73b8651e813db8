/*
 * onCreate reads the MapArguments and asks for the map asynchronously. show then adds the markers,
 * collects their points into bounds, and moves the camera once the map has loaded.
 */
package com.telvinor.android.activity.map

import android.os.Bundle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.telvinor.android.map.MapArguments

/**
 * A map of a restaurant as its arguments ("arguments", a [MapArguments]) describe: the restaurant
 * and the delivery location as markers, the camera fitted around them.
 */
class MapFragmentImpl : SupportMapFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments no map callback is registered, so the map keeps its default view with
        // no markers.
        val arguments = arguments?.getParcelable<MapArguments>(ARGUMENTS) ?: return
        getMapAsync { map -> show(map, arguments) }
    }

    private fun show(map: GoogleMap, arguments: MapArguments) {
        val bounds = LatLngBounds.Builder()
        if (arguments.showRestaurantLocation) {
            map.addMarker(MarkerOptions().position(arguments.restaurantLocation).title(arguments.restaurantName))
        }
        // The restaurant is always included in the bounds, even when its marker is hidden. The
        // bounds therefore never end up empty, which would make build() throw
        // IllegalStateException.
        bounds.include(arguments.restaurantLocation)
        // The delivery point is used only when it is non-null and showDeliveryLocation is true.
        arguments.deliveryLocation?.takeIf { arguments.showDeliveryLocation }?.let { location ->
            map.addMarker(MarkerOptions().position(location))
            bounds.include(location)
        }
        // newLatLngBounds needs a map with a size, so the camera moves only after loading.
        map.setOnMapLoadedCallback {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), arguments.padding))
        }
    }

    companion object {
        const val ARGUMENTS = "arguments"
    }
}
