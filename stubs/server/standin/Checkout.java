package standin;

import org.w3c.dom.Element;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The checkout's methods of the XML web service: checking a voucher (data/vouchers.xml), placing
 * an order (kept in memory, with its id and number, for the order history and details), the
 * newsletter subscription of an e-mail address (subscribed by an order that asked for it), the
 * iDEAL banks (data/idealbanks.xml) and the addresses of the legal pages, which the stand-in serves
 * itself (see StandInServer).
 */
public final class Checkout {

    static final int UNKNOWN_RESTAURANT = 4001;
    static final int OUTSIDE_DELIVERY_AREA = 4002;
    static final int BELOW_MINIMUM = 4003;
    /** The codes TakeawayActivity.showErrorDialog knows: no orders at that time, unknown product. */
    static final int RESTAURANT_UNAVAILABLE = 9001;
    static final int PRODUCT_UNAVAILABLE = 9002;
    static final int VOUCHER_INVALID = 1301;
    static final int VOUCHER_EXPIRED = 1302;
    static final int VOUCHER_MINIMUM = 1306;

    /** A placed order as the service keeps it. */
    public static final class Order {
        public final String id;
        public final String number;
        public final String country;
        public final String restaurantId;
        public final String clientId;
        public final String name;
        public final String email;
        public final String street;
        public final String postcode;
        public final String city;
        public final String phone;
        public final String deliveryTime;
        /** The amount a cash payer pays with. */
        public final String paidWith;
        public final String paymentMethod;
        /** 1 delivery, 3 pickup. */
        public final String deliveryMethod;
        /** "sizeId,choiceId,...;" per product unit. */
        public final String products;
        public final String remarks;
        /** The id of the user's saved address the order goes to; "" for another. */
        public final String addressId;
        public final boolean newsletter;
        public final String voucher;
        public final BigDecimal total;
        /** The total with its parts (discount, delivery and transaction costs). */
        final Costs costs;
        public final LocalDateTime placed;
        /** The tip paid for the driver (Tipping); null while none is. */
        public volatile BigDecimal tip;

        Order(String id, String number, String country, RestaurantData restaurant, WebService.Call call, String clientId,
              String voucher, Costs costs, LocalDateTime placed) {
            this.id = id;
            this.number = number;
            this.country = country;
            this.restaurantId = restaurant.id;
            this.clientId = clientId;
            name = call.value(3);
            street = call.value(5);
            postcode = call.value(7);
            city = call.value(8);
            phone = call.value(9);
            email = call.value(10);
            deliveryTime = call.value(11);
            paidWith = call.value(12);
            remarks = call.value(13);
            newsletter = "1".equals(call.value(14));
            addressId = call.value(29);
            products = call.value(16);
            paymentMethod = call.value(21);
            deliveryMethod = call.value(30);
            this.voucher = voucher;
            total = costs.total;
            this.costs = costs;
            this.placed = placed;
        }
    }

    /** What a checked order costs: the total to pay and its parts besides the products and the bag. */
    static final class Costs {
        final BigDecimal total;
        final BigDecimal discount;
        final BigDecimal deliveryCosts;
        final BigDecimal transactionCosts;

        Costs(BigDecimal total, BigDecimal discount, BigDecimal deliveryCosts, BigDecimal transactionCosts) {
            this.total = total;
            this.discount = discount;
            this.deliveryCosts = deliveryCosts;
            this.transactionCosts = transactionCosts;
        }
    }

    private final Path data;
    private final Clock clock;
    private final List<Order> orders = Collections.synchronizedList(new ArrayList<>());

    Checkout(Path data, Clock clock) {
        this.data = data;
        this.clock = clock;
    }

    /** The orders placed so far, oldest first. */
    public List<Order> orders() {
        synchronized (orders) {
            return new ArrayList<>(orders);
        }
    }

