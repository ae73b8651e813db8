/*
 * Queries the Google Places autocomplete and details web services on background threads and hands
 * the parsed results back to the activity on its UI thread. placeRequest and singlePlaceRequest
 * build the same autocomplete URL from the dataset's country, language and optional geo location,
 * read the whole response into a string, and turn predictions into NominatimResult objects through
 * parsePredictions. placeRequest feeds those predictions to the header's suggestion list, while
 * singlePlaceRequest passes only the first one on to placeDetailRequest. placeDetailRequest
 * fetches details by place id, fills address and coordinates through parseReference, writes them
 * into the shared dataset and then starts a postcode or location search.
 */
package com.telvinor.android;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.data.NominatimResult;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AutoCompleteHelper implementation in which each request method starts a new Thread per call; no
 * request tracks or cancels an earlier one, and every UI callback checks that the activity is not
 * finishing and that getHeader() (and in some callbacks getContent()) is still added.
 */
public class GooglePlaceHelper extends AutoCompleteHelper {

    /**
     * Base path of the Places web service; the request kind (autocomplete/json or details/json) is
     * appended directly after it, followed by the query string.
     */
    private static final String 	nominatimURL = 	        "https://maps.googleapis.com/maps/api/place/";
    public static final String      AUTO_COMPLETE_GOOGLE =  "google";
    /**
     * Response field holding the service status; only OK leads to parsing, and OVER_QUERY_LIMIT
     * gets separate handling, but only in placeRequest.
     */
    private static final String     JSON_STATUS =           "status";
    private static final String     JSON_OK =               "OK";
    private static final String     JSON_OVER_LIMIT =       "OVER_QUERY_LIMIT";
    private static final String     JSON_PLACE_REQUEST =    "autocomplete/json";
    private static final String     JSON_DETAIL_REQUEST =   "details/json";
    private static final String     JSON_GEOMETRY =         "geometry";
    private static final String     JSON_LOCATION =         "location";
    private static final String     JSON_LAT =              "lat";
    private static final String     JSON_LNG =              "lng";
    /**
     * Key of the array of autocomplete matches that parsePredictions reads.
     */
    private static final String     JSON_RESULTS =          "predictions";
    /**
     * Key of the single place object in a details response, which is handed to parseReference.
     */
    private static final String     JSON_RESULT =           "result";
    private static final String     JSON_VALUE =            "value";
    private static final String     JSON_TERMS =            "terms";
    /**
     * Address component keys: each component carries a long_name and a types array, and
     * parseReference maps the route, postal_code, locality and street_number types to street,
     * postcode, city and house number.
     */
    private static final String     JSON_ADDRESS_COMPONENTS =       "address_components";
    private static final String     JSON_ADDRESS_COMPONENT_NAME =   "long_name";
    private static final String     JSON_LOCALITY =         "locality";
    private static final String     JSON_STREETNUMBER =     "street_number";
    private static final String     JSON_POSTALCODE =       "postal_code";
    private static final String     JSON_ROUTE =            "route";
    private static final String     JSON_TYPES =            "types";
    /**
     * A prediction's place_id; it is stored as the result's reference and later sent back as the
     * placeid parameter of the details request.
     */
    private static final String     JSON_REFERENCE =        "place_id";
    /**
     * Search radius sent as the radius parameter with every autocomplete request, whether or not a
     * location bias is added.
     */
    private static final String     DISTANCE =              "10000";
    
    
    
    /**
     * Keeps the activity and its dataset; the dataset is read for country, language and location
     * when requests are built, and is written with the chosen address in placeDetailRequest.
     */
    public GooglePlaceHelper(TakeawayActivity activity) {
        this.activity = activity;
        this.dataset = activity.getDataset();
    }

    /**
     * Returns the API key from the settings when it is non-null and non-empty; otherwise it falls
     * back to the default key string resource.
     */
    private String getKey() {
        if(this.getSetting().getApiKey() != null && this.getSetting().getApiKey().length() > 0) {
            return this.getSetting().getApiKey();
        }
        return this.activity.getString(R.string.google_places_default_key);
    }

