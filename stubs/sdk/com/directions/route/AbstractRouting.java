/*
 * Stand-in for the directions library com.directions.route (a client of the Google Directions web
 * API), which is not served: the request asks the web API's directions/json path (sent to the
 * server the app's setting names, see ServerSetting), decodes the routes of the answer and reports
 * them to the listener on the main thread.
 */
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.telvinor.android.repositories.service.ServerSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRouting {

    public enum TravelMode {
        BIKING("bicycling");

        final String mode;

        TravelMode(String mode) {
            this.mode = mode;
        }
    }

    private final RoutingListener listener;

    protected AbstractRouting(RoutingListener listener) {
        this.listener = listener;
    }

    /** The directions/json address of the request. */
    protected abstract String url();

    /**
     * Asks for the routes on a background thread; the listener hears of them, with the index of the
     * shortest, or of the failure on the main thread.
     */
    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                ArrayList<Route> routes = routes(request());
                int shortest = 0;
                for (int i = 1; i < routes.size(); i++) {
                    if (routes.get(i).distance < routes.get(shortest).distance) {
                        shortest = i;
                    }
                }
                int shortestRoute = shortest;
                main.post(() -> listener.onRoutingSuccess(routes, shortestRoute));
            } catch (RouteException e) {
                main.post(() -> listener.onRoutingFailure(e));
            }
        }).start();
    }

    private JSONObject request() throws RouteException {
        try {
            HttpURLConnection connection = (HttpURLConnection) ServerSetting.openConnection(new URL(url()));
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
                return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            throw new RouteException(e.toString());
        }
    }

    private static ArrayList<Route> routes(JSONObject answer) throws RouteException {
        String status = answer.optString("status");
        if (!status.equals("OK")) {
            throw new RouteException(status + " " + answer.optString("error_message"));
        }
        ArrayList<Route> routes = new ArrayList<>();
        JSONArray found = answer.optJSONArray("routes");
        for (int i = 0; found != null && i < found.length(); i++) {
            JSONObject route = found.optJSONObject(i);
            long distance = 0;
            JSONArray legs = route.optJSONArray("legs");
            for (int leg = 0; legs != null && leg < legs.length(); leg++) {
                distance += legs.optJSONObject(leg).optJSONObject("distance").optLong("value");
            }
            routes.add(new Route(decode(route.optJSONObject("overview_polyline").optString("points")), distance));
        }
        if (routes.isEmpty()) {
            throw new RouteException("no route");
        }
        return routes;
    }

    /**
     * Reads the encoded polyline format: per point the change of latitude and longitude in units
     * of 1e-5 degrees, each zig-zag signed and written in 5-bit chunks (lowest first, 0x20 on all
     * but the last) plus 63.
     */
    private static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        long latitude = 0;
        long longitude = 0;
        while (index < encoded.length()) {
            long[] value = new long[2];
            for (int part = 0; part < 2; part++) {
                long result = 0;
                int shift = 0;
                int chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    result |= (long) (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                value[part] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            latitude += value[0];
            longitude += value[1];
            points.add(new LatLng(latitude / 1e5, longitude / 1e5));
        }
        return points;
    }
}
