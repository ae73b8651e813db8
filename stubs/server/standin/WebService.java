package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The XML web service: form POSTs to /android/android.php (phone) and /androidtablet/at.php
 * (tablet) of &lt;iso&gt;.mealservice.example, the country arriving in X-Original-Host. var1 names
 * the method, var2... its values; var0 signs the call: the lower-case hex md5 of var1...varN joined
 * and the app's credential for the path. Each method answers XML; a failed call answers
 * &lt;er&gt;&lt;ec&gt;code&lt;/ec&gt;&lt;et&gt;text&lt;/et&gt;&lt;/er&gt;. Methods are registered in the constructor.
 */
final class WebService {

    /** The credentials the app ends every signed value list with (RequestHelper, XMLRequestHelper). */
    static final String CREDENTIAL_PHONE = "PHONE_CREDENTIAL_PLACEHOLDER";
    static final String CREDENTIAL_TABLET = "TABLET_CREDENTIAL_PLACEHOLDER";

    static final int UNKNOWN_METHOD = 101;
    static final int BAD_SIGNATURE = 102;
    static final int UNKNOWN_COUNTRY = 103;
    static final int INVALID_VALUE = 104;
    static final int NOTHING_FOUND = 105;

    private static final String HOST_SUFFIX = ".mealservice.example";

    /** One method of the service: the answer to a call, or a Failure. */
    interface Method {
        String answer(Call call) throws IOException, Failure;
    }

    /** A call the service refuses; answered as &lt;er&gt;. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** One call: its form values, the country it was sent to and the stand-in's own address. */
    final class Call {
        private final Map<String, String> form;
        private final String host;
        private final String serverUrl;

        Call(Map<String, String> form, String host, String serverUrl) {
            this.form = form;
            this.host = host;
            this.serverUrl = serverUrl;
        }

        /** The address the call reached the stand-in at, e.g. http://127.0.0.1:8099. */
        String serverUrl() {
            return serverUrl;
        }

        /** var&lt;index&gt;; "" when absent. */
        String value(int index) {
            return form.getOrDefault("var" + index, "");
        }

        /** var&lt;index&gt; as a number; null when empty. */
        Double number(int index) throws Failure {
            String value = value(index).trim();
            if (value.isEmpty()) {
                return null;
            }
            try {
                return Double.valueOf(value);
            } catch (NumberFormatException e) {
                throw new Failure(INVALID_VALUE, "var" + index + " is no number: " + value);
            }
        }

        /** Refuses the call when var&lt;user&gt; names an account its var&lt;credentials&gt; do not log in to. */
        void checkLogin(int user, int credentials) throws Failure {
            accounts.checkLogin(this, user, credentials);
        }

        /** The app's language (iso code, e.g. "nl"). */
        String language() {
            return form.getOrDefault("language", "en").toLowerCase(Locale.ROOT);
        }

        /** The upper-case iso code of the country the call went to. */
        String countryIso() throws Failure {
            String name = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            if (!name.endsWith(HOST_SUFFIX) || name.length() == HOST_SUFFIX.length()) {
                throw new Failure(UNKNOWN_COUNTRY, "No country service at host '" + (host == null ? "" : host) + "'");
            }
            return name.substring(0, name.length() - HOST_SUFFIX.length()).toUpperCase(Locale.ROOT);
        }

        /** The places of the country the call went to. */
        Places places() throws Failure, IOException {
            String iso = countryIso();
            Places places = Places.load(data, iso);
            if (places == null) {
                throw new Failure(UNKNOWN_COUNTRY, "Country " + iso + " is not served");
            }
            return places;
        }
    }

    private final Path data;
    private final Map<String, Method> methods = new HashMap<>();
    final Checkout checkout;
    final OrderDetails orderDetails;
    final Payments payments;
    final Accounts accounts;
    final Tipping tipping;

