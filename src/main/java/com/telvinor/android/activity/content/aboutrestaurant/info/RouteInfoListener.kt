/*
 * Handles the result of a route request toward the restaurant: on success it draws the chosen
 * route as a polyline on the info fragment's small map and fits the camera to it, and on failure
 * it only logs.
 */
package com.telvinor.android.activity.content.aboutrestaurant.info

import androidx.core.content.ContextCompat
import com.directions.route.Route
import com.directions.route.RouteException
import com.directions.route.RoutingListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.telvinor.android.R
import com.telvinor.android.activity.TakeawayActivity
import com.telvinor.android.common.logs.TakeawayLog

/**
 * Draws the route found to the restaurant on the info tab's small map and shows the whole of it.
 */
class RouteInfoListener(
    private val activity: TakeawayActivity<*>,
    private val fragment: RestaurantInfoFragment,
    private val restaurantPosition: LatLng
) : RoutingListener {

    override fun onRoutingSuccess(routes: ArrayList<Route>, shortestRouteIndex: Int) {
        // The map is read from the fragment when the result arrives, so a result that comes before
        // the map exists, or after the fragment is detached, draws nothing.
        val map = fragment.smallMaps ?: return
        if (!fragment.isAdded) return
        // Only the route at shortestRouteIndex is drawn; any other routes in the list are ignored.
        val points = routes[shortestRouteIndex].points
        map.addPolyline(PolylineOptions()
                .addAll(points)
                .color(ContextCompat.getColor(activity, R.color.map_route))
                .width(activity.resources.getDimension(R.dimen.map_route_width)))
        // The bounds start with the restaurant, so it stays in view even where the route's points
        // do not reach it; the padding keeps the line off the map's edges.
        val bounds = LatLngBounds.builder().include(restaurantPosition)
        points.forEach { bounds.include(it) }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), activity.resources.getDimensionPixelSize(R.dimen.map_bounds_padding)))
    }

    override fun onRoutingFailure(e: RouteException) {
        TakeawayLog.log("No route to the restaurant: " + e.message)
    }
}