    /**
     * checkvoucher: var2 code, var3 site code, var4 restaurant, var5 e-mail, var6 customer, var7
     * the size ids of the products (";"). A known code of the country, not expired, whose minimum
     * the products reach: &lt;cv&gt;&lt;vn&gt;name&lt;/vn&gt;&lt;va&gt;value&lt;/va&gt;&lt;/cv&gt;, the value being its
     * amount or its percentage of the products.
     */
    String checkVoucher(WebService.Call call) throws IOException, WebService.Failure {
        String iso = call.countryIso();
        RestaurantData restaurant = restaurant(call.value(4), iso);
        BigDecimal subtotal = BigDecimal.ZERO;
        for (String sizeId : call.value(7).split(";")) {
            BigDecimal price = sizeId.isEmpty() ? BigDecimal.ZERO : restaurant.price(sizeId, false);
            if (price == null) {
                throw new WebService.Failure(PRODUCT_UNAVAILABLE, "Unknown product " + sizeId);
            }
            subtotal = subtotal.add(price);
        }
        Element voucher = voucher(call.value(2).trim(), iso);
        BigDecimal value = voucherValue(voucher, subtotal);
        return new Xml.Writer().open("cv").element("vn", voucher.getAttribute("name")).element("va", money(value)).close().toString();
    }

    /** placeorder: see place. */
    String placeOrder(WebService.Call call) throws IOException, WebService.Failure {
        return place(call, false);
    }

    /**
     * reserveorder as sent for an order paid with a voucher alone (method 13): placed like any
     * order when the voucher (var32) pays all of it. Orders paid online are reserved by Payments;
     * orders paid from a company budget are not served.
     */
    String reserveOrder(WebService.Call call) throws IOException, WebService.Failure {
        if (!"13".equals(call.value(21))) {
            throw new WebService.Failure(WebService.UNKNOWN_METHOD, "Payment method " + call.value(21) + " is not served");
        }
        return place(call, true);
    }

    /**
     * Keeps the order once check found it right. Answers
     * &lt;po&gt;&lt;on&gt;number&lt;/on&gt;&lt;oi&gt;id&lt;/oi&gt;&lt;ci&gt;client id&lt;/ci&gt;&lt;/po&gt;.
     */
    private String place(WebService.Call call, boolean byVoucher) throws IOException, WebService.Failure {
        Order order = keep(call, check(call, byVoucher));
        return new Xml.Writer().open("po")
                .element("on", order.number)
                .element("oi", order.id)
                .element("ci", call.value(27).isEmpty() ? order.clientId : null)
                .close().toString();
    }

