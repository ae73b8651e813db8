package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The map web API paths under /maps/api/ that the app calls: place/autocomplete/json,
 * place/details/json and geocode/json (by address= or latlng=), answered from the known places
 * (data/places). The places are the cities, the postcodes, the streets (from the addresses) and the
 * addresses. A text matches a place when each of its words starts a word of the place's street,
 * house number, postcode (with or without its space) or city, in any case; the closest matches
 * (fewest parts of the place left unmatched) come first. components=country:xx keeps one country.
 * Every answer has a status: OK, ZERO_RESULTS, NOT_FOUND, INVALID_REQUEST or REQUEST_DENIED (no key).
 * directions/json computes its route from the positions asked (see Directions).
 */
final class MapsApi {

    private static final int MAX_PREDICTIONS = 5;

    private final Path data;

    MapsApi(Path data) {
        this.data = data;
    }

    /** Kinds of place, most general first. */
    private enum Kind {
        LOCALITY("locality", "political"),
        POSTCODE("postal_code"),
        ROUTE("route"),
        ADDRESS("street_address");

        final List<String> types;

        Kind(String... types) {
            this.types = Arrays.asList(types);
        }
    }

    /** A place as the API describes it. */
    private static final class Place {
        final Kind kind;
        final String id;
        final Places country;
        final Places.Postcode area;
        final String street;
        final String number;
        final String postcode;
        final String city;
        final double latitude;
        final double longitude;

        Place(Kind kind, String id, Places country, Places.Postcode area, String street, String number, String postcode,
              double latitude, double longitude) {
            this.kind = kind;
            this.id = id;
            this.country = country;
            this.area = area;
            this.street = street;
            this.number = number;
            this.postcode = postcode;
            this.city = area.city;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /** The parts a text is matched against, each as its words. */
        List<List<String>> parts() {
            List<List<String>> parts = new ArrayList<>();
            if (street != null) {
                parts.add(words(street));
            }
            if (number != null) {
                parts.add(words(number));
            }
            if (postcode != null) {
                List<String> words = words(postcode);
                words.add(Places.normalize(postcode).toLowerCase(Locale.ROOT));
                parts.add(words);
            }
            parts.add(words(city));
            return parts;
        }

        /** Street and house number, or the postcode, or the city. */
        String mainText() {
            if (street != null) {
                return number != null ? street + " " + number : street;
            }
            return postcode != null ? postcode : city;
        }
    }

    void handle(HttpExchange exchange, String call) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String language = query.getOrDefault("language", "en");
        Map<String, Object> answer;
        // Any non-empty key is accepted here, whereas the real API also answers REQUEST_DENIED for
        // a key it does not know or that is not enabled for the API.
        if (query.getOrDefault("key", "").isEmpty()) {
            answer = Json.object("status", "REQUEST_DENIED", "error_message", "The request is missing an API key.");
        } else if (call.equals("place/autocomplete/json")) {
            answer = autocomplete(query, language);
        } else if (call.equals("place/details/json")) {
            answer = details(query, language);
        } else if (call.equals("geocode/json")) {
            answer = geocode(query, language);
        } else if (call.equals("directions/json")) {
            answer = Directions.route(query);
        } else {
            StandInServer.send(exchange, 404, "text/plain", "no such call: /maps/api/" + call);
            return;
        }
        StandInServer.send(exchange, 200, "application/json; charset=utf-8", Json.write(answer));
    }

