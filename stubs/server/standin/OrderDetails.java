package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The details of the orders placed with the stand-in (getorderdetails) and their food tracker
 * pages, whose status follows the time since the order was placed.
 */
final class OrderDetails {

    static final int UNKNOWN_ORDER = 4004;
    static final int HISTORY_PAGE = 10;
    /** The minutes after which an order counts as delivered. */
    static final int DELIVERED_MINUTES = 40;

    private final Path data;
    private final Clock clock;
    private final Checkout checkout;
    private final Accounts accounts;

    OrderDetails(Path data, Clock clock, Checkout checkout, Accounts accounts) {
        this.data = data;
        this.clock = clock;
        this.checkout = checkout;
        this.accounts = accounts;
    }

    /**
     * getorderhistory: var2 e-mail, var3 login token or client id, var4 "1" when var3 is a client
     * id, var5 country code, var6 site code, var7 page (from 0). A guest's orders by the client id,
     * a user's own orders by the login (see Accounts), newest first, HISTORY_PAGE a page:
     * &lt;hi&gt;&lt;ct/&gt;&lt;or&gt;&lt;ot/&gt;&lt;id/&gt;&lt;on/&gt;&lt;ai/&gt;&lt;nm/&gt;&lt;lu/&gt;&lt;pc/&gt;&lt;dm/&gt;&lt;da/&gt;&lt;ad/&gt;&lt;hn/&gt;&lt;tn/&gt;&lt;bg/&gt;&lt;bn/&gt;&lt;rd/&gt;
     * &lt;lat/&gt;&lt;lng/&gt;&lt;ftr/&gt;&lt;/or&gt;*&lt;/hi&gt;, ct the number of orders, ftr (the food tracker page) only
     * while the order is not delivered yet.
     */
    String history(WebService.Call call) throws IOException, WebService.Failure {
        String iso = call.countryIso();
        List<Checkout.Order> orders;
        if ("1".equals(call.value(4))) {
            orders = new ArrayList<>();
            for (Checkout.Order order : checkout.orders()) {
                if (order.country.equals(iso) && !order.clientId.isEmpty() && order.clientId.equals(call.value(3))) {
                    orders.add(0, order);
                }
            }
        } else {
            orders = accounts.orders(iso, call.value(2), call.value(3));
        }
        int page = Integer.parseInt(call.value(7));
        Xml.Writer out = new Xml.Writer().open("hi").element("ct", orders.size());
        LocalDateTime now = LocalDateTime.now(clock.withZone(call.places().zone));
        DateTimeFormatter time = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm", Locale.ROOT);
        for (Checkout.Order order : orders.subList(Math.min(page * HISTORY_PAGE, orders.size()), Math.min((page + 1) * HISTORY_PAGE, orders.size()))) {
            RestaurantData restaurant = RestaurantData.load(data, order.restaurantId);
            boolean pickup = "3".equals(order.deliveryMethod);
            String[] address = street(order.street);
            String[] restaurantAddress = street(restaurant.street);
            out.open("or")
                    .element("ot", time.format(order.placed))
                    .element("id", order.id)
                    .element("on", order.number)
                    .element("ai", order.restaurantId)
                    .element("nm", restaurant.name)
                    .element("lu", restaurant.logo)
                    .element("pc", money(order.total))
                    .element("dm", pickup ? 1 : 0)
                    .element("da", order.postcode)
                    .element("ad", address[0])
                    .element("hn", address[1].isEmpty() ? "-" : address[1])
                    .element("tn", order.city)
                    .element("bg", restaurantAddress[0])
                    .element("bn", restaurantAddress[1].isEmpty() ? "-" : restaurantAddress[1])
                    .element("rd", restaurant.city)
                    .element("lat", restaurant.latitude == null ? 0 : restaurant.latitude)
                    .element("lng", restaurant.longitude == null ? 0 : restaurant.longitude);
            if (Duration.between(order.placed, now).toMinutes() < DELIVERED_MINUTES) {
                out.element("ftr", call.serverUrl() + "/foodtracker/" + order.id);
            }
            out.close();
        }
        return out.close().toString();
    }

