package standin;

import org.w3c.dom.Element;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * getrestaurants: var2 the postcode or a delivery area id ("" to search by position), var3 and var4
 * the latitude and longitude ("" when unknown), var5 a delivery area id or "", var6 and var7 the
 * street and house number of an exact address or "".
 * <p>
 * The place searched: the delivery area (a sub area of a postcode) given by id; else the postcode;
 * else the position: the sub area whose outline holds it, or the postcode of the nearest known
 * address. A postcode split into sub areas needs one of them: given by id, or found from an exact
 * address (var6/var7, or a full postcode that a known address has); otherwise the answer lists the
 * sub areas to choose from (&lt;sa&gt;) and no restaurants.
 * <p>
 * The restaurants: those of the country whose delivery area groups hold the place, the first
 * holding group giving minimum order and delivery costs. A postcode area holds the postcodes that
 * start with it; a platform polygon holds the sub area of its id (or, when no sub area is known,
 * the position); a polygon drawn by the restaurant holds the position. Open, pre-order (the time
 * a closed mode opens later today) and closed come from the opening windows and the server clock
 * in the country's zone; distances run from the position, else the sub area's or postcode's
 * centre. A notice of the postcode (&lt;em&gt;) comes first. Answer:
 * &lt;rl&gt;&lt;em/&gt;&lt;sl&gt;&lt;pc/&gt;&lt;tn/&gt;&lt;/sl&gt;&lt;bm&gt;&lt;dl/&gt;&lt;pu/&gt;&lt;/bm&gt;&lt;sa&gt;&lt;a&gt;&lt;id/&gt;&lt;nm/&gt;&lt;/a&gt;&lt;/sa&gt;&lt;rs&gt;&lt;r/&gt;...&lt;/rs&gt;&lt;/rl&gt;
 * with each &lt;r&gt; as the app's RestaurantListItemLegacy reads it.
 */
