/*
 * Stand-in for the company's back ends (CDN, XML web service, restaurant list, map web API),
 * for tests and the start command. JDK only; the data it answers from lies in ../data.
 * Every request is matched on its path; the host the app meant arrives in X-Original-Host.
 * The CDN files, the legal pages and the orders' food tracker pages (OrderDetails) are served
 * here; the restaurant reviews (Reviews), the XML web service (its methods registered in
 * WebService, the checkout's in Checkout, online payment and its payment page in Payments, the
 * accounts' in Accounts, which also answers the links of its mails, tipping the driver with the
 * CDN's tip payment methods and the tip payment page in Tipping) and the map web API (MapsApi)
 * compute their answers from the data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final Pattern COUNTRIES = Pattern.compile("/ws/[0-9.]+/getcountriesdata/([a-z]+)");
    private static final Pattern RESTAURANT = Pattern.compile("/ws/[0-9.]+/getrestaurantdata(checkout)?/([0-9A-Za-z]+)/([a-z]+)");
    private static final Pattern REVIEWS = Pattern.compile("/ws/[0-9.]+/restaurantreviews/([0-9A-Za-z]+)/([0-9]+)");
    private static final Pattern LEGAL = Pattern.compile("/legal/([a-z]{2})/(colophon|terms|privacy)");
    /** The legal pages the drawer opens at the sites' own addresses, their site in X-Original-Host. */
    private static final Pattern SITE_PAGE = Pattern.compile(
            "/(?:[a-z]{2}/)?(colofon|impressum|polityka-prywatnosci|terms-of-use|algemene-voorwaarden|agb|conditions-d-utilisation|dieu-khoan-su-dung|regulamin)");
    private static final Pattern SITE_HOST = Pattern.compile(".*shop-([a-z]+)\\..*");
    private static final Pattern FOOD_TRACKER = Pattern.compile("/foodtracker/([0-9]+)");
    private static final Pattern TIPPING_METHODS = Pattern.compile("/ws/[0-9.]+/tippingpaymentmethods/android/([0-9]+)");
    private static final Pattern ACCOUNT_LINK = Pattern.compile("/(verify|password)/([0-9a-f-]+)");

    private static final String SERVICE_PHONE = "/android/android.php";
    private static final String SERVICE_TABLET = "/androidtablet/at.php";
    private static final String MAPS_API = "/maps/api/";
    private static final String PAYMENT_PAGE = "/pay/";
    private static final String TIP_PAGE = "/tip/";

    private final HttpServer server;
    private final Path data;
    private final WebService webService;
    private final MapsApi mapsApi;
    private final Reviews reviews;

    public StandInServer(int port, Path data) throws IOException {
        this(port, data, Clock.systemUTC());
    }

    /**
     * A server whose clock (for opening times) is clock; the Date header of its answers keeps the
     * real time.
     */
    public StandInServer(int port, Path data, Clock clock) throws IOException {
        this.data = data;
        webService = new WebService(data, clock);
        mapsApi = new MapsApi(data);
        reviews = new Reviews(data, clock);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** The data folder beside this file, seen from the project's root. */
    public static Path defaultData() {
        return Paths.get("stubs", "server", "data");
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The orders placed with the web service so far, oldest first. */
    public List<Checkout.Order> orders() {
        return webService.checkout.orders();
    }

    /** The mails the web service would have sent so far (account verification, new password), oldest first. */
    public List<Accounts.Mail> mails() {
        return webService.accounts.mails();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the app's "telvinor.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher matcher;
            if (COUNTRIES.matcher(path).matches()) {
                sendFile(exchange, data.resolve("countries.xml"));
            } else if ((matcher = RESTAURANT.matcher(path)).matches()) {
                // Menu and checkout data come from one file: the checkout answer's reader skips
                // the menu elements.
                Path file = data.resolve("restaurants").resolve(matcher.group(2) + ".xml");
                if (Files.exists(file)) {
                    sendFile(exchange, file);
                } else {
                    sendError(exchange, 404, "Restaurant " + matcher.group(2) + " not found");
                }
            } else if ((matcher = REVIEWS.matcher(path)).matches()) {
                reviews.handle(exchange, matcher.group(1), Integer.parseInt(matcher.group(2)));
            } else if (path.equals(SERVICE_PHONE) || path.equals(SERVICE_TABLET)) {
                webService.handle(exchange, path.equals(SERVICE_TABLET));
            } else if ((matcher = LEGAL.matcher(path)).matches()) {
                // The legal pages named by getlegalurls: a page per country and kind.
                sendLegalPage(exchange, matcher.group(2), matcher.group(1));
            } else if ((matcher = SITE_PAGE.matcher(path)).matches()) {
                // The site's page of a country: its colophon (Poland's is its privacy page) or terms.
                String host = String.valueOf(exchange.getRequestHeaders().getFirst("X-Original-Host"));
                Matcher site = SITE_HOST.matcher(host);
                String page = matcher.group(1);
                String kind = page.equals("colofon") || page.equals("impressum") ? "colophon"
                        : page.equals("polityka-prywatnosci") ? "privacy" : "terms";
                sendLegalPage(exchange, kind, site.matches() ? site.group(1) : "intl");
            } else if ((matcher = FOOD_TRACKER.matcher(path)).matches()) {
                String page = webService.orderDetails.trackerPage(matcher.group(1));
                if (page == null) {
                    send(exchange, 404, "text/plain", "no order " + matcher.group(1));
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", page);
                }
            } else if ((matcher = TIPPING_METHODS.matcher(path)).matches()) {
                send(exchange, 200, "text/xml; charset=utf-8", webService.tipping.paymentMethods(matcher.group(1)));
            } else if (path.startsWith(TIP_PAGE)) {
                webService.tipping.handle(exchange, path);
            } else if (path.startsWith(PAYMENT_PAGE)) {
                webService.payments.handle(exchange, path);
            } else if ((matcher = ACCOUNT_LINK.matcher(path)).matches()) {
                webService.accounts.handle(exchange, matcher.group(1), matcher.group(2));
            } else if (path.startsWith(MAPS_API)) {
                mapsApi.handle(exchange, path.substring(MAPS_API.length()));
            } else {
                send(exchange, 404, "text/plain", "no such call: " + path);
            }
        } catch (RuntimeException | IOException e) {
            // A data file that cannot be read or a fault of the stand-in itself.
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** A small legal page of a country: its kind and the country. */
    private static void sendLegalPage(HttpExchange exchange, String kind, String country) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + kind + "</h1><p>"
                + country.toUpperCase(Locale.ROOT) + "</p></body></html>");
    }

    /** Sends a data file with its Last-Modified date, or 304 when the client has that version. */
    private void sendFile(HttpExchange exchange, Path file) throws IOException {
        String lastModified = httpDate(new Date(Files.getLastModifiedTime(file).toMillis() / 1000 * 1000));
        exchange.getResponseHeaders().set("Last-Modified", lastModified);
        if (lastModified.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        send(exchange, 200, "text/xml; charset=utf-8", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** An error answer of the web services: a 200 whose body is the error. */
    static void sendError(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, 200, "text/xml; charset=utf-8", "<er><ec>" + code + "</ec><et>" + Xml.escape(text) + "</et></er>");
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static String httpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * Runs the server on 127.0.0.1 at the given port (default 8099) until the process ends. The
     * system property standin.clock (e.g. 2026-12-14T15:00:00+01:00) stops its clock at that time.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        Path data = args.length > 1 ? Paths.get(args[1]) : defaultData();
        String time = System.getProperty("standin.clock");
        Clock clock = time == null ? Clock.systemUTC() : Clock.fixed(OffsetDateTime.parse(time).toInstant(), ZoneOffset.UTC);
        StandInServer server = new StandInServer(port, data, clock).start();
        System.out.println("Stand-in server at " + server.url());
    }
}