    /**
     * getorderdetails: var2 e-mail, var3 token or client id, var4 country code, var5 order id,
     * var6 site code, var7 "1" for a guest (known by the client id) or "0" for a user (by the
     * e-mail). Answers &lt;od&gt;&lt;on/&gt;&lt;ai/&gt;&lt;nm/&gt;&lt;lu/&gt;&lt;dm/&gt;&lt;ps&gt;&lt;pr&gt;&lt;qt/&gt;&lt;nm/&gt;&lt;ad/&gt;*&lt;pc/&gt;&lt;/pr&gt;*&lt;/ps&gt;
     * &lt;di/&gt;&lt;dc/&gt;&lt;tc/&gt;&lt;pc/&gt;&lt;pm/&gt;&lt;ftr/&gt;&lt;fts/&gt;&lt;tp&gt;&lt;tt/&gt;&lt;ta/&gt;&lt;/tp&gt;&lt;/od&gt; (dm 0 delivery, 1 pickup; tt 1 for a
     * delivery that can still be tipped, ta the tip paid; di the discount, dc the delivery costs and
     * tc the payment's transaction costs of the total).
     */
    String answer(WebService.Call call) throws IOException, WebService.Failure {
        Checkout.Order order = owned(call.countryIso(), call.value(5), "1".equals(call.value(7)), call.value(3), call.value(2));
        RestaurantData restaurant = RestaurantData.load(data, order.restaurantId);
        boolean pickup = "3".equals(order.deliveryMethod);

        // Equal units (the same size and side dishes) make one line with their quantity.
        Map<String, Integer> units = new LinkedHashMap<>();
        for (String unit : order.products.split(";")) {
            if (!unit.isEmpty()) {
                units.merge(unit, 1, Integer::sum);
            }
        }
        Xml.Writer out = new Xml.Writer().open("od")
                .element("on", order.number)
                .element("ai", order.restaurantId)
                .element("nm", restaurant.name)
                .element("lu", restaurant.logo)
                .element("dm", pickup ? 1 : 0)
                .open("ps");
        for (Map.Entry<String, Integer> unit : units.entrySet()) {
            String[] ids = unit.getKey().split(",");
            BigDecimal price = restaurant.unitPrice(ids, pickup).multiply(BigDecimal.valueOf(unit.getValue()));
            out.open("pr").element("qt", unit.getValue()).element("nm", restaurant.name(ids[0]));
            for (int i = 1; i < ids.length; i++) {
                out.element("ad", restaurant.name(ids[i]));
            }
            out.element("pc", money(price)).close();
        }
        // The plastic bag the total holds is a line of its own.
        BigDecimal bag = restaurant.plasticBag(pickup);
        if (bag.signum() != 0) {
            out.open("pr").element("qt", 1).element("nm", restaurant.plasticBagName).element("pc", money(bag)).close();
        }
        String tracker = call.serverUrl() + "/foodtracker/" + order.id;
        return out.close()
                .element("di", money(order.costs.discount))
                .element("dc", money(order.costs.deliveryCosts))
                .element("tc", money(order.costs.transactionCosts))
                .element("pc", money(order.total))
                .element("pm", order.paymentMethod)
                .element("ftr", tracker)
                .element("fts", tracker + "?shared=1")
                .open("tp").element("tt", pickup || order.tip != null ? 0 : 1).element("ta", order.tip == null ? null : money(order.tip)).close()
                .close().toString();
    }

    /**
     * The order with that id in the country, if the caller placed it: a guest known by its client
     * id, a user by the e-mail address.
     */
    Checkout.Order owned(String country, String id, boolean guest, String clientId, String email) throws WebService.Failure {
        Checkout.Order order = find(country, id);
        if (order == null || (guest ? !order.clientId.equals(clientId) : !order.email.equalsIgnoreCase(email))) {
            throw new WebService.Failure(UNKNOWN_ORDER, "Order " + id + " not found");
        }
        return order;
    }

    /**
     * A street address split into the street and the house number after its last space ("Damrak
     * 10": "Damrak", "10"); a last word without a digit is no house number ("").
     */
    static String[] street(String address) {
        String trimmed = address.trim();
        int space = trimmed.lastIndexOf(' ');
        if (space < 0 || !trimmed.substring(space).matches(".*\\d.*")) {
            return new String[] {trimmed, ""};
        }
        return new String[] {trimmed.substring(0, space).trim(), trimmed.substring(space + 1)};
    }

    /** The food tracker page of an order: where it is, by the minutes since it was placed. */
    String trackerPage(String orderId) throws IOException {
        Checkout.Order order = find(null, orderId);
        if (order == null) {
            return null;
        }
        // The order was placed at the local time of its country.
        long minutes = Duration.between(order.placed, LocalDateTime.now(clock.withZone(Places.load(data, order.country).zone))).toMinutes();
        String status = minutes < 15 ? "being prepared" : minutes < DELIVERED_MINUTES ? "on its way" : "delivered";
        return "<html><body><h1>Order " + order.number + "</h1><p>Your order is " + status + ".</p></body></html>";
    }

    private Checkout.Order find(String country, String id) {
        for (Checkout.Order order : checkout.orders()) {
            if (order.id.equals(id) && (country == null || order.country.equals(country))) {
                return order;
            }
        }
        return null;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
