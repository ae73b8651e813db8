package standin;

import org.w3c.dom.Element;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One restaurant as its data file (data/restaurants/&lt;id&gt;.xml, the &lt;rd&gt; answer of
 * getrestaurantdata) describes it. Besides the elements the app reads, the file carries the
 * list-only values in &lt;lst&gt;, which the app's readers skip:
 * &lt;lst&gt;&lt;cy&gt;NL&lt;/cy&gt;&lt;cs&gt;&lt;c&gt;1&lt;/c&gt;&lt;/cs&gt;&lt;nw&gt;0&lt;/nw&gt;&lt;tp&gt;1&lt;/tp&gt;&lt;pr&gt;0&lt;/pr&gt;&lt;et&gt;35&lt;/et&gt;&lt;sn&gt;2012-04-01&lt;/sn&gt;&lt;/lst&gt;:
 * country, cuisine ids (of the country in countries.xml), new, tip and promoted marks, estimated
 * delivery minutes and the date the restaurant was listed since.
 */
final class RestaurantData {

    /** Opening windows belong to the day that starts at this hour (the web service's day). */
    private static final int DAY_START_HOUR = 7;

    final String id;
    final String name;
    final String franchise;
    final String logo;
    final String street;
    final String postcode;
    final String city;
    final Double latitude;
    final Double longitude;
    final int rating;
    final int ratingCount;
    final int foodTracker;
    final int onlineStatus;
    /** 1 delivery, 2 delivery and pickup, 3 pickup. */
    final int orderMode;
    final List<String[]> paymentMethods = new ArrayList<>();
    final List<AreaGroup> areaGroups = new ArrayList<>();
    final boolean hasDiscounts;
    /** The mean delivery price of the menu's sizes (pickup price for pickup-only restaurants). */
    final BigDecimal averagePrice;
    /** The delivery and pickup prices of the menu's sizes and side dishes, by id. */
    private final Map<String, BigDecimal[]> prices = new HashMap<>();
    /** The names of the menu's sizes and side dishes, by id. */
    private final Map<String, String> names = new HashMap<>();
    /** The plastic bag's delivery and pickup prices, 0 in a mode its om (as orderMode) leaves out. */
    private final BigDecimal[] plasticBag = {BigDecimal.ZERO, BigDecimal.ZERO};
    /** The plastic bag's name; null without a bag. */
    final String plasticBagName;
    /** The menu's discounts (&lt;mn&gt;&lt;dc&gt;&lt;di&gt;) of the kinds the app knows. */
    private final List<Discount> discounts = new ArrayList<>();

    final String country;
    final List<String> cuisines;
    final boolean isNew;
    final boolean tip;
    final boolean promoted;
    final int estimatedTime;
    final LocalDate listedSince;

    private final Map<Integer, List<LocalTime[]>> deliveryTimes;
    private final Map<Integer, List<LocalTime[]>> pickupTimes;
    private final Map<LocalDate, List<LocalTime[]>> deliveryExceptions;
    private final Map<LocalDate, List<LocalTime[]>> pickupExceptions;

    /** A group of delivery areas sharing a minimum order and delivery cost ranges. */
    static final class AreaGroup {
        final List<String> postcodes = new ArrayList<>();
        /** Polygon area ids and their outlines. */
        final Map<String, double[][]> polygons = new HashMap<>();
        final List<BigDecimal[]> ranges = new ArrayList<>();
        final BigDecimal minimumOrder;
        /** Drawn by the restaurant: the polygon ids name no platform area. */
        final boolean custom;

        AreaGroup(Element element) {
            for (String postcode : Xml.texts(element, "pc", "at", "pa")) {
                postcodes.add(Places.normalize(postcode));
            }
            for (Element polygon : Xml.children(Xml.child(element, "at", "ya"), "py")) {
                polygons.put(Xml.text(polygon, "id"), Places.outline(Xml.text(polygon, "po")));
            }
            for (Element range : Xml.children(Xml.child(element, "rs"), "r")) {
                ranges.add(new BigDecimal[] {decimal(Xml.text(range, "f")), decimal(Xml.text(range, "t")), decimal(Xml.text(range, "c"))});
            }
            minimumOrder = decimal(Xml.text(element, "ma"));
            custom = "1".equals(Xml.text(element, "cp"));
        }