    private Map<String, Object> autocomplete(Map<String, String> query, String language) throws IOException {
        String input = query.get("input");
        if (input == null || input.trim().isEmpty()) {
            return Json.object("status", "INVALID_REQUEST", "predictions", new ArrayList<>());
        }
        List<Object> predictions = new ArrayList<>();
        for (Place place : search(input, country(query))) {
            if (predictions.size() == MAX_PREDICTIONS) {
                break;
            }
            predictions.add(prediction(place, language));
        }
        return Json.object("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    private Map<String, Object> details(Map<String, String> query, String language) throws IOException {
        String id = query.get("placeid") != null ? query.get("placeid") : query.get("place_id");
        if (id == null || id.isEmpty()) {
            return Json.object("status", "INVALID_REQUEST");
        }
        for (Place place : places(null)) {
            if (place.id.equals(id)) {
                // The details result is built like a geocode result, so it lacks the name and the
                // other fields of a Places API details result. A fields parameter is never read,
                // so it cannot narrow or widen the answer.
                return Json.object("status", "OK", "result", place(place, language));
            }
        }
        return Json.object("status", "NOT_FOUND");
    }

    /**
     * By address: the closest matches (all that match equally well). By latlng: the nearest known
     * address within Places.NEAREST_LIMIT_KM, then its street, postcode and city.
     */
    private Map<String, Object> geocode(Map<String, String> query, String language) throws IOException {
        List<Place> found = new ArrayList<>();
        String address = query.get("address");
        String latLng = query.get("latlng");
        if (address != null && !address.trim().isEmpty()) {
            List<Place> matches = search(address, country(query));
            for (Place place : matches) {
                if (rank(place, address).equals(rank(matches.get(0), address)) && found.size() < MAX_PREDICTIONS) {
                    found.add(place);
                }
            }
        } else if (latLng != null && latLng.matches("\\s*-?[0-9.]+\\s*,\\s*-?[0-9.]+\\s*")) {
            String[] parts = latLng.split(",");
            Places.Address nearest = Places.nearest(Places.all(data), Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            if (nearest != null) {
                for (Place place : places(nearest.area.country.iso)) {
                    boolean sameStreet = place.street != null && place.street.equals(nearest.street) && place.city.equals(nearest.area.city);
                    if (place.kind == Kind.ADDRESS && place.id.equals(nearest.id)
                            || place.kind == Kind.ROUTE && sameStreet
                            || place.kind == Kind.POSTCODE && place.area.code.equals(nearest.area.code)
                            || place.kind == Kind.LOCALITY && place.city.equals(nearest.area.city)) {
                        found.add(place);
                    }
                }
                found.sort(Comparator.comparing((Place place) -> -place.kind.ordinal()));
            }
        } else {
            return Json.object("status", "INVALID_REQUEST", "results", new ArrayList<>());
        }
        List<Object> results = new ArrayList<>();
        for (Place place : found) {
            results.add(place(place, language));
        }
        return Json.object("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
    }

    /** The places that match text, closest first. */
    private List<Place> search(String text, String country) throws IOException {
        List<Place> matches = new ArrayList<>();
        for (Place place : places(country)) {
            if (rank(place, text) != null) {
                matches.add(place);
            }
        }
        matches.sort(Comparator.comparing((Place place) -> rank(place, text))
                .thenComparing(place -> place.mainText().toLowerCase(Locale.ROOT)));
        return matches;
    }

    /**
     * How closely text matches the place, lowest best: the number of its parts no word of text
     * starts, then its kind (general first); null when a word of text starts no word of the place.
     */
    private static Integer rank(Place place, String text) {
        List<List<String>> parts = place.parts();
        boolean[] matched = new boolean[parts.size()];
        for (String word : words(text)) {
            boolean found = false;
            for (int i = 0; i < parts.size(); i++) {
                for (String partWord : parts.get(i)) {
                    if (partWord.startsWith(word)) {
                        matched[i] = true;
                        found = true;
                    }
                }
            }
            if (!found) {
                return null;
            }
        }
        int unmatched = 0;
        for (boolean part : matched) {
            unmatched += part ? 0 : 1;
        }
        return unmatched * Kind.values().length + place.kind.ordinal();
    }

    /** Every place of the country (lower-case iso code), or of all countries when it is null. */
    private List<Place> places(String country) throws IOException {
        List<Place> places = new ArrayList<>();
        for (Places known : Places.all(data)) {
            if (country != null && !known.iso.equalsIgnoreCase(country)) {
                continue;
            }
            Map<String, List<Places.Postcode>> cities = new LinkedHashMap<>();
            for (Places.Postcode postcode : known.postcodes) {
                cities.computeIfAbsent(postcode.city, city -> new ArrayList<>()).add(postcode);
                places.add(new Place(Kind.POSTCODE, postcode.id, known, postcode, null, null, postcode.code,
                        postcode.latitude, postcode.longitude));
            }
            for (List<Places.Postcode> postcodes : cities.values()) {
                double latitude = 0;
                double longitude = 0;
                for (Places.Postcode postcode : postcodes) {
                    latitude += postcode.latitude;
                    longitude += postcode.longitude;
                }
                Places.Postcode first = postcodes.get(0);
                places.add(new Place(Kind.LOCALITY, slug(known.iso + "-city-" + first.city), known, first, null, null, null,
                        latitude / postcodes.size(), longitude / postcodes.size()));
            }
            Map<String, List<Places.Address>> streets = new LinkedHashMap<>();
            for (Places.Address address : known.addresses) {
                streets.computeIfAbsent(address.street + "\n" + address.area.city, street -> new ArrayList<>()).add(address);
                places.add(new Place(Kind.ADDRESS, address.id, known, address.area, address.street, address.number,
                        address.postcode, address.latitude, address.longitude));
            }
            for (List<Places.Address> addresses : streets.values()) {
                double latitude = 0;
                double longitude = 0;
                Places.Postcode area = addresses.get(0).area;
                for (Places.Address address : addresses) {
                    latitude += address.latitude;
                    longitude += address.longitude;
                    area = address.area == area ? area : null;
                }
                Places.Address first = addresses.get(0);
                // A street in one postcode area carries that postcode.
                places.add(new Place(Kind.ROUTE, slug(known.iso + "-route-" + first.street + "-" + first.area.city), known,
                        first.area, first.street, null, area == null ? null : area.code,
                        latitude / addresses.size(), longitude / addresses.size()));
            }
        }
        return places;
    }

    /**
     * {"description": "Utrechtsestraat 40, Amsterdam, Netherlands", "place_id": ..., "types": [...],
     * "structured_formatting": {"main_text": ..., "secondary_text": ...}, "terms": [{"offset": 0,
     * "value": "Utrechtsestraat"}, {"offset": 16, "value": "40"}, ...]}
     */
    private static Map<String, Object> prediction(Place place, String language) {
        // Only the country name follows the language parameter here; the street, postcode and city
        // come out exactly as the data files spell them, whereas the real API localizes names
        // where it can.
        String countryName = place.country.countryName(language);
        String secondary = place.kind == Kind.LOCALITY ? countryName : place.city + ", " + countryName;
        String description = place.mainText() + ", " + secondary;
        List<String> termValues = new ArrayList<>();
        if (place.street != null) {
            termValues.add(place.street);
            if (place.number != null) {
                termValues.add(place.number);
            }
        } else if (place.postcode != null) {
            termValues.add(place.postcode);
        }
        termValues.add(place.city);
        termValues.add(countryName);
        List<Object> terms = new ArrayList<>();
        int offset = 0;
        for (String value : termValues) {
            offset = description.indexOf(value, offset);
            terms.add(Json.object("offset", offset, "value", value));
            offset += value.length();
        }
        List<String> types = new ArrayList<>(place.kind.types);
        types.add("geocode");
        // Predictions carry no matched_substrings, which the Places API gives with each
        // autocomplete prediction, so a client that highlights the typed text gets nothing to use.
        return Json.object(
                "description", description,
                "place_id", place.id,
                "types", types,
                "structured_formatting", Json.object("main_text", place.mainText(), "secondary_text", secondary),
                "terms", terms);
    }

    /**
     * {"formatted_address": ..., "place_id": ..., "types": [...], "geometry": {"location": {"lat": ...,
     * "lng": ...}}, "address_components": [{"long_name": ..., "short_name": ..., "types": [...]}, ...]}
     */
    private static Map<String, Object> place(Place place, String language) {
        String countryName = place.country.countryName(language);
        List<Object> components = new ArrayList<>();
        if (place.number != null) {
            components.add(component(place.number, place.number, "street_number"));
        }
        if (place.street != null) {
            components.add(component(place.street, place.street, "route"));
        }
        components.add(component(place.city, place.city, "locality", "political"));
        if (place.area.municipality != null) {
            components.add(component(place.area.municipality, place.area.municipality, "administrative_area_level_2", "political"));
        }
        if (place.area.province != null) {
            components.add(component(place.area.province,
                    place.area.provinceCode != null ? place.area.provinceCode : place.area.province,
                    "administrative_area_level_1", "political"));
        }
        components.add(component(countryName, place.country.iso, "country", "political"));
        if (place.postcode != null) {
            components.add(component(place.postcode, place.postcode, "postal_code"));
        }
        String cityLine = place.postcode != null ? place.postcode + " " + place.city : place.city;
        String formatted;
        if (place.street != null) {
            formatted = place.mainText() + ", " + cityLine + ", " + countryName;
        } else {
            formatted = cityLine + ", " + countryName;
        }
        // Geometry holds only the location here, with no location_type and no viewport as the
        // Geocoding API gives with each result.
        return Json.object(
                "formatted_address", formatted,
                "place_id", place.id,
                "types", place.kind.types,
                "geometry", Json.object("location", Json.object("lat", place.latitude, "lng", place.longitude)),
                "address_components", components);
    }

    private static Map<String, Object> component(String longName, String shortName, String... types) {
        return Json.object("long_name", longName, "short_name", shortName, "types", Arrays.asList(types));
    }

    /** The country of components=country:xx, or null. */
    private static String country(Map<String, String> query) {
        String components = query.get("components");
        if (components != null) {
            for (String component : components.split("\\|")) {
                if (component.toLowerCase(Locale.ROOT).startsWith("country:")) {
                    return component.substring("country:".length()).trim();
                }
            }
        }
        return null;
    }

    /** The lower-case words of text, split at spaces, commas and hyphens. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[\\s,\\-]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** An id from names: lower-case ASCII letters and digits joined by hyphens. */
    private static String slug(String text) {
        String ascii = Normalizer.normalize(text.toLowerCase(Locale.ROOT).replace("ß", "ss"), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        return ascii.replaceAll("[^a-z0-9]+", "-");
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }
}
