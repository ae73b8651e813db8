package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Online payment. reserveorder for a method paid on a payment page checks the order as Checkout
 * does and answers the address of a page the stand-in serves itself, /pay/{id}: Pay and Cancel,
 * whose forms (POST /pay/{id}/pay and /pay/{id}/cancel) record the outcome and send the browser
 * back to the app's scheme with the payment id. A paid order is kept then. Each method's status
 * call answers from what the page recorded. recurringpayments checks or forgets the payment
 * methods kept for a user: those paid with the recurring choice (var31 "1") by a logged-in user.
 */
final class Payments {

    /** The scheme the payment page sends the browser back to the app with. */
    static final String APP_SCHEME = "telvinor";
    /** An unpaid payment expires after this. */
    private static final Duration EXPIRY = Duration.ofMinutes(15);
    /** The status codes of an unpaid payment, added to the method times 100 in the error answer. */
    private static final int EXPIRED = 3;
    private static final int CANCELLED = 5;
    private static final int PENDING = 6;

    /** The status calls of the methods paid on a page, by method. */
    static final Map<String, String> STATUS_CALLS = new HashMap<>();

    static {
        String[] calls = {"3", "idealmobiel", "6", "creditcardmobiel", "15", "sofortmobiel", "16", "mrcashmobiel",
                "18", "paypalmobiel", "26", "postfinancestatus", "31", "payumobiel"};
        for (int index = 0; index < calls.length; index += 2) {
            STATUS_CALLS.put(calls[index], calls[index + 1]);
        }
    }

    /** A reserved order with the outcome of its payment: null while open, else the order kept or the status. */
    private static final class Payment {
        final String id;
        final WebService.Call call;
        final Checkout.Costs costs;
        final Instant reserved;
        Checkout.Order order;
        int status;

        Payment(String id, WebService.Call call, Checkout.Costs costs, Instant reserved) {
            this.id = id;
            this.call = call;
            this.costs = costs;
            this.reserved = reserved;
        }

        String method() {
            return call.value(21);
        }
    }

    private final Checkout checkout;
    private final Clock clock;
    private final Map<String, Payment> payments = new ConcurrentHashMap<>();
    /** "user/method" of the payment methods kept for a user. */
    private final Set<String> kept = ConcurrentHashMap.newKeySet();

    Payments(Checkout checkout, Clock clock) {
        this.checkout = checkout;
        this.clock = clock;
    }

    /**
     * reserveorder: for a method paid on a page the order is checked and its payment opened,
     * answering &lt;po&gt;&lt;pu&gt;page&lt;/pu&gt;&lt;/po&gt;; other methods are Checkout's.
     */
    String reserveOrder(WebService.Call call) throws IOException, WebService.Failure {
        if (!STATUS_CALLS.containsKey(call.value(21))) {
            return checkout.reserveOrder(call);
        }
        Payment payment = new Payment(UUID.randomUUID().toString(), call, checkout.check(call, false), clock.instant());
        payments.put(payment.id, payment);
        return new Xml.Writer().open("po").element("pu", call.serverUrl() + "/pay/" + payment.id).close().toString();
    }

    /**
     * The status call of a method: var2 the payment id. A paid order:
     * &lt;ps&gt;&lt;cu&gt;customer&lt;/cu&gt;&lt;on&gt;number&lt;/on&gt;&lt;oi&gt;id&lt;/oi&gt;&lt;ci&gt;client
     * id (guests)&lt;/ci&gt;&lt;/ps&gt;; else an error coded method * 100 + status (expired, cancelled or
     * pending).
     */
    String status(WebService.Call call) throws WebService.Failure {
        Payment payment = payments.get(call.value(2));
        if (payment == null || !call.value(1).equals(STATUS_CALLS.get(payment.method()))) {
            throw new WebService.Failure(WebService.INVALID_VALUE, "No " + call.value(1) + " payment " + call.value(2));
        }
        synchronized (payment) {
            if (payment.order == null) {
                int status = payment.status != 0 ? payment.status : expired(payment) ? EXPIRED : PENDING;
                throw new WebService.Failure(Integer.parseInt(payment.method()) * 100 + status, "Payment " + payment.id + " is not paid");
            }
            return new Xml.Writer().open("ps")
                    .element("cu", payment.order.clientId)
                    .element("on", payment.order.number)
                    .element("oi", payment.order.id)
                    .element("ci", payment.call.value(27).isEmpty() ? payment.order.clientId : null)
                    .close().toString();
        }
    }