    /**
     * Fetches autocomplete suggestions for the typed text and, on success, adds them to the
     * header's result list. The thread does nothing when no current country is set, because the
     * country filter needs it; the call returns at once.
     */
    @Override
    public void placeRequest(final String enteredText) {
        Thread t = new Thread() {
            @Override
            public void run() {
                if(dataset.getCurrentCountry() != null) {
                    HttpsURLConnection conn = null;
                    // Stays empty if the connection or read fails, and an empty string is not a
                    // valid JSON object, so parsing then ends in the caught JSONException.
                    StringBuilder jsonResults = new StringBuilder();
                    try {
                        StringBuilder sb = new StringBuilder(nominatimURL + JSON_PLACE_REQUEST);
                        // The query string starts with the key, and every later parameter is
                        // appended with &.
                        sb.append("?key=" + getKey());
                        sb.append("&components=country:" + dataset.getCurrentCountry().getCountryLocal());
                        // The typed text is the only value that gets URL-encoded; for example
                        // 'Main St 1' is sent as Main+St+1.
                        sb.append("&input=" + URLEncoder.encode(enteredText, "utf8"));

                        // A location bias is added only when a geo location is known, written as
                        // lat,lng in Double.toString form, for example 52.37,4.89.
                        if(dataset.getCurrentGeoLocation() != null) {
                            sb.append("&location=" + Double.toString(dataset.getCurrentGeoLocation().getLatitude()) + "," +
                            Double.toString(dataset.getCurrentGeoLocation().getLongitude()));
                        }
                        sb.append("&radius=" + DISTANCE);
                        sb.append("&language=" + dataset.getCurrentLanguage().getLanguageCode());
                        // Asks the service for geocode-type predictions only.
                        sb.append("&types=geocode");

                        String urlString = sb.toString();
                        URL url = new URL(urlString);
                        // The connection is wrapped by the monitoring instrumentation before use;
                        // the cast relies on the https URL producing an HttpsURLConnection.
                        conn = (HttpsURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                        InputStreamReader in = new InputStreamReader(conn.getInputStream());

                        // Reads the body in chunks of up to 1024 chars until read returns -1 at
                        // the end of the stream.
                        int read = 0;
                        char[] buff = new char[1024];
                        while ((read = in.read(buff)) != -1) {
                            jsonResults.append(buff, 0, read);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Disconnect runs after success or failure alike; conn is still null only
                        // if opening the connection itself threw.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    // Parsing runs even after a network error, using whatever text was read before
                    // it.
                    try {
                        JSONObject jsonObj = JSONObjectInstrumentation.init(jsonResults.toString());

                        if(jsonObj != null && jsonObj.has(JSON_STATUS)) {
                            if(jsonObj.getString(JSON_STATUS).equals(JSON_OK)) {

                                // getJSONArray throws if an OK response lacks predictions, which
                                // ends in the catch below.
                                final ArrayList<NominatimResult> predictions = parsePredictions(jsonObj.getJSONArray(JSON_RESULTS));
                                // An empty list, which parsePredictions returns when no prediction
                                // had more than two terms, leaves the suggestions untouched.
                                if (predictions != null && !predictions.isEmpty()) {

                                    if (activity != null) {
                                        // UI work is posted to the main thread, and the activity
                                        // checks are repeated inside because the activity can
                                        // finish between posting and running.
                                        activity.runOnUiThread(new Runnable(){
                                            @Override
                                            public void run() {
                                                if (activity != null && !activity.isFinishing() && activity.getHeader().isAdded()) {
                                                    // Hands the header the parsed predictions together
                                                    // with the original text that produced them.
                                                    activity.getHeader().addNominatimResults(predictions, enteredText);
                                                }
                                            }
                                        });
                                    }
                                }

                            } else if(jsonObj.getString(JSON_STATUS).equals(JSON_OVER_LIMIT)) {
                                // On OVER_QUERY_LIMIT a single entry of type message with an empty
                                // address is shown instead of suggestions; any status other than
                                // OK or OVER_QUERY_LIMIT changes nothing.
                                if(activity != null) {
                                    activity.runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            if(activity != null && !activity.isFinishing() && activity.getHeader().isAdded()) {
                                                NominatimResult noResultsMessage = new NominatimResult();
                                                noResultsMessage.setFormattedAddress("");
                                                noResultsMessage.setType("message");
                                                ArrayList<NominatimResult> messages = new ArrayList<NominatimResult>();
                                                messages.add(noResultsMessage);
                                                activity.getHeader().addNominatimResults(messages, enteredText);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }};
        // start, not run, so the network call stays off the calling thread.
        t.start();
    }


    /**
     * Looks up full details for a chosen prediction by its place id, copies the address into the
     * dataset and then starts a search; a null prediction makes the thread do nothing. When the
     * status is missing or not OK, the address fields are cleared and the prediction's formatted
     * address is searched as a postcode instead.
     */
    @Override
    public void placeDetailRequest(final NominatimResult nominatim) {
        Thread t = new Thread() {
            @Override
            public void run() {
                if(nominatim != null) {
                    HttpsURLConnection conn = null;
                    StringBuilder jsonResults = new StringBuilder();
                    try {
                        String apiKey = "?key=" + getKey();
                        String language = "&language=" + dataset.getCurrentLanguage().getLanguageCode();
                        // The reference holds the place_id stored by parsePredictions.
                        String placeId = "&placeid=" + nominatim.getReference();
                        String requestString = nominatimURL + JSON_DETAIL_REQUEST + apiKey + language + placeId;

                        URL url = new URL(requestString);

                        conn = (HttpsURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                        InputStreamReader in = new InputStreamReader(conn.getInputStream());

                        int read = 0;
                        char[] buff = new char[1024];
                        while ((read = in.read(buff)) != -1) {
                            jsonResults.append(buff, 0, read);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    try {
                        // Empty text from a failed read makes this throw; the empty catch at the
                        // end then swallows the JSONException, so no UI update follows.
                        JSONObject jsonObj = JSONObjectInstrumentation.init(jsonResults.toString());

                        if(jsonObj != null && jsonObj.has(JSON_STATUS) && jsonObj.getString(JSON_STATUS).equals(JSON_OK)) {
                            if(jsonObj.has(JSON_RESULT)) {

                                // Fills the passed object in place; fields with no matching
                                // component keep what parsePredictions set, such as the name and
                                // the formatted address built from the autocomplete terms.
                                parseReference(nominatim, jsonObj.getJSONObject(JSON_RESULT));

                                if(activity != null) {
                                    activity.runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            // This update touches both header and content, so both
                                            // must still be added.
                                            if(activity != null && !activity.isFinishing() && activity.getHeader().isAdded() && activity.getContent().isAdded()) {
                                                // The parsed address goes into the shared dataset
                                                // before either search starts.
                                                dataset.setCurrentFormattedAddress(nominatim.getFormattedAddress());
                                                dataset.setCurrentStreet(nominatim.getStreet());
                                                dataset.setCurrentCity(nominatim.getCity());
                                                dataset.setCurrentHouseNumber(nominatim.getHousenumber());

                                                // With a non-empty postal code, the coordinates are
                                                // stored as the selected point and a search by that
                                                // postcode follows.
                                                if (nominatim.getPostalcode() != null && nominatim.getPostalcode().length() > 0) {
                                                    dataset.setSelectedLatitude(nominatim.getLatitude());
                                                    dataset.setSelectedLongitude(nominatim.getLongitude());

                                                    activity.searchForPostcode(nominatim.getPostalcode(), false, "");
                                                } else {
                                                    // Without a postal code, the name is trimmed and
                                                    // upper-cased with the English locale before
                                                    // matching; for example ' 1234 ab ' becomes '1234
                                                    // AB'.
                                                    String searchText = nominatim.getName();
                                                    searchText = searchText.trim();
                                                    searchText = searchText.toUpperCase(Locale.ENGLISH);

                                                    Pattern pattern = Pattern.compile(dataset.getCurrentCountry().getPregMatch1());
                                                    Matcher matcher = pattern.matcher(searchText);
                                                    // matches() requires the whole transformed name to
                                                    // fit the country's first pattern; on a match the
                                                    // selected point is set and the untransformed name
                                                    // is what gets passed to searchForPostcode.
                                                    if (matcher.matches()) {
                                                        dataset.setSelectedLatitude(nominatim.getLatitude());
                                                        dataset.setSelectedLongitude(nominatim.getLongitude());

                                                        activity.searchForPostcode(nominatim.getName(), false, "");
                                                    } else {
                                                        // A name that is not postcode-like leads to a search
                                                        // by coordinates, and the selected latitude and
                                                        // longitude are left as they were.
                                                        activity.updateWithLocation(nominatim.getLatitude(), nominatim.getLongitude(), true, "");
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // Missing or non-OK status: the address fields are nulled, the
                            // selected point is reset to 0,0, and the prediction's autocomplete
                            // formatted address is searched as a postcode.
                            if(activity != null) {
                                activity.runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        if(activity != null && !activity.isFinishing() && activity.getHeader().isAdded() && activity.getContent().isAdded()) {
                                            dataset.setCurrentFormattedAddress(null);
                                            dataset.setCurrentStreet(null);
                                            dataset.setCurrentCity(null);
                                            dataset.setSelectedLatitude(0);
                                            dataset.setSelectedLongitude(0);
                                            dataset.setCurrentHouseNumber(null);
                                            activity.searchForPostcode(nominatim.getFormattedAddress(), false, "");
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {}
                }
            }};
        t.start();
    }

    /**
     * Resolves typed text straight to one place. It runs the same autocomplete query as
     * placeRequest, then hands the first prediction to placeDetailRequest, which starts a thread
     * of its own. If the response is not OK, has no usable prediction or cannot be parsed, the
     * address fields are cleared and the typed text itself is searched as a postcode. Nothing
     * happens without a current country.
     */
    @Override
    public void singlePlaceRequest(final String enteredText) {
        Thread t = new Thread() {
            @Override
            public void run() {
                if(dataset.getCurrentCountry() != null) {
                    HttpsURLConnection conn = null;
                    StringBuilder jsonResults = new StringBuilder();
                    try {
                        // Builds the same autocomplete URL as placeRequest, parameter for
                        // parameter.
                        StringBuilder sb = new StringBuilder(nominatimURL + JSON_PLACE_REQUEST);
                        sb.append("?key=" + getKey());
                        sb.append("&components=country:" + dataset.getCurrentCountry().getCountryLocal());
                        sb.append("&input=" + URLEncoder.encode(enteredText, "utf8"));

                        if(dataset.getCurrentGeoLocation() != null) {
                            sb.append("&location=" + Double.toString(dataset.getCurrentGeoLocation().getLatitude()) + "," +
                            Double.toString(dataset.getCurrentGeoLocation().getLongitude()));
                        }
                        sb.append("&radius=" + DISTANCE);
                        sb.append("&language=" + dataset.getCurrentLanguage().getLanguageCode());
                        sb.append("&types=geocode");

                        String urlString = sb.toString();
                        URL url = new URL(urlString);
                        conn = (HttpsURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                        InputStreamReader in = new InputStreamReader(conn.getInputStream());

                        int read = 0;
                        char[] buff = new char[1024];
                        while ((read = in.read(buff)) != -1) {
                            jsonResults.append(buff, 0, read);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    try {
                        JSONObject jsonObj = JSONObjectInstrumentation.init(jsonResults.toString());

                        // Here OVER_QUERY_LIMIT gets no message entry; every status other than OK
                        // takes the fallback search in the else branch.
                        if(jsonObj != null && jsonObj.has(JSON_STATUS) && jsonObj.getString(JSON_STATUS).equals(JSON_OK)) {
                            final ArrayList<NominatimResult> predictions = parsePredictions(jsonObj.getJSONArray(JSON_RESULTS));
                            if (predictions != null && !predictions.isEmpty()) {
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            if(activity != null && !activity.isFinishing() && activity.getHeader().isAdded() && activity.getContent().isAdded()) {
                                                // Only the first prediction is used; for three
                                                // predictions, entries 1 and 2 are dropped.
                                                placeDetailRequest(predictions.get(0));
                                            }
                                        }
                                    });
                                }
                            } else {
                                // OK but no prediction with more than two terms: the typed text is
                                // searched as a postcode instead.
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            if(activity != null && !activity.isFinishing() && activity.getHeader().isAdded() && activity.getContent().isAdded()) {
                                                dataset.setCurrentFormattedAddress(null);
                                                dataset.setCurrentStreet(null);
                                                dataset.setCurrentCity(null);
                                                dataset.setSelectedLatitude(0);
                                                dataset.setSelectedLongitude(0);
                                                dataset.setCurrentHouseNumber(null);
                                                activity.searchForPostcode(enteredText, false, "");
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            if(activity != null) {
                                activity.runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        if(activity != null && !activity.isFinishing() && activity.getHeader().isAdded() && activity.getContent().isAdded()) {
                                            dataset.setCurrentFormattedAddress(null);
                                            dataset.setCurrentStreet(null);
                                            dataset.setCurrentCity(null);
                                            dataset.setSelectedLatitude(0);
                                            dataset.setSelectedLongitude(0);
                                            dataset.setCurrentHouseNumber(null);
                                            activity.searchForPostcode(enteredText, false, "");
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures, including those from the empty text left by a network
                        // error, end in the same fallback search as a non-OK status.
                        e.printStackTrace();
                        if(activity != null) {
                            activity.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    if(activity != null && !activity.isFinishing() && activity.getHeader().isAdded() && activity.getContent().isAdded()) {
                                        dataset.setCurrentFormattedAddress(null);
                                        dataset.setCurrentStreet(null);
                                        dataset.setCurrentCity(null);
                                        dataset.setSelectedLatitude(0);
                                        dataset.setSelectedLongitude(0);
                                        dataset.setCurrentHouseNumber(null);
                                        activity.searchForPostcode(enteredText, false, "");
                                    }
                                }
                            });
                        }
                    }
                }
            }};
        t.start();
    }

    /**
     * Turns each autocomplete prediction into a NominatimResult of type googleplace, taking the
     * first term as its name and joining all terms except the last into its formatted address.
     * Only predictions with more than two terms are kept; for example the terms [Main St,
     * Springfield, USA] give the name 'Main St' and the address 'Main St, Springfield', while a
     * two-term prediction is dropped. A prediction without place_id keeps no reference.
     */
    private ArrayList<NominatimResult> parsePredictions(JSONArray predictions) throws JSONException {
        ArrayList<NominatimResult> results = new ArrayList<NominatimResult>();

        for (int i = 0; i < predictions.length(); i++) {
            JSONObject prediction = predictions.getJSONObject(i);
            NominatimResult nominatim = new NominatimResult();

            if(prediction.has(JSON_REFERENCE)) {
                nominatim.setReference(prediction.getString(JSON_REFERENCE));
            }

            nominatim.setType("googleplace");
            String formattedAddress = "";

            if (prediction.has(JSON_TERMS)) {
                JSONArray addressSections = prediction.getJSONArray(JSON_TERMS);

                if (addressSections.length() > 0) {
                    // The cast relies on every term being a JSON object.
                    JSONObject addressName = (JSONObject) addressSections.get(0);
                    if(addressName.has(JSON_VALUE)) {
                        nominatim.setName(addressName.getString(JSON_VALUE));
                    }

                    // Predictions with two or fewer terms are never added to the list, even though
                    // their name is already set.
                    if(addressSections.length() > 2) {
                        // The bound length-1 leaves the last term out of the address; with three
                        // terms only indexes 0 and 1 are joined.
                        for(int j = 0; j < addressSections.length()-1; j++) {
                            JSONObject addressSection = (JSONObject) addressSections.get(j);

                            if(addressSection.has(JSON_VALUE)) {
                                // A term without a value adds neither text nor separator.
                                formattedAddress += addressSection.getString(JSON_VALUE);
                                // A comma follows each joined value except the one at index
                                // length-2, the last term joined.
                                if(j < addressSections.length()-2) {
                                    formattedAddress += ", ";
                                }
                            }
                        }

                        nominatim.setFormattedAddress(formattedAddress);
                        results.add(nominatim);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Fills street, postal code, city and house number from the details address components, then
     * latitude and longitude from geometry.location; absent keys leave the existing fields as they
     * are. For each component only the first of its types that matches one of the four known types
     * is applied, so a component typed [postal_code, route] sets only the postcode. A later
     * component of the same type overwrites an earlier one.
     */
    private void parseReference(NominatimResult nominatim, JSONObject nominatimJSON) throws JSONException {

        if(nominatimJSON.has(JSON_ADDRESS_COMPONENTS)) {
            JSONArray addressComponents = nominatimJSON.getJSONArray(JSON_ADDRESS_COMPONENTS);

            for(int i = 0; i < addressComponents.length(); i++) {
                JSONObject addressComponent = addressComponents.getJSONObject(i);
                // A component without long_name sets its matching field to the empty string.
                String name = "";
                if(addressComponent.has(JSON_ADDRESS_COMPONENT_NAME)) {
                    name = addressComponent.getString(JSON_ADDRESS_COMPONENT_NAME);
                }

                if(addressComponent.has(JSON_TYPES)) {
                    JSONArray types = addressComponent.getJSONArray(JSON_TYPES);
                    for(int j = 0; j < types.length(); j++) {
                        String type = types.getString(j);
                        if(type.equals(JSON_ROUTE)) {
                            nominatim.setStreet(name);
                            break;
                        } else if(type.equals(JSON_POSTALCODE)) {
                            nominatim.setPostalcode(name);
                            break;
                        } else if(type.equals(JSON_LOCALITY)) {
                            nominatim.setCity(name);
                            break;
                        } else if(type.equals(JSON_STREETNUMBER)) {
                            nominatim.setHousenumber(name);
                            break;
                        }
                    }
                }
            }

            // The formatted address is rebuilt only when a non-empty street was found: 'Main St',
            // plus ', Springfield' when a city exists; otherwise the autocomplete formatted
            // address stays.
            if(nominatim.getStreet() != null && nominatim.getStreet().length() > 0) {
                String formattedAddress = nominatim.getStreet();

                if(nominatim.getCity() != null && nominatim.getCity().length() > 0) {
                    formattedAddress += ", " + nominatim.getCity();
                }
                nominatim.setFormattedAddress(formattedAddress);
            }
        }

        // Coordinates stay unchanged when geometry or location is missing, and lat and lng are
        // each read only when present.
        if(nominatimJSON.has(JSON_GEOMETRY)) {
            JSONObject geometry = nominatimJSON.getJSONObject(JSON_GEOMETRY);

            if(geometry.has(JSON_LOCATION)) {
                JSONObject location = geometry.getJSONObject(JSON_LOCATION);

                if(location.has(JSON_LAT)) {
                    nominatim.setLatitude(location.getDouble(JSON_LAT));
                }
                if(location.has(JSON_LNG)) {
                    nominatim.setLongitude(location.getDouble(JSON_LNG));
                }
            }
        }
    }
}