        /**
         * The delivery cost of an order of the minimum value: the range that holds it (a range
         * from 0 till 0 holds every order), else the lowest cost.
         */
        BigDecimal costOfMinimumOrder() {
            BigDecimal lowest = null;
            for (BigDecimal[] range : ranges) {
                boolean all = range[0].signum() == 0 && range[1].signum() == 0;
                boolean holds = minimumOrder.compareTo(range[0]) >= 0 && (range[1].signum() == 0 || minimumOrder.compareTo(range[1]) < 0);
                if (all || holds) {
                    return range[2];
                }
                lowest = lowest == null || range[2].compareTo(lowest) < 0 ? range[2] : lowest;
            }
            return lowest == null ? BigDecimal.ZERO : lowest;
        }
    }

    /**
     * A discount of the menu: tp 1 product, 2 nth product (pn, rp), 3 combination, 4 order (ma); ct
     * 1 amount off (am), 2 special price (pc), 3 percentage off (pt); ca 1 when side dishes count;
     * om as orderMode; wd the web service's weekday (1 Monday ... 7 Sunday, 0 Sunday too); pg the
     * groups of size ids it covers.
     */
    private final class Discount {
        final int type;
        final int calculation;
        final BigDecimal amount;
        final boolean additions;
        final int orderMode;
        final int weekday;
        final List<List<String>> groups = new ArrayList<>();
        final int number;
        final boolean repeat;
        final BigDecimal minimum;

        Discount(Element di) {
            type = integer(Xml.text(di, "tp"), 0);
            int ct = integer(Xml.text(di, "ct"), 1);
            calculation = ct == 2 || ct == 3 ? ct : 1;
            amount = decimal(Xml.text(di, calculation == 1 ? "am" : calculation == 2 ? "pc" : "pt"));
            additions = "1".equals(Xml.text(di, "ca"));
            orderMode = integer(Xml.text(di, "om"), 2);
            weekday = integer(Xml.text(di, "wd"), 0);
            for (Element group : Xml.children(Xml.child(di, "pg"), "gr")) {
                groups.add(Xml.texts(group, "id"));
            }
            number = integer(Xml.text(di, "pn"), 0);
            repeat = "1".equals(Xml.text(di, "rp"));
            minimum = decimal(Xml.text(di, "ma"));
        }

        /** Whether it holds in the mode on the day. */
        boolean serves(boolean pickup, DayOfWeek day) {
            return (orderMode == (pickup ? 3 : 1) || (orderMode != 1 && orderMode != 3)) && weekday % 7 == day.getValue() % 7;
        }

        /** The unit's price as the discount counts it: with or without its side dishes. */
        BigDecimal price(String[] unit, boolean pickup) {
            return additions ? unitPrice(unit, pickup) : RestaurantData.this.price(unit[0], pickup);
        }

        /** What it takes off the units (size id first, then side dishes) whose prices add up to subtotal. */
        BigDecimal off(List<String[]> units, boolean pickup, BigDecimal subtotal) {
            List<String[]> inGroups = new ArrayList<>();
            for (String[] unit : units) {
                if (groups.stream().anyMatch(group -> group.contains(unit[0]))) {
                    inGroups.add(unit);
                }
            }
            Comparator<String[]> dearestFirst = Comparator.comparing((String[] unit) -> price(unit, pickup)).reversed();
            BigDecimal sum = BigDecimal.ZERO;
            if (type == 1) {
                for (String[] unit : inGroups) {
                    sum = sum.add(reduction(price(unit, pickup)));
                }
            } else if (type == 2 && number > 0) {
                // Dearest first, the number-th unit, and with repeat every number-th after it.
                inGroups.sort(dearestFirst);
                for (int index = number - 1; index < inGroups.size() && (repeat || index == number - 1); index += number) {
                    sum = sum.add(reduction(price(inGroups.get(index), pickup)));
                }
            } else if (type == 3 && !groups.isEmpty()) {
                // Each full combination of one unit per group, dearest first; a unit takes part once.
                List<List<String[]>> sorted = new ArrayList<>();
                for (List<String> group : groups) {
                    List<String[]> members = new ArrayList<>();
                    for (String[] unit : units) {
                        if (group.contains(unit[0])) {
                            members.add(unit);
                        }
                    }
                    members.sort(dearestFirst);
                    sorted.add(members);
                }
                Set<String[]> used = Collections.newSetFromMap(new IdentityHashMap<>());
                while (true) {
                    BigDecimal combination = BigDecimal.ZERO;
                    boolean full = true;
                    for (List<String[]> members : sorted) {
                        String[] member = members.stream().filter(unit -> !used.contains(unit)).findFirst().orElse(null);
                        if (member == null) {
                            full = false;
                        } else {
                            used.add(member);
                            combination = combination.add(price(member, pickup));
                        }
                    }
                    if (!full) {
                        break;
                    }
                    sum = sum.add(reduction(combination));
                }
            } else if (type == 4 && subtotal.compareTo(minimum) >= 0) {
                for (String[] unit : groups.isEmpty() ? units : inGroups) {
                    sum = sum.add(price(unit, pickup));
                }
                sum = reduction(sum);
            }
            return sum;
        }