    /**
     * recurringpayments: var2 "check" or "delete", var3 method, var4 client id, var5 user. Whether
     * the method is kept for the user (check) or was and is now forgotten (delete):
     * &lt;rc&gt;&lt;ok&gt;1 or 0&lt;/ok&gt;&lt;/rc&gt;.
     */
    String recurringPayments(WebService.Call call) throws WebService.Failure {
        String key = (call.value(5).isEmpty() ? call.value(4) : call.value(5)) + "/" + call.value(3);
        boolean ok;
        switch (call.value(2)) {
            case "check": ok = kept.contains(key); break;
            case "delete": ok = kept.remove(key); break;
            default: throw new WebService.Failure(WebService.INVALID_VALUE, "Unknown action " + call.value(2));
        }
        return new Xml.Writer().open("rc").element("ok", ok ? 1 : 0).close().toString();
    }

    /** The payment page /pay/{id} and its buttons' forms, /pay/{id}/pay and /pay/{id}/cancel. */
    void handle(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        Payment payment = parts.length > 2 ? payments.get(parts[2]) : null;
        if (payment == null) {
            StandInServer.send(exchange, 404, "text/plain", "no such payment");
        } else if (parts.length == 3 && "GET".equals(exchange.getRequestMethod())) {
            page(exchange, payment);
        } else if (parts.length == 4 && "POST".equals(exchange.getRequestMethod())
                && (parts[3].equals("pay") || parts[3].equals("cancel"))) {
            decide(exchange, payment, parts[3].equals("pay"));
        } else {
            StandInServer.send(exchange, 404, "text/plain", "no such call: " + path);
        }
    }

    private void page(HttpExchange exchange, Payment payment) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h1>Pay your order</h1>");
        synchronized (payment) {
            if (payment.order == null && payment.status == 0 && !expired(payment)) {
                html.append("<form method=\"post\" action=\"/pay/").append(payment.id).append("/pay\"><button>Pay</button></form>")
                        .append("<form method=\"post\" action=\"/pay/").append(payment.id).append("/cancel\"><button>Cancel</button></form>");
            } else {
                html.append("<p>").append(payment.order != null ? "Paid" : "Not paid").append("</p>");
            }
        }
        StandInServer.send(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    /** Pays or cancels an open payment and sends the browser back to the app. */
    private void decide(HttpExchange exchange, Payment payment, boolean pay) throws IOException {
        boolean remember;
        synchronized (payment) {
            if (payment.order != null || payment.status != 0 || expired(payment)) {
                StandInServer.send(exchange, 409, "text/plain", "the payment is closed");
                return;
            }
            remember = pay && "1".equals(payment.call.value(31)) && !payment.call.value(27).isEmpty();
            if (!pay) {
                payment.status = CANCELLED;
            } else {
                try {
                    payment.order = checkout.keep(payment.call, payment.costs);
                } catch (WebService.Failure failure) {
                    StandInServer.send(exchange, 500, "text/plain", failure.getMessage());
                    return;
                }
            }
        }
        if (remember) {
            kept.add(payment.call.value(27) + "/" + payment.method());
        }
        String idName = payment.method().equals("26") ? "orderID" : "ec";
        exchange.getResponseHeaders().set("Location",
                APP_SCHEME + "://payment?" + idName + "=" + payment.id + "&reference=" + (remember ? 1 : 0));
        exchange.sendResponseHeaders(303, -1);
    }

    private boolean expired(Payment payment) {
        return clock.instant().isAfter(payment.reserved.plus(EXPIRY));
    }
}