final class RestaurantSearch {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ROOT);

    private final Path data;
    private final Clock clock;

    RestaurantSearch(Path data, Clock clock) {
        this.data = data;
        this.clock = clock;
    }

    /** One restaurant that delivers to the place searched. */
    private static final class Item {
        final RestaurantData restaurant;
        final RestaurantData.AreaGroup group;
        final boolean byPolygon;
        final RestaurantData.Opening delivery;
        final RestaurantData.Opening pickup;
        final Double distance;
        final Map<String, Double> sortingValues = new LinkedHashMap<>();

        Item(RestaurantData restaurant, RestaurantData.AreaGroup group, boolean byPolygon, LocalDateTime now, Double distance) {
            this.restaurant = restaurant;
            this.group = group;
            this.byPolygon = byPolygon;
            this.delivery = restaurant.opening(now, false);
            this.pickup = restaurant.opening(now, true);
            this.distance = distance;
        }

        boolean closed(boolean pickupMode) {
            RestaurantData.Opening opening = pickupMode ? pickup : delivery;
            return !opening.open && opening.opensAt == null;
        }
    }

    String answer(WebService.Call call) throws IOException, WebService.Failure {
        Places places = call.places();
        String searched = call.value(2).trim();
        Double latitude = call.number(3);
        Double longitude = call.number(4);
        if ((latitude == null) != (longitude == null)) {
            throw new WebService.Failure(WebService.INVALID_VALUE, "Latitude and longitude go together");
        }
        String areaId = call.value(5).trim();
        String street = call.value(6).trim();
        String number = call.value(7).trim();

        Places.SubArea area = null;
        String postcode = null;
        if (!areaId.isEmpty()) {
            area = places.subArea(areaId);
            if (area == null) {
                throw new WebService.Failure(WebService.INVALID_VALUE, "Unknown delivery area " + areaId);
            }
        }
        if (!searched.isEmpty()) {
            Places.SubArea named = places.subArea(searched);
            if (named != null) {
                area = area == null ? named : area;
            } else if (postcodePattern(places.iso).matcher(searched).matches()) {
                postcode = Places.normalize(searched);
            } else {
                throw new WebService.Failure(WebService.INVALID_VALUE, "Invalid postcode " + searched);
            }
        }
        Places.Address exact = street.isEmpty() || number.isEmpty() ? null : places.address(street, number, postcode);
        double[] position = latitude != null
                ? new double[] {latitude, longitude}
                : exact != null ? new double[] {exact.latitude, exact.longitude} : null;
        if (area == null && postcode == null) {
            if (position == null) {
                throw new WebService.Failure(WebService.INVALID_VALUE, "No postcode, delivery area or position");
            }
            area = places.subAreaAt(position[0], position[1]);
            Places.Address nearest = Places.nearest(Collections.singletonList(places), position[0], position[1]);
            if (area == null && nearest != null) {
                postcode = Places.normalize(nearest.postcode);
            }
        }
        if (area != null && (postcode == null || !postcode.startsWith(area.postcode.code))) {
            postcode = area.postcode.code;
        }
        Places.Postcode known = postcode == null ? null : places.postcode(postcode);
        if (area == null && known != null && known.subAreas.size() > 1) {
            area = subAreaOfAddress(places, known, exact, postcode);
        }

        Xml.Writer out = new Xml.Writer().open("rl");
        if (known != null && known.notice != null) {
            out.open("em", "id", known.notice.getAttribute("id"));
            for (Element text : Xml.children(known.notice, "tx")) {
                out.open("tx", "lg", text.getAttribute("lg")).element("ti", Xml.text(text, "ti")).element("ms", Xml.text(text, "ms")).close();
            }
            out.close();
        }
        if (postcode != null) {
            out.open("sl")
                    .element("pc", places.parentOf(postcode))
                    .element("tn", known == null ? null : known.city.toUpperCase(Locale.ROOT))
                    .close();
        }
        if (area == null && known != null && known.subAreas.size() > 1) {
            out.open("sa");
            for (Places.SubArea subArea : known.subAreas) {
                out.open("a").element("id", subArea.id).element("nm", subArea.name).close();
            }
            return out.close().close().toString();
        }

        double[] from = position != null ? position
                : area != null ? area.centre()
                : known != null ? new double[] {known.latitude, known.longitude} : null;
        LocalDateTime now = LocalDateTime.now(clock.withZone(places.zone));
        List<Item> items = new ArrayList<>();
        for (RestaurantData restaurant : RestaurantData.all(data)) {
            if (!places.iso.equalsIgnoreCase(restaurant.country)) {
                continue;
            }
            for (RestaurantData.AreaGroup group : restaurant.areaGroups) {
                boolean byPolygon = holdsByPolygon(group, area, position);
                if (byPolygon || holdsByPostcode(group, postcode)) {
                    Double distance = from == null || restaurant.latitude == null || restaurant.longitude == null ? null
                            : Places.distanceKm(from[0], from[1], restaurant.latitude, restaurant.longitude);
                    items.add(new Item(restaurant, group, byPolygon, now, distance));
                    break;
                }
            }
        }
        sortingValues(items);
        items.sort(Comparator.comparing((Item item) -> -item.sortingValues.get("BEST_MATCH_DELIVERY"))
                .thenComparing(item -> item.restaurant.name.toLowerCase(Locale.ROOT)));

        banner(out, places, call.language(), items);
        out.open("rs");
        for (Item item : items) {
            restaurant(out, item);
        }
        return out.close().close().toString();
    }

    /**
     * The sub area of postcode that an exact address lies in: the address given by street and
     * house number, else the known address whose full postcode was searched.
     */
    private static Places.SubArea subAreaOfAddress(Places places, Places.Postcode known, Places.Address exact, String postcode) {
        Places.Address address = exact;
        if (address == null && postcode.length() > places.parentLength) {
            for (Places.Address candidate : places.addresses) {
                if (Places.normalize(candidate.postcode).equals(postcode)) {
                    address = candidate;
                    break;
                }
            }
        }
        if (address != null) {
            for (Places.SubArea subArea : known.subAreas) {
                if (subArea.contains(address.latitude, address.longitude)) {
                    return subArea;
                }
            }
        }
        return null;
    }

    private static boolean holdsByPolygon(RestaurantData.AreaGroup group, Places.SubArea area, double[] position) {
        for (Map.Entry<String, double[][]> polygon : group.polygons.entrySet()) {
            boolean byId = !group.custom && area != null && polygon.getKey().equalsIgnoreCase(area.id);
            boolean byPosition = (group.custom || area == null) && position != null
                    && Places.contains(polygon.getValue(), position[0], position[1]);
            if (byId || byPosition) {
                return true;
            }
        }
        return false;
    }

    private static boolean holdsByPostcode(RestaurantData.AreaGroup group, String postcode) {
        if (postcode == null) {
            return false;
        }
        for (String areaPostcode : group.postcodes) {
            if (postcode.startsWith(areaPostcode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One value per SortingValue name: lowest first for distance, name (its rank), minimum order,
     * average price, delivery costs and delivery time; highest first for the others.
     */
    private static void sortingValues(List<Item> items) {
        List<Item> byName = new ArrayList<>(items);
        byName.sort(Comparator.comparing(item -> item.restaurant.name.toLowerCase(Locale.ROOT)));
        for (Item item : items) {
            RestaurantData restaurant = item.restaurant;
            Map<String, Double> values = item.sortingValues;
            double reviews = Math.min(restaurant.ratingCount, 1000) / 100.0;
            values.put("BEST_MATCH_DELIVERY", weight(item.delivery) * 100 + restaurant.rating * 5 + reviews);
            values.put("BEST_MATCH_PICKUP", weight(item.pickup) * 100 + restaurant.rating * 5 + reviews);
            if (item.distance != null) {
                values.put("DISTANCE", round(item.distance, 2));
            }
            values.put("REVIEW", restaurant.rating + Math.min(restaurant.ratingCount, 9999) / 10000.0);
            values.put("ALPHABETICAL", (double) (byName.indexOf(item) + 1));
            values.put("MINIMAL_ORDER", item.group.minimumOrder.doubleValue());
            if (restaurant.averagePrice != null) {
                values.put("AVERAGE_PRICE", restaurant.averagePrice.doubleValue());
            }
            values.put("DELIVERY_COST", item.group.costOfMinimumOrder().doubleValue());
            if (restaurant.listedSince != null) {
                values.put("NEWEST", (double) restaurant.listedSince.toEpochDay());
            }
            values.put("POPULARITY", (double) restaurant.ratingCount);
            values.put("ESTIMATED_DELIVERY_TIME", (double) restaurant.estimatedTime);
            values.put("DISCOUNTS", restaurant.hasDiscounts ? 1.0 : 0.0);
        }
    }

    /** Open 2, pre-order 1, closed 0. */
    private static int weight(RestaurantData.Opening opening) {
        return opening.open ? 2 : opening.opensAt != null ? 1 : 0;
    }

    /**
     * The banners of the country with the number of restaurants they speak of: delivery ones that
     * deliver for free and are not closed, pickup ones with discounts that are not closed.
     */
    private static void banner(Xml.Writer out, Places places, String language, List<Item> items) {
        int freeDelivery = 0;
        int pickupDiscounts = 0;
        for (Item item : items) {
            if (item.restaurant.delivers() && !item.closed(false) && item.group.costOfMinimumOrder().signum() == 0) {
                freeDelivery++;
            }
            if (item.restaurant.offersPickup() && !item.closed(true) && item.restaurant.hasDiscounts) {
                pickupDiscounts++;
            }
        }
        String delivery = freeDelivery == 0 ? null : places.banner("delivery", language, freeDelivery);
        String pickup = pickupDiscounts == 0 ? null : places.banner("pickup", language, pickupDiscounts);
        if (delivery != null || pickup != null) {
            out.open("bm").element("dl", delivery).element("pu", pickup).close();
        }
    }

    private static void restaurant(Xml.Writer out, Item item) {
        RestaurantData restaurant = item.restaurant;
        out.open("r")
                .element("ri", restaurant.id)
                .element("nm", restaurant.name)
                .element("bn", restaurant.franchise)
                .element("lu", restaurant.logo);
        out.open("ad")
                .element("st", restaurant.street)
                .element("pc", restaurant.postcode)
                .element("ci", restaurant.city)
                .element("lat", restaurant.latitude)
                .element("lng", restaurant.longitude)
                .close();
        out.open("dm")
                .element("om", restaurant.orderMode)
                .open("dl").element("oc", item.delivery.open ? 1 : 0).close()
                .open("pu").element("oc", item.pickup.open ? 1 : 0).close()
                .close();
        out.open("ot")
                .element("dl", item.delivery.opensAt == null ? "" : TIME.format(item.delivery.opensAt))
                .element("pu", item.pickup.opensAt == null ? "" : TIME.format(item.pickup.opensAt))
                .close();
        out.open("cs");
        for (String cuisine : restaurant.cuisines) {
            out.element("c", cuisine);
        }
        out.close()
                .element("rv", restaurant.rating)
                .element("bd", restaurant.ratingCount)
                .element("dc", restaurant.hasDiscounts ? 1 : 0)
                .element("et", restaurant.estimatedTime)
                .element("ds", item.distance == null ? null : String.format(Locale.ROOT, "%.2f", item.distance))
                .element("op", restaurant.onlineStatus)
                .element("ft", restaurant.foodTracker)
                .element("mo", money(item.group.minimumOrder))
                .element("co", money(item.group.costOfMinimumOrder()))
                .element("nw", restaurant.isNew ? 1 : 0)
                .element("tp", restaurant.tip ? 1 : 0)
                .element("pr", restaurant.promoted ? 1 : 0)
                .element("ply", item.byPolygon ? 1 : 0);
        out.open("pm");
        for (String[] method : restaurant.paymentMethods) {
            out.open("me").element("id", method[0]).element("tf", method[1]).element("tp", method[2]).close();
        }
        out.close();
        out.open("sv");
        for (Map.Entry<String, Double> value : item.sortingValues.entrySet()) {
            out.element("v", "k", value.getKey(), BigDecimal.valueOf(value.getValue())
                    .setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        }
        out.close().close();
    }

    /** The pattern of a full postcode of the country (lp in countries.xml); any postcode without one. */
    private Pattern postcodePattern(String iso) throws IOException {
        for (Element country : Xml.children(Xml.load(data.resolve("countries.xml")), "co")) {
            String pattern = Xml.text(country, "lp");
            if (iso.equalsIgnoreCase(Xml.text(country, "ic")) && pattern != null) {
                return Pattern.compile(pattern);
            }
        }
        return Pattern.compile("[0-9A-Za-z -]+");
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static double round(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
