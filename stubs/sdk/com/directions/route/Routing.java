/*
 * Stand-in for the directions library com.directions.route (see AbstractRouting): a route request
 * built from its waypoints (the first is the start, the last the end), travel mode and web API key.
 */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class Routing extends AbstractRouting {

    private final List<LatLng> waypoints;
    private final TravelMode travelMode;
    private final String key;

    private Routing(Builder builder) {
        super(builder.listener);
        waypoints = builder.waypoints;
        travelMode = builder.travelMode;
        key = builder.key;
    }

    @Override
    protected String url() {
        StringBuilder url = new StringBuilder("https://maps.googleapis.com/maps/api/directions/json?origin=")
                .append(position(waypoints.get(0)))
                .append("&destination=").append(position(waypoints.get(waypoints.size() - 1)));
        if (waypoints.size() > 2) {
            url.append("&waypoints=");
            for (int i = 1; i < waypoints.size() - 1; i++) {
                url.append(i > 1 ? "%7C" : "").append(position(waypoints.get(i)));
            }
        }
        try {
            return url.append("&mode=").append(travelMode.mode).append("&key=").append(URLEncoder.encode(key, "UTF-8")).toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String position(LatLng point) {
        return point.latitude + "," + point.longitude;
    }

    public static class Builder {
        private List<LatLng> waypoints;
        private TravelMode travelMode = TravelMode.BIKING;
        private String key = "";
        private RoutingListener listener;

        public Builder waypoints(LatLng... points) {
            waypoints = Arrays.asList(points);
            return this;
        }

        public Builder travelMode(TravelMode travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        /** A route needs a start and an end. */
        public Routing build() {
            if (waypoints == null || waypoints.size() < 2) {
                throw new IllegalArgumentException("A route needs at least two waypoints");
            }
            return new Routing(this);
        }
    }
}