        /** Its amount (at most the price), the part above its special price, or its percentage. */
        private BigDecimal reduction(BigDecimal price) {
            return calculation == 1 ? amount.min(price)
                    : calculation == 2 ? price.subtract(amount).max(BigDecimal.ZERO)
                    : price.multiply(amount).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        }
    }

    /** Whether a mode is open now, and if not, the time it opens later on the same day. */
    static final class Opening {
        final boolean open;
        final LocalTime opensAt;

        Opening(boolean open, LocalTime opensAt) {
            this.open = open;
            this.opensAt = opensAt;
        }
    }

    private RestaurantData(Element rd) {
        id = Xml.text(rd, "ri");
        name = Xml.text(rd, "nm");
        franchise = Xml.text(rd, "bn");
        logo = Xml.text(rd, "oo", "lu");
        street = Xml.text(rd, "ad", "st");
        postcode = Xml.text(rd, "ad", "pc");
        String town = Xml.text(rd, "ad", "ci");
        city = town != null ? town : Xml.text(rd, "ad", "tn");
        latitude = number(Xml.text(rd, "ad", "lat"));
        longitude = number(Xml.text(rd, "ad", "lng"));
        rating = integer(Xml.text(rd, "oo", "rv"), 0);
        ratingCount = integer(Xml.text(rd, "oo", "bd"), 0);
        foodTracker = integer(Xml.text(rd, "oo", "ft"), 0);
        onlineStatus = integer(Xml.text(rd, "op"), 0);
        orderMode = integer(Xml.text(rd, "dm", "om"), 2);
        for (Element method : Xml.children(Xml.child(rd, "pm"), "me")) {
            paymentMethods.add(new String[] {Xml.text(method, "id"), Xml.text(method, "tf"), Xml.text(method, "tp")});
        }
        for (Element area : Xml.children(Xml.child(rd, "dd"), "da")) {
            areaGroups.add(new AreaGroup(area));
        }
        deliveryTimes = weekly(Xml.child(rd, "dt"));
        pickupTimes = weekly(Xml.child(rd, "pt"));
        deliveryExceptions = exceptions(Xml.child(rd, "de"));
        pickupExceptions = exceptions(Xml.child(rd, "pe"));
        hasDiscounts = !Xml.children(Xml.child(rd, "mn", "dc"), "di").isEmpty();
        averagePrice = averagePrice(Xml.child(rd, "mn", "sz"), orderMode == 3 ? "pp" : "dp");
        for (Element item : Xml.children(Xml.child(rd, "mn", "sz"), "pr")) {
            prices.put(Xml.text(item, "id"), new BigDecimal[] {decimal(Xml.text(item, "dp")), decimal(Xml.text(item, "pp"))});
            names.put(Xml.text(item, "id"), Xml.text(item, "nm"));
        }
        for (Element item : Xml.children(Xml.child(rd, "mn", "as"), "ad")) {
            prices.put(Xml.text(item, "id"), new BigDecimal[] {decimal(Xml.text(item, "dp")), decimal(Xml.text(item, "pp"))});
            names.put(Xml.text(item, "id"), Xml.text(item, "nm"));
        }
        for (Element di : Xml.children(Xml.child(rd, "mn", "dc"), "di")) {
            Discount discount = new Discount(di);
            if (discount.type >= 1 && discount.type <= 4) {
                discounts.add(discount);
            }
        }
        Element bag = Xml.child(rd, "mn", "pb");
        plasticBagName = bag == null ? null : Xml.text(bag, "nm");
        if (bag != null) {
            int bagMode = integer(Xml.text(bag, "om"), 2);
            plasticBag[0] = bagMode == 3 ? BigDecimal.ZERO : decimal(Xml.text(bag, "dp"));
            plasticBag[1] = bagMode == 1 ? BigDecimal.ZERO : decimal(Xml.text(bag, "pp"));
        }

        country = Xml.text(rd, "lst", "cy");
        cuisines = Xml.texts(rd, "c", "lst", "cs");
        isNew = "1".equals(Xml.text(rd, "lst", "nw"));
        tip = "1".equals(Xml.text(rd, "lst", "tp"));
        promoted = "1".equals(Xml.text(rd, "lst", "pr"));
        estimatedTime = integer(Xml.text(rd, "lst", "et"), 0);
        String since = Xml.text(rd, "lst", "sn");
        listedSince = since == null ? null : LocalDate.parse(since);
    }

