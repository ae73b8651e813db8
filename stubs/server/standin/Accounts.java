package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The account methods of the XML web service. An account belongs to a country and is made by
 * createaccount with an e-mail address, a password and a name; it logs in once the link of its
 * verification mail is opened (GET /verify/{code}). A login answers the account with its login
 * token, the orders placed as a guest with its e-mail address that it can import, and its saved
 * addresses: those of its own orders (placed logged in, or imported), newest first. A social
 * login is linked to the account whose password is entered with it; the social network itself
 * cannot be asked, so a social token alone logs in only to the account it is linked to. Accounts
 * live in memory: a stand-in started again knows none. Mails are not sent but kept (mails()) and
 * printed; a reset mail's link (GET /password/{code}?password=...) sets a new password.
 */
public final class Accounts {

    static final int UNVERIFIED = 5;
    static final int WRONG_PASSWORD = 5101;
    static final int TOKEN_INVALID = -104;
    static final int EMAIL_USED = 10021;
    static final int NAME_MISSING = 10022;
    static final int PASSWORD_WEAK = 10023;
    static final int EMAIL_INVALID = 10024;

    /** A mail the service would send. */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String link;

        Mail(String to, String subject, String link) {
            this.to = to;
            this.subject = subject;
            this.link = link;
        }
    }

    private static final class Account {
        final String id;
        final String country;
        final String email;
        final String token = UUID.randomUUID().toString();
        final Set<String> imported = new HashSet<>();
        String password;
        String code = UUID.randomUUID().toString();
        boolean verified;
        String socialToken;

        Account(String id, String country, String email, String password) {
            this.id = id;
            this.country = country;
            this.email = email;
            this.password = password;
        }
    }

    private final Checkout checkout;
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<Mail> mails = Collections.synchronizedList(new ArrayList<>());

    Accounts(Checkout checkout) {
        this.checkout = checkout;
    }

    /** The mails sent so far, oldest first. */
    public List<Mail> mails() {
        synchronized (mails) {
            return new ArrayList<>(mails);
        }
    }

    /**
     * createaccount: var2 e-mail, var3 password, var4 name, var5 country code, var6 site code, var7
     * language. A new, unverified account gets a verification mail:
     * &lt;ca&gt;&lt;vf&gt;0&lt;/vf&gt;&lt;ui&gt;&lt;id/&gt;&lt;un/&gt;&lt;ma/&gt;&lt;/ui&gt;&lt;/ca&gt;.
     */
    synchronized String create(WebService.Call call) throws WebService.Failure {
        String email = call.value(2).trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new WebService.Failure(EMAIL_INVALID, "Invalid e-mail address " + email);
        }
        if (account(call.countryIso(), email) != null) {
            throw new WebService.Failure(EMAIL_USED, "There is an account for " + email);
        }
        if (call.value(4).trim().isEmpty()) {
            throw new WebService.Failure(NAME_MISSING, "No name");
        }
        if (call.value(3).length() < 8) {
            throw new WebService.Failure(PASSWORD_WEAK, "The password has fewer than 8 characters");
        }
        Account account = new Account(String.valueOf(accounts.size() + 1), call.countryIso(), email, call.value(3));
        accounts.put(key(account.country, email), account);
        mail(account, "Confirm your e-mail address", call.serverUrl() + "/verify/" + account.code);
        return new Xml.Writer().open("ca").element("vf", 0)
                .open("ui").element("id", account.id).element("un", email).element("ma", email).close()
                .close().toString();
    }

    /**
     * userauth: var2 e-mail, var3 password or login token, var4 country code, var5 client id, var6
     * site code, var7 1 for a social login, var8 its type, var9 its token. Answers
     * &lt;ua&gt;&lt;ui&gt;&lt;id/&gt;&lt;un/&gt;&lt;ma/&gt;&lt;tk/&gt;&lt;oo/&gt;&lt;ad&gt;&lt;ai/&gt;&lt;sn/&gt;&lt;hn/&gt;&lt;pc/&gt;&lt;tn/&gt;&lt;/ad&gt;...&lt;/ui&gt;
     * &lt;sl/&gt;&lt;sr&gt;0&lt;/sr&gt;&lt;/ua&gt;.
     */
    synchronized String login(WebService.Call call) throws WebService.Failure {
        String iso = call.countryIso();
        boolean social = !call.value(7).isEmpty() && !"0".equals(call.value(7));
        Account account;
        if (social && call.value(2).isEmpty()) {
            account = null;
            for (Account candidate : accounts.values()) {
                if (candidate.country.equals(iso) && call.value(9).equals(candidate.socialToken)) {
                    account = candidate;
                }
            }
            if (account == null) {
                throw new WebService.Failure(TOKEN_INVALID, "This social login is linked to no account");
            }
        } else {
            account = account(iso, call.value(2));
            String credentials = call.value(3);
            if (account == null || !(credentials.equals(account.password) || credentials.equals(account.token))) {
                throw new WebService.Failure(WRONG_PASSWORD, "Wrong e-mail address or password");
            }
            if (!account.verified) {
                throw new WebService.Failure(UNVERIFIED, "The e-mail address is not verified");
            }
            if (social) {
                account.socialToken = call.value(9);
            }
        }
        Xml.Writer out = new Xml.Writer().open("ua").open("ui")
                .element("id", account.id)
                .element("un", account.email)
                .element("ma", account.email)
                .element("tk", account.token)
                .element("oo", oldOrders(account).size());
        Map<String, Checkout.Order> addresses = new LinkedHashMap<>();
        for (Checkout.Order order : orders(account)) {
            if ("1".equals(order.deliveryMethod) && !order.street.isEmpty()) {
                addresses.putIfAbsent(String.join("|", order.street, order.postcode, order.city).toLowerCase(Locale.ROOT), order);
            }
        }
        for (Checkout.Order order : addresses.values()) {
            String[] street = OrderDetails.street(order.street);
            out.open("ad")
                    .element("ai", order.id)
                    .element("sn", street[0])
                    .element("hn", street[1])
                    .element("pc", order.postcode)
                    .element("tn", order.city)
                    .close();
        }
        return out.close().element("sl", social ? 1 : 0).element("sr", 0).close().toString();
    }

    /**
     * importoldorders: var2 e-mail, var3 login token, var4 country code, var5 client id, var6 site
     * code. The account's guest orders become its own: &lt;io/&gt;.
     */
    synchronized String importOrders(WebService.Call call) throws WebService.Failure {
        Account account = authorized(call.countryIso(), call.value(2), call.value(3));
        for (Checkout.Order order : oldOrders(account)) {
            account.imported.add(order.id);
        }
        return new Xml.Writer().open("io").close().toString();
    }

    /**
     * resetpassword: var2 e-mail, var3 country code, var4 language, var5 site code. Mails the
     * account a link to set a new password: &lt;rs/&gt;.
     */
    synchronized String resetPassword(WebService.Call call) throws WebService.Failure {
        Account account = account(call.countryIso(), call.value(2));
        if (account == null) {
            throw new WebService.Failure(WebService.NOTHING_FOUND, "There is no account for " + call.value(2).trim());
        }
        mail(account, "Choose a new password", call.serverUrl() + "/password/" + account.code);
        return new Xml.Writer().open("rs").close().toString();
    }

    /**
     * resendverificationemail: var2 e-mail, var3 country code, var4 site code, var5 language. An
     * unverified account gets its verification mail again: &lt;rv&gt;&lt;ok&gt;1&lt;/ok&gt;&lt;/rv&gt;, else 0.
     */
    synchronized String resendVerification(WebService.Call call) throws WebService.Failure {
        Account account = account(call.countryIso(), call.value(2));
        boolean sent = account != null && !account.verified;
        if (sent) {
            mail(account, "Confirm your e-mail address", call.serverUrl() + "/verify/" + account.code);
        }
        return new Xml.Writer().open("rv").element("ok", sent ? 1 : 0).close().toString();
    }

    /**
     * A call of the user var&lt;user&gt; with the login var&lt;credentials&gt;: an account the
     * stand-in knows must give its password or token. Calls without a user, or of an account made
     * before the stand-in started, pass.
     */
    synchronized void checkLogin(WebService.Call call, int user, int credentials) throws WebService.Failure {
        if (!call.value(user).isEmpty() && account(call.countryIso(), call.value(user)) != null) {
            authorized(call.countryIso(), call.value(user), call.value(credentials));
        }
    }

    /**
     * The pages of the mails' links: /verify/{code} confirms the e-mail address,
     * /password/{code}?password=... sets a new password (8 characters or more).
     */
    synchronized void handle(HttpExchange exchange, String page, String code) throws IOException {
        Account account = null;
        for (Account candidate : accounts.values()) {
            if (candidate.code.equals(code)) {
                account = candidate;
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        String password = query == null || !query.startsWith("password=") ? "" : URLDecoder.decode(query.substring(9), "UTF-8");
        String answer;
        if (account == null) {
            answer = "This link is no longer valid.";
        } else if (page.equals("verify")) {
            account.verified = true;
            account.code = UUID.randomUUID().toString();
            answer = "Thank you, " + account.email + " is confirmed. You can log in now.";
        } else if (password.length() < 8) {
            answer = "Add ?password= and a new password of 8 characters or more to this address.";
        } else {
            account.password = password;
            account.code = UUID.randomUUID().toString();
            answer = "Your new password is set.";
        }
        StandInServer.send(exchange, account == null ? 404 : 200, "text/html; charset=utf-8", "<html><body><p>" + Xml.escape(answer) + "</p></body></html>");
    }

    /**
     * getloyaltypoints: var2 e-mail, var3 login token, var4 country code, var5 site code. The
     * account's points, a point per whole euro of its own orders: &lt;lp&gt;&lt;pt&gt;points&lt;/pt&gt;&lt;/lp&gt;.
     */
    synchronized String loyaltyPoints(WebService.Call call) throws WebService.Failure {
        int points = 0;
        for (Checkout.Order order : orders(authorized(call.countryIso(), call.value(2), call.value(3)))) {
            points += order.total.intValue();
        }
        return new Xml.Writer().open("lp").element("pt", points).close().toString();
    }

    /** The own orders of the account with this e-mail address and login, newest first. */
    synchronized List<Checkout.Order> orders(String iso, String email, String credentials) throws WebService.Failure {
        return orders(authorized(iso, email, credentials));
    }

    private Account authorized(String iso, String email, String credentials) throws WebService.Failure {
        Account account = account(iso, email);
        if (account == null || !(credentials.equals(account.token) || credentials.equals(account.password))) {
            throw new WebService.Failure(TOKEN_INVALID, "The login is not valid");
        }
        return account;
    }

    private Account account(String iso, String email) {
        return accounts.get(key(iso, email));
    }

    private static String key(String iso, String email) {
        return iso + " " + email.trim().toLowerCase(Locale.ROOT);
    }

    /** The account's own orders: placed logged in or imported, newest first. */
    private List<Checkout.Order> orders(Account account) {
        List<Checkout.Order> own = new ArrayList<>();
        for (Checkout.Order order : checkout.orders()) {
            if (order.country.equals(account.country) && order.email.equalsIgnoreCase(account.email)
                    && (order.clientId.isEmpty() || account.imported.contains(order.id))) {
                own.add(0, order);
            }
        }
        return own;
    }

    /** The orders placed as a guest with the account's e-mail address that it has not imported. */
    private List<Checkout.Order> oldOrders(Account account) {
        List<Checkout.Order> old = new ArrayList<>();
        for (Checkout.Order order : checkout.orders()) {
            if (order.country.equals(account.country) && order.email.equalsIgnoreCase(account.email)
                    && !order.clientId.isEmpty() && !account.imported.contains(order.id)) {
                old.add(order);
            }
        }
        return old;
    }

    private void mail(Account account, String subject, String link) {
        mails.add(new Mail(account.email, subject, link));
        System.out.println("Mail to " + account.email + ": " + subject + ": " + link);
    }
}