    WebService(Path data, Clock clock) {
        this.data = data;
        checkout = new Checkout(data, clock);
        accounts = new Accounts(checkout);
        orderDetails = new OrderDetails(data, clock, checkout, accounts);
        payments = new Payments(checkout, clock);
        methods.put("getrestaurants", new RestaurantSearch(data, clock)::answer);
        methods.put("getdatafromgeolocation", this::placeAtPosition);
        methods.put("checkvoucher", checkout::checkVoucher);
        methods.put("placeorder", checkout::placeOrder);
        methods.put("reserveorder", payments::reserveOrder);
        Payments.STATUS_CALLS.values().forEach(name -> methods.put(name, payments::status));
        methods.put("recurringpayments", payments::recurringPayments);
        methods.put("getnewsletterstatus", checkout::newsletterStatus);
        methods.put("getidealbanks", checkout::idealBanks);
        methods.put("getlegalurls", checkout::legalUrls);
        methods.put("getorderdetails", orderDetails::answer);
        tipping = new Tipping(data, clock, orderDetails);
        methods.put("tippingplacepayment", tipping::placePayment);
        methods.put("tippingpaymentstatus", tipping::status);
        methods.put("getorderhistory", orderDetails::history);
        methods.put("createaccount", accounts::create);
        methods.put("userauth", accounts::login);
        methods.put("importoldorders", accounts::importOrders);
        methods.put("resetpassword", accounts::resetPassword);
        methods.put("resendverificationemail", accounts::resendVerification);
        methods.put("getloyaltypoints", accounts::loyaltyPoints);
    }

    void handle(HttpExchange exchange, boolean tablet) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, "text/plain", "the web service takes form POSTs");
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, read);
            }
        }
        Call call = new Call(form(new String(body.toByteArray(), StandardCharsets.UTF_8)), exchange.getRequestHeaders().getFirst("X-Original-Host"),
                "http://" + exchange.getRequestHeaders().getFirst("Host"));
        try {
            if (!signature(call, tablet ? CREDENTIAL_TABLET : CREDENTIAL_PHONE).equalsIgnoreCase(call.value(0))) {
                throw new Failure(BAD_SIGNATURE, "Signature does not match");
            }
            Method method = methods.get(call.value(1));
            if (method == null) {
                throw new Failure(UNKNOWN_METHOD, "Unknown method '" + call.value(1) + "'");
            }
            StandInServer.send(exchange, 200, "text/xml; charset=utf-8", method.answer(call));
        } catch (Failure failure) {
            StandInServer.sendError(exchange, failure.code, failure.getMessage());
        }
    }

    /**
     * getdatafromgeolocation: var2 latitude, var3 longitude (var4 the country's internal code). The
     * nearest known address in any country:
     * &lt;ld&gt;&lt;tn&gt;city&lt;/tn&gt;&lt;pr&gt;province&lt;/pr&gt;&lt;cy&gt;iso&lt;/cy&gt;&lt;pc&gt;postcode&lt;/pc&gt;&lt;/ld&gt;.
     */
    private String placeAtPosition(Call call) throws IOException, Failure {
        Double latitude = call.number(2);
        Double longitude = call.number(3);
        if (latitude == null || longitude == null) {
            throw new Failure(INVALID_VALUE, "No position");
        }
        Places.Address address = Places.nearest(Places.all(data), latitude, longitude);
        if (address == null) {
            throw new Failure(NOTHING_FOUND, "No address known near " + latitude + "," + longitude);
        }
        return new Xml.Writer().open("ld")
                .element("tn", address.area.city)
                .element("pr", address.area.province)
                .element("cy", address.area.country.iso)
                .element("pc", address.postcode)
                .close().toString();
    }

    /** md5 of var1...varN (up to the first missing one) joined with the credential. */
    private static String signature(Call call, String credential) {
        StringBuilder signed = new StringBuilder();
        for (int index = 1; call.form.containsKey("var" + index); index++) {
            signed.append(call.value(index));
        }
        signed.append(credential);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An application/x-www-form-urlencoded body; a repeated name keeps its last value. */
    static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }
}
