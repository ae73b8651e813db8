package standin;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tipping the driver of an order placed with the stand-in. The CDN's list of the ways to pay a tip
 * in a country (data/tipping.xml); tippingplacepayment, which pays the tip at once for a direct
 * method or answers the address of a tip payment page /tip/{invoice key} for the others, whose Pay
 * and Cancel forms record the outcome and send the browser back to the return address the app gave
 * (with result=success or result=cancelled); tippingpaymentstatus. A paid tip shows in the order's
 * details, and the order takes no second one.
 */
final class Tipping {

    static final int UNKNOWN_METHOD = 4101;
    static final int NOT_TIPPABLE = 4102;
    static final int NO_TOKEN = 4103;
    private static final String GOOGLE_PAY = "30";
    /** An unpaid tip payment fails after this. */
    private static final Duration EXPIRY = Duration.ofMinutes(15);

    /** A tip payment: pending until paid (success), cancelled, or failed once expired. */
    private static final class Tip {
        final String invoiceKey;
        final Checkout.Order order;
        final BigDecimal amount;
        final String returnUrl;
        final Instant placed;
        String status = "pending";

        Tip(String invoiceKey, Checkout.Order order, BigDecimal amount, String returnUrl, Instant placed) {
            this.invoiceKey = invoiceKey;
            this.order = order;
            this.amount = amount;
            this.returnUrl = returnUrl;
            this.placed = placed;
        }
    }

    private final Path data;
    private final Clock clock;
    private final OrderDetails orderDetails;
    private final Map<String, Tip> tips = new ConcurrentHashMap<>();

    Tipping(Path data, Clock clock, OrderDetails orderDetails) {
        this.data = data;
        this.clock = clock;
        this.orderDetails = orderDetails;
    }

    /**
     * GET /ws/6.0/tippingpaymentmethods/android/{country code}:
     * &lt;tpm&gt;&lt;pm&gt;&lt;id/&gt;&lt;nm/&gt;&lt;bks&gt;&lt;bk&gt;&lt;id/&gt;&lt;nm/&gt;&lt;/bk&gt;*&lt;/bks&gt;&lt;/pm&gt;*&lt;/tpm&gt;.
     */
    String paymentMethods(String countryCode) throws IOException {
        Xml.Writer out = new Xml.Writer().open("tpm");
        for (Element method : methods(countryCode)) {
            out.open("pm").element("id", method.getAttribute("id")).element("nm", method.getAttribute("name"));
            List<Element> banks = banks(method);
            if (!banks.isEmpty()) {
                out.open("bks");
                for (Element bank : banks) {
                    out.open("bk").element("id", bank.getAttribute("id")).element("nm", bank.getAttribute("name")).close();
                }
                out.close();
            }
            out.close();
        }
        return out.close().toString();
    }

    /**
     * tippingplacepayment: var2 e-mail, var3 token or client id, var4 "1" for a guest, var5 the
     * kind of order id, var6 order id, var7 the tip in cents, var8 country code, var9 site code,
     * var10 payment method, var11 bank, var12 return address, var13 Google Pay token. The order must
     * be the caller's delivery, not tipped yet. Answers &lt;tpp&gt;&lt;ik&gt;invoice key&lt;/ik&gt;&lt;pu&gt;page&lt;/pu&gt;&lt;/tpp&gt;,
     * without pu when paid at once.
     */
    String placePayment(WebService.Call call) throws IOException, WebService.Failure {
        Checkout.Order order = orderDetails.owned(call.countryIso(), call.value(6), "1".equals(call.value(4)), call.value(3), call.value(2));
        if ("3".equals(order.deliveryMethod) || order.tip != null) {
            throw new WebService.Failure(NOT_TIPPABLE, "Order " + order.id + " takes no tip");
        }
        Double cents = call.number(7);
        if (cents == null || cents <= 0) {
            throw new WebService.Failure(WebService.INVALID_VALUE, "No tip amount");
        }
        Element method = null;
        for (Element offered : methods(call.value(8))) {
            if (offered.getAttribute("id").equals(call.value(10))) {
                method = offered;
            }
        }
        if (method == null) {
            throw new WebService.Failure(UNKNOWN_METHOD, "Payment method " + call.value(10) + " takes no tips here");
        }
        List<Element> banks = banks(method);
        if (!banks.isEmpty() && banks.stream().noneMatch(bank -> bank.getAttribute("id").equals(call.value(11)))) {
            throw new WebService.Failure(WebService.INVALID_VALUE, "No bank " + call.value(11));
        }
        boolean direct = "true".equals(method.getAttribute("direct"));
        if (direct && GOOGLE_PAY.equals(call.value(10)) && call.value(13).isEmpty()) {
            throw new WebService.Failure(NO_TOKEN, "Google Pay needs its token");
        }
        Tip tip = new Tip(UUID.randomUUID().toString(), order, BigDecimal.valueOf(cents.longValue(), 2), call.value(12), clock.instant());
        tips.put(tip.invoiceKey, tip);
        if (direct) {
            pay(tip);
        }
        return new Xml.Writer().open("tpp")
                .element("ik", tip.invoiceKey)
                .element("pu", direct ? null : call.serverUrl() + "/tip/" + tip.invoiceKey)
                .close().toString();
    }