    /**
     * The order of var3... (name, company, street, "", postcode, city, phone, e-mail, time "ASAP" or
     * "HH:mm", paid with, remarks, newsletter, restaurant, products, site code, language, country,
     * client id, payment method, bank, food tracker, delivery area, app, extra address, user, login,
     * address id, 1 delivery or 3 pickup, "0" or the recurring payment choice, voucher (reserveorder
     * only), latitude, longitude, ...): the restaurant must be of the country, deliver to the
     * postcode or area (delivery), take orders at the time and reach the area's minimum with its
     * products less the menu's discounts and with its plastic bag; a logged-in user's login must be
     * valid (see Accounts). The total adds up as the app's does: the products, less the discounts
     * that hold in the order mode today, plus the area's delivery costs, the bag and the payment
     * method's transaction costs. A voucher of a reserveorder is taken off the total; byVoucher, it
     * must pay all of it.
     */
    Costs check(WebService.Call call, boolean byVoucher) throws IOException, WebService.Failure {
        call.checkLogin(27, 28);
        String iso = call.countryIso();
        Places places = call.places();
        RestaurantData restaurant = restaurant(call.value(15), iso);
        boolean pickup = "3".equals(call.value(30));
        LocalDateTime now = LocalDateTime.now(clock.withZone(places.zone));
        LocalDateTime time = orderTime(call.value(11), now);
        if (!restaurant.opening(time, pickup).open) {
            throw new WebService.Failure(RESTAURANT_UNAVAILABLE, restaurant.name + " takes no orders for " + call.value(11));
        }

        List<String[]> units = new ArrayList<>();
        BigDecimal subtotal = BigDecimal.ZERO;
        for (String unit : call.value(16).split(";")) {
            if (unit.isEmpty()) {
                continue;
            }
            String[] ids = unit.split(",");
            for (String id : ids) {
                BigDecimal price = restaurant.price(id, pickup);
                if (price == null) {
                    throw new WebService.Failure(PRODUCT_UNAVAILABLE, "Unknown product " + id);
                }
                subtotal = subtotal.add(price);
            }
            units.add(ids);
        }
        if (subtotal.signum() == 0) {
            throw new WebService.Failure(WebService.INVALID_VALUE, "The order has no products");
        }

        BigDecimal discount = restaurant.discount(units, pickup, now.getDayOfWeek());
        BigDecimal total = subtotal.subtract(discount);
        BigDecimal deliveryCosts = BigDecimal.ZERO;
        if (!pickup) {
            RestaurantData.AreaGroup group = restaurant.areaGroup(call.value(7), call.value(24));
            if (group == null) {
                throw new WebService.Failure(OUTSIDE_DELIVERY_AREA, restaurant.name + " does not deliver to " + call.value(7));
            }
            if (total.add(restaurant.plasticBag(false)).compareTo(group.minimumOrder) < 0) {
                throw new WebService.Failure(BELOW_MINIMUM, "The minimum order is " + money(group.minimumOrder));
            }
            deliveryCosts = deliveryCost(group, total);
            total = total.add(deliveryCosts);
        }
        total = total.add(restaurant.plasticBag(pickup));
        BigDecimal transactionCosts = restaurant.transactionCosts(call.value(21), total);
        total = total.add(transactionCosts);
        String voucher = voucherCode(call);
        if (byVoucher || voucher != null) {
            BigDecimal value = voucherValue(voucher(voucher == null ? "" : voucher, iso), subtotal);
            if (byVoucher && value.compareTo(total) < 0) {
                throw new WebService.Failure(VOUCHER_MINIMUM, money(total));
            }
            total = total.subtract(value).max(BigDecimal.ZERO);
        }
        return new Costs(total, discount, deliveryCosts, transactionCosts);
    }

    /** Keeps a checked order with what it costs; a guest without a client id gets one. */
    Order keep(WebService.Call call, Costs costs) throws IOException, WebService.Failure {
        String iso = call.countryIso();
        RestaurantData restaurant = restaurant(call.value(15), iso);
        LocalDateTime now = LocalDateTime.now(clock.withZone(call.places().zone));
        String clientId = call.value(20);
        if (call.value(27).isEmpty() && clientId.isEmpty()) {
            clientId = UUID.randomUUID().toString();
        }
        synchronized (orders) {
            int sequence = orders.size() + 1;
            Order order = new Order(String.valueOf(900000 + sequence), String.format(Locale.ROOT, "%s-%05d", iso, sequence), iso,
                    restaurant, call, clientId, voucherCode(call), costs, now);
            orders.add(order);
            return order;
        }
    }

    /** The voucher code of a reserveorder (var32); null when none or for another method. */
    private static String voucherCode(WebService.Call call) {
        String code = call.value(32).trim();
        return "reserveorder".equals(call.value(1)) && !code.isEmpty() ? code : null;
    }

    /**
     * getnewsletterstatus: var2 e-mail, var3 "1" when logged in, var4 country code, var5 site code.
     * &lt;ns&gt;&lt;su&gt;1&lt;/su&gt;&lt;/ns&gt; when an order of the country with that address asked for the
     * newsletter, else 0.
     */
    String newsletterStatus(WebService.Call call) throws WebService.Failure {
        String iso = call.countryIso();
        String email = call.value(2).trim();
        boolean subscribed = false;
        for (Order order : orders()) {
            subscribed |= order.country.equals(iso) && order.email.equalsIgnoreCase(email) && order.newsletter;
        }
        return new Xml.Writer().open("ns").element("su", subscribed ? 1 : 0).close().toString();
    }

