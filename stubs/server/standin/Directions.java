package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The map web API's directions/json call: a route from origin to destination (each "lat,lng"),
 * through the waypoints ("lat,lng|lat,lng") if given, computed from the positions alone. Between two
 * points the route keeps to the street grid: north or south first, then east or west. Its legs carry
 * the distance along that path and the time it takes at the speed of the mode (bicycling, walking,
 * driving); the route's path comes as an encoded polyline (overview_polyline.points).
 */
final class Directions {

    /** Metres per second. */
    private static final double BICYCLING_SPEED = 4.2;
    private static final double WALKING_SPEED = 1.4;
    private static final double DRIVING_SPEED = 8.3;

    private Directions() {
    }

    static Map<String, Object> route(Map<String, String> query) {
        List<double[]> stops = new ArrayList<>();
        double[] origin = position(query.get("origin"));
        double[] destination = position(query.get("destination"));
        if (origin == null || destination == null) {
            return Json.object("status", "INVALID_REQUEST", "routes", new ArrayList<>());
        }
        stops.add(origin);
        String waypoints = query.get("waypoints");
        if (waypoints != null && !waypoints.isEmpty()) {
            for (String waypoint : waypoints.split("\\|")) {
                double[] stop = position(waypoint);
                if (stop == null) {
                    return Json.object("status", "INVALID_REQUEST", "routes", new ArrayList<>());
                }
                stops.add(stop);
            }
        }
        stops.add(destination);
        double speed;
        switch (query.getOrDefault("mode", "driving")) {
            case "bicycling": speed = BICYCLING_SPEED; break;
            case "walking": speed = WALKING_SPEED; break;
            case "driving": speed = DRIVING_SPEED; break;
            default: return Json.object("status", "INVALID_REQUEST", "routes", new ArrayList<>());
        }

        List<double[]> path = new ArrayList<>();
        path.add(origin);
        List<Object> legs = new ArrayList<>();
        for (int i = 1; i < stops.size(); i++) {
            double[] from = stops.get(i - 1);
            double[] to = stops.get(i);
            double[] corner = {to[0], from[1]};
            double metres = 1000 * (Places.distanceKm(from[0], from[1], corner[0], corner[1])
                    + Places.distanceKm(corner[0], corner[1], to[0], to[1]));
            long seconds = Math.round(metres / speed);
            path.add(corner);
            path.add(to);
            legs.add(Json.object(
                    "distance", Json.object("value", Math.round(metres), "text", String.format(Locale.US, "%.1f km", metres / 1000)),
                    "duration", Json.object("value", seconds, "text", Math.max(1, Math.round(seconds / 60.0)) + " mins"),
                    "start_location", location(from),
                    "end_location", location(to)));
        }
        List<Object> routes = new ArrayList<>();
        routes.add(Json.object("legs", legs, "overview_polyline", Json.object("points", encode(path))));
        return Json.object("status", "OK", "routes", routes);
    }

    private static Map<String, Object> location(double[] position) {
        return Json.object("lat", position[0], "lng", position[1]);
    }

    /** "lat,lng" as {lat, lng}; null for anything else. */
    private static double[] position(String text) {
        if (text == null || !text.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) {
            return null;
        }
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /**
     * The encoded polyline format: each point as the difference to the one before in units of
     * 1e-5 degrees, latitude then longitude, each value zig-zag signed and written in 5-bit chunks
     * (lowest first, 0x20 on all but the last) plus 63 as characters.
     */
    private static String encode(List<double[]> path) {
        StringBuilder out = new StringBuilder();
        long lastLatitude = 0;
        long lastLongitude = 0;
        for (double[] point : path) {
            long latitude = Math.round(point[0] * 1e5);
            long longitude = Math.round(point[1] * 1e5);
            encode(out, latitude - lastLatitude);
            encode(out, longitude - lastLongitude);
            lastLatitude = latitude;
            lastLongitude = longitude;
        }
        return out.toString();
    }

    private static void encode(StringBuilder out, long value) {
        long rest = value < 0 ? ~(value << 1) : value << 1;
        while (rest >= 0x20) {
            out.append((char) ((0x20 | (rest & 0x1f)) + 63));
            rest >>= 5;
        }
        out.append((char) (rest + 63));
    }
}