    /**
     * tippingpaymentstatus: var2 invoice key. &lt;tps&gt;&lt;st&gt;success, pending, failed or
     * cancelled&lt;/st&gt;&lt;/tps&gt;.
     */
    String status(WebService.Call call) throws WebService.Failure {
        Tip tip = tips.get(call.value(2));
        if (tip == null) {
            throw new WebService.Failure(WebService.INVALID_VALUE, "No tip payment " + call.value(2));
        }
        synchronized (tip) {
            if (tip.status.equals("pending") && expired(tip)) {
                tip.status = "failed";
            }
            return new Xml.Writer().open("tps").element("st", tip.status).close().toString();
        }
    }

    /** The tip payment page /tip/{key} and its buttons' forms, /tip/{key}/pay and /tip/{key}/cancel. */
    void handle(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        Tip tip = parts.length > 2 ? tips.get(parts[2]) : null;
        if (tip == null) {
            StandInServer.send(exchange, 404, "text/plain", "no such tip payment");
        } else if (parts.length == 3 && "GET".equals(exchange.getRequestMethod())) {
            StringBuilder html = new StringBuilder("<html><body><h1>Tip the driver: ").append(tip.amount.toPlainString()).append("</h1>");
            synchronized (tip) {
                if (tip.status.equals("pending") && !expired(tip)) {
                    html.append("<form method=\"post\" action=\"/tip/").append(tip.invoiceKey).append("/pay\"><button>Pay</button></form>")
                            .append("<form method=\"post\" action=\"/tip/").append(tip.invoiceKey).append("/cancel\"><button>Cancel</button></form>");
                } else {
                    html.append("<p>").append(tip.status.equals("success") ? "Paid" : "Not paid").append("</p>");
                }
            }
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
        } else if (parts.length == 4 && "POST".equals(exchange.getRequestMethod())
                && (parts[3].equals("pay") || parts[3].equals("cancel"))) {
            boolean paid = parts[3].equals("pay");
            synchronized (tip) {
                if (!tip.status.equals("pending") || expired(tip)) {
                    StandInServer.send(exchange, 409, "text/plain", "the tip payment is closed");
                    return;
                }
                if (paid) {
                    pay(tip);
                } else {
                    tip.status = "cancelled";
                }
            }
            exchange.getResponseHeaders().set("Location",
                    tip.returnUrl + (tip.returnUrl.contains("?") ? "&" : "?") + "result=" + (paid ? "success" : "cancelled"));
            exchange.sendResponseHeaders(303, -1);
        } else {
            StandInServer.send(exchange, 404, "text/plain", "no such call: " + path);
        }
    }

    private void pay(Tip tip) {
        synchronized (tip) {
            tip.status = "success";
            tip.order.tip = tip.amount;
        }
    }

    private boolean expired(Tip tip) {
        return clock.instant().isAfter(tip.placed.plus(EXPIRY));
    }

    /** The tip payment methods of the country with that internal code. */
    private List<Element> methods(String countryCode) throws IOException {
        for (Element country : Xml.children(Xml.load(data.resolve("tipping.xml")), "country")) {
            if (country.getAttribute("code").equals(countryCode)) {
                return Xml.children(country, "method");
            }
        }
        return new ArrayList<>();
    }

    private List<Element> banks(Element method) throws IOException {
        return "ideal".equals(method.getAttribute("banks"))
                ? Xml.children(Xml.load(data.resolve("idealbanks.xml")), "bank") : new ArrayList<>();
    }
}
