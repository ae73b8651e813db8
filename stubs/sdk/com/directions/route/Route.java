/*
 * Stand-in for the directions library com.directions.route (see AbstractRouting): one route of a
 * directions answer, as the points of its path.
 */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {

    private final List<LatLng> points;
    /** Metres. */
    final long distance;

    Route(List<LatLng> points, long distance) {
        this.points = points;
        this.distance = distance;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