    /** The restaurant of that id; null when it has no data file. */
    static RestaurantData load(Path data, String id) throws IOException {
        Path file = data.resolve("restaurants").resolve(id + ".xml");
        return id.matches("[0-9A-Za-z]+") && Files.exists(file) ? new RestaurantData(Xml.load(file)) : null;
    }

    /** The price of a size or side dish of the menu in the order mode; null for an unknown id. */
    BigDecimal price(String id, boolean pickup) {
        BigDecimal[] price = prices.get(id);
        return price == null ? null : price[pickup ? 1 : 0];
    }

    /** The price of a unit (its size id, then its side dishes) in the order mode; null with an unknown id. */
    BigDecimal unitPrice(String[] unit, boolean pickup) {
        BigDecimal sum = BigDecimal.ZERO;
        for (String id : unit) {
            BigDecimal price = price(id, pickup);
            if (price == null) {
                return null;
            }
            sum = sum.add(price);
        }
        return sum;
    }

    /**
     * What the discounts that hold in the mode on the day take off the units (each a size id and
     * its side dishes), never more than the units cost, as the app reckons it.
     */
    BigDecimal discount(List<String[]> units, boolean pickup, DayOfWeek day) {
        BigDecimal subtotal = BigDecimal.ZERO;
        for (String[] unit : units) {
            subtotal = subtotal.add(unitPrice(unit, pickup));
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (Discount discount : discounts) {
            if (discount.serves(pickup, day)) {
                sum = sum.add(discount.off(units, pickup, subtotal));
            }
        }
        return sum.min(subtotal);
    }

    /** The transaction costs of a payment method (&lt;tf/&gt; fixed, &lt;tp/&gt; percent) on an amount; 0 for a method it lacks. */
    BigDecimal transactionCosts(String methodId, BigDecimal amount) {
        for (String[] method : paymentMethods) {
            if (method[0].equals(methodId)) {
                return decimal(method[1]).add(amount.multiply(decimal(method[2])).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
            }
        }
        return BigDecimal.ZERO;
    }

    /** What the plastic bag adds to an order in the mode (0 without a bag or in a mode it leaves out). */
    BigDecimal plasticBag(boolean pickup) {
        return plasticBag[pickup ? 1 : 0];
    }

    /** The name of a size or side dish of the menu; null for an unknown id. */
    String name(String id) {
        return names.get(id);
    }

    /**
     * The group of delivery areas that holds a postcode (by its start) or the platform area with
     * that id; null when none does.
     */
    AreaGroup areaGroup(String postcode, String areaId) {
        String normalized = Places.normalize(postcode);
        for (AreaGroup group : areaGroups) {
            for (String areaPostcode : group.postcodes) {
                if (!normalized.isEmpty() && normalized.startsWith(areaPostcode)) {
                    return group;
                }
            }
            if (!areaId.isEmpty() && !group.custom && group.polygons.containsKey(areaId)) {
                return group;
            }
        }
        return null;
    }

    /** Every restaurant with a data file, by file name. */
    static List<RestaurantData> all(Path data) throws IOException {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(data.resolve("restaurants"), "*.xml")) {
            stream.forEach(files::add);
        }
        files.sort(null);
        List<RestaurantData> restaurants = new ArrayList<>();
        for (Path file : files) {
            restaurants.add(new RestaurantData(Xml.load(file)));
        }
        return restaurants;
    }

    boolean isOnline() {
        return onlineStatus == 1 || onlineStatus == 2;
    }

    boolean delivers() {
        return orderMode == 1 || orderMode == 2;
    }

    boolean offersPickup() {
        return orderMode == 2 || orderMode == 3;
    }

    /**
     * The opening of delivery (or pickup) at the local time now, as the app reckons it: the windows
     * of the day now lies in (a day runs from 07:00 to 07:00; the date's exception windows replace
     * the weekday's), a time before 07:00 lying on the next date and an end not after the start
     * closing the next day, both ends inside. A mode the restaurant does not offer, or an offline
     * restaurant, is closed.
     */
    Opening opening(LocalDateTime now, boolean pickup) {
        if (!isOnline() || !(pickup ? offersPickup() : delivers())) {
            return new Opening(false, null);
        }
        LocalDate day = now.getHour() < DAY_START_HOUR ? now.toLocalDate().minusDays(1) : now.toLocalDate();
        Map<LocalDate, List<LocalTime[]>> exceptions = pickup ? pickupExceptions : deliveryExceptions;
        List<LocalTime[]> windows = exceptions.containsKey(day)
                ? exceptions.get(day)
                : (pickup ? pickupTimes : deliveryTimes).getOrDefault(day.getDayOfWeek().getValue(), new ArrayList<>());
        LocalTime opensAt = null;
        LocalDateTime opensAtDateTime = null;
        for (LocalTime[] window : windows) {
            LocalDateTime start = onDay(day, window[0]);
            LocalDateTime end = onDay(day, window[1]);
            if (!end.isAfter(start)) {
                end = end.plusDays(1);
            }
            if (!now.isBefore(start) && !now.isAfter(end)) {
                return new Opening(true, null);
            }
            if (now.isBefore(start) && (opensAtDateTime == null || start.isBefore(opensAtDateTime))) {
                opensAtDateTime = start;
                opensAt = window[0];
            }
        }
        return new Opening(false, opensAt);
    }

    private static LocalDateTime onDay(LocalDate day, LocalTime time) {
        return (time.getHour() < DAY_START_HOUR ? day.plusDays(1) : day).atTime(time);
    }

    /** &lt;tw&gt;&lt;od&gt;1&lt;/od&gt;&lt;w&gt;&lt;st/&gt;&lt;et/&gt;&lt;/w&gt;...&lt;/tw&gt; per web-service weekday (1 Monday ... 7 Sunday). */
    private static Map<Integer, List<LocalTime[]>> weekly(Element times) {
        Map<Integer, List<LocalTime[]>> map = new HashMap<>();
        for (Element day : Xml.children(times, "tw")) {
            map.computeIfAbsent(Integer.parseInt(Xml.text(day, "od")), key -> new ArrayList<>()).addAll(windows(day));
        }
        return map;
    }

    /** As weekly, with dates (yyyy-MM-dd) as operating days. */
    private static Map<LocalDate, List<LocalTime[]>> exceptions(Element times) {
        Map<LocalDate, List<LocalTime[]>> map = new HashMap<>();
        for (Element day : Xml.children(times, "tw")) {
            map.computeIfAbsent(LocalDate.parse(Xml.text(day, "od")), key -> new ArrayList<>()).addAll(windows(day));
        }
        return map;
    }

    private static List<LocalTime[]> windows(Element day) {
        List<LocalTime[]> windows = new ArrayList<>();
        for (Element window : Xml.children(day, "w")) {
            String start = Xml.text(window, "st");
            String end = Xml.text(window, "et");
            if (start != null && end != null) {
                windows.add(new LocalTime[] {LocalTime.parse(start), LocalTime.parse(end)});
            }
        }
        return windows;
    }

    private static BigDecimal averagePrice(Element sizes, String price) {
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        for (Element size : Xml.children(sizes, "pr")) {
            BigDecimal value = decimal(Xml.text(size, price));
            if (value.signum() > 0) {
                sum = sum.add(value);
                count++;
            }
        }
        return count == 0 ? null : sum.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP);
    }

    private static BigDecimal decimal(String text) {
        return text == null || text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    private static Double number(String text) {
        return text == null || text.isEmpty() ? null : Double.valueOf(text);
    }

    private static int integer(String text, int otherwise) {
        return text == null || text.isEmpty() ? otherwise : Integer.parseInt(text);
    }
}