    /**
     * getidealbanks: var2 the country code. The banks of data/idealbanks.xml:
     * &lt;ib&gt;&lt;bk&gt;&lt;id/&gt;&lt;nm/&gt;&lt;mw&gt;1 with a mobile website&lt;/mw&gt;&lt;/bk&gt;...&lt;/ib&gt;.
     */
    String idealBanks(WebService.Call call) throws IOException {
        Xml.Writer out = new Xml.Writer().open("ib");
        for (Element bank : Xml.children(Xml.load(data.resolve("idealbanks.xml")), "bank")) {
            out.open("bk")
                    .element("id", bank.getAttribute("id"))
                    .element("nm", bank.getAttribute("name"))
                    .element("mw", "true".equals(bank.getAttribute("mobile")) ? 1 : 0)
                    .close();
        }
        return out.close().toString();
    }

    /**
     * getlegalurls: var2 country code, var3 language. The addresses of the legal pages the stand-in
     * serves for the country: &lt;lu&gt;&lt;cl/&gt;&lt;dc/&gt;&lt;pp/&gt;&lt;/lu&gt; (colophon, terms, privacy).
     */
    String legalUrls(WebService.Call call) throws WebService.Failure {
        String base = call.serverUrl() + "/legal/" + call.countryIso().toLowerCase(Locale.ROOT) + "/";
        return new Xml.Writer().open("lu")
                .element("cl", base + "colophon")
                .element("dc", base + "terms")
                .element("pp", base + "privacy")
                .close().toString();
    }

    private RestaurantData restaurant(String id, String iso) throws IOException, WebService.Failure {
        RestaurantData restaurant = RestaurantData.load(data, id.trim());
        if (restaurant == null || !iso.equalsIgnoreCase(restaurant.country)) {
            throw new WebService.Failure(UNKNOWN_RESTAURANT, "Restaurant " + id + " not found");
        }
        return restaurant;
    }

    /** The voucher of the country with that code; a failure when unknown or expired. */
    private Element voucher(String code, String iso) throws IOException, WebService.Failure {
        for (Element voucher : Xml.children(Xml.load(data.resolve("vouchers.xml")), "voucher")) {
            if (voucher.getAttribute("code").equalsIgnoreCase(code) && voucher.getAttribute("country").equalsIgnoreCase(iso)) {
                String expires = voucher.getAttribute("expires");
                if (!expires.isEmpty() && LocalDate.now(clock).isAfter(LocalDate.parse(expires))) {
                    throw new WebService.Failure(VOUCHER_EXPIRED, expires);
                }
                return voucher;
            }
        }
        throw new WebService.Failure(VOUCHER_INVALID, "Unknown voucher " + code);
    }

    /** What a voucher takes off products of that value; a failure below its minimum. */
    private static BigDecimal voucherValue(Element voucher, BigDecimal subtotal) throws WebService.Failure {
        String minimum = voucher.getAttribute("minimum");
        if (!minimum.isEmpty() && subtotal.compareTo(new BigDecimal(minimum)) < 0) {
            throw new WebService.Failure(VOUCHER_MINIMUM, money(new BigDecimal(minimum)));
        }
        String percentage = voucher.getAttribute("percentage");
        BigDecimal value = percentage.isEmpty()
                ? new BigDecimal(voucher.getAttribute("amount"))
                : subtotal.multiply(new BigDecimal(percentage)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        return value;
    }

    /** The cost of the group's range that holds the order's value (0 till 0 holds all); else nothing. */
    private static BigDecimal deliveryCost(RestaurantData.AreaGroup group, BigDecimal value) {
        for (BigDecimal[] range : group.ranges) {
            boolean all = range[0].signum() == 0 && range[1].signum() == 0;
            if (all || (value.compareTo(range[0]) >= 0 && value.compareTo(range[1]) < 0)) {
                return range[2];
            }
        }
        return BigDecimal.ZERO;
    }

    /** ASAP is now; "HH:mm" is that time today, or tomorrow when it has passed. */
    private static LocalDateTime orderTime(String time, LocalDateTime now) throws WebService.Failure {
        if ("ASAP".equals(time)) {
            return now;
        }
        try {
            LocalDateTime at = now.toLocalDate().atTime(LocalTime.parse(time));
            return at.isBefore(now.withSecond(0).withNano(0)) ? at.plusDays(1) : at;
        } catch (DateTimeParseException e) {
            throw new WebService.Failure(WebService.INVALID_VALUE, "Invalid time " + time);
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
