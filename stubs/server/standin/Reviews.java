package standin;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CDN's restaurantreviews/{id}/{page} call: one page (10 reviews, newest first, pages counted
 * from 0) of a restaurant's reviews, &lt;rr&gt;&lt;rv&gt;&lt;nm&gt;name&lt;/nm&gt;&lt;dt&gt;2026-12-13&lt;/dt&gt;&lt;rt&gt;8&lt;/rt&gt;&lt;tx&gt;text&lt;/tx&gt;&lt;/rv&gt;...&lt;/rr&gt;.
 * The reviews follow from the restaurant's data: as many as its number of reviews, with ratings
 * around its rating (one higher, the same, one lower, the same, in turn: on average its rating),
 * dated from yesterday back to the day it was listed, evenly spread, names and texts taken in turn
 * from data/reviews.xml. A page past the last is empty. The answer is new each day: Last-Modified
 * is the start of the server's day (UTC), and 304 answers a client that has that day's page.
 */
final class Reviews {

    static final int PAGE_SIZE = 10;
    private static final int[] RATING_STEPS = {1, 0, -1, 0};

    private final Path data;
    private final Clock clock;

    Reviews(Path data, Clock clock) {
        this.data = data;
        this.clock = clock;
    }

    void handle(HttpExchange exchange, String restaurantId, int page) throws IOException {
        RestaurantData restaurant = null;
        for (RestaurantData known : RestaurantData.all(data)) {
            if (known.id.equals(restaurantId)) {
                restaurant = known;
            }
        }
        if (restaurant == null) {
            StandInServer.sendError(exchange, 404, "Restaurant " + restaurantId + " not found");
            return;
        }
        LocalDate today = LocalDate.now(clock.withZone(ZoneOffset.UTC));
        String lastModified = StandInServer.httpDate(Date.from(today.atStartOfDay(ZoneOffset.UTC).toInstant()));
        exchange.getResponseHeaders().set("Last-Modified", lastModified);
        if (lastModified.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }

        Element pool = Xml.load(data.resolve("reviews.xml"));
        List<String> names = Xml.texts(pool, "nm", "names");
        Map<Integer, List<String>> texts = new HashMap<>();
        for (Element text : Xml.children(Xml.child(pool, "texts"), "tx")) {
            texts.computeIfAbsent(Integer.parseInt(text.getAttribute("st")), stars -> new ArrayList<>()).add(text.getTextContent().trim());
        }
        LocalDate newest = today.minusDays(1);
        LocalDate oldest = restaurant.listedSince != null && restaurant.listedSince.isBefore(newest) ? restaurant.listedSince : newest;
        long days = ChronoUnit.DAYS.between(oldest, newest);

        Xml.Writer answer = new Xml.Writer().open("rr");
        for (int i = page * PAGE_SIZE; i < Math.min((page + 1) * PAGE_SIZE, restaurant.ratingCount); i++) {
            int rating = Math.max(0, Math.min(10, restaurant.rating + RATING_STEPS[i % RATING_STEPS.length]));
            List<String> ofRating = texts.get(rating / 2);
            answer.open("rv")
                    .element("nm", names.get(i % names.size()))
                    .element("dt", newest.minusDays(days * i / restaurant.ratingCount))
                    .element("rt", rating)
                    .element("tx", ofRating.get(i / RATING_STEPS.length % ofRating.size()))
                    .close();
        }
        StandInServer.send(exchange, 200, "text/xml; charset=utf-8", answer.close().toString());
    }
}
