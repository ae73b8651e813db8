/*
 * Builds and sends numbered form-encoded POST requests to an XML web service, with one send method
 * per operation: geolocation lookup, placing orders, payment status, login, order import, password
 * reset, order history, voucher checks, recurring payments, account creation and resending
 * verification email. Each send method creates a parser for the reply and fills an ordered list of
 * pairs. In each pair, first holds the value and second is the text "True" or "False", which says
 * whether to URL-escape it. Most lists start with the operation name. The method then hands the
 * list to the inherited sendRequestInThread with an empty URL. prepareRequest turns such a list
 * into a request body and a connection. It prepends an MD5 signature, names each value var0, var1
 * and so on by position, adds version, system, app and language fields, and opens an instrumented
 * connection to a host built from the configured country and the tablet flag.
 */
package com.telvinor.android.requests;

import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.telvinor.android.Dataset;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.deprecateddata.EscapeChars;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.service.ServerSetting;
import com.telvinor.android.repositories.user.UserSocialType;
import com.telvinor.android.requests.parameters.CheckVoucherRequestParameter;
import com.telvinor.android.requests.parameters.CreateAccountRequestParameter;
import com.telvinor.android.requests.parameters.GeoLocationRequestParameter;
import com.telvinor.android.requests.parameters.HistoryDetailsRequestParameter;
import com.telvinor.android.requests.parameters.ImportOrderRequestParameter;
import com.telvinor.android.requests.parameters.OnlinePaymentStatusRequestParameter;
import com.telvinor.android.requests.parameters.OnlinePaymentUserRequestParameter;
import com.telvinor.android.requests.parameters.OrderRequestParameter;
import com.telvinor.android.requests.parameters.OrderWithOnlinePaymentRequestParameter;
import com.telvinor.android.requests.parameters.RecurringPaymentRequestParameter;
import com.telvinor.android.requests.parameters.ResendVerificationEmailRequestParameter;
import com.telvinor.android.requests.parameters.ResetPasswordRequestParameter;
import com.telvinor.android.requests.parameters.UserLoginRequestParameter;
import com.telvinor.android.requests.parser.xml.XMLCheckVoucherRequestParser;
import com.telvinor.android.requests.parser.xml.XMLCreateAccountRequestParser;
import com.telvinor.android.requests.parser.xml.XMLGeoLocationRequestParser;
import com.telvinor.android.requests.parser.xml.XMLHistoryDetailsRequestParser;
import com.telvinor.android.requests.parser.xml.XMLImportOrderRequestParser;
import com.telvinor.android.requests.parser.xml.XMLOnlinePaymentStatusRequestParser;
import com.telvinor.android.requests.parser.xml.XMLOrderRequestParser;
import com.telvinor.android.requests.parser.xml.XMLOrderWithOnlinePaymentRequestParser;
import com.telvinor.android.requests.parser.xml.XMLRecurringPaymentRequestParser;
import com.telvinor.android.requests.parser.xml.XMLResendVerificationEmailRequestParser;
import com.telvinor.android.requests.parser.xml.XMLResetPasswordRequestParser;
import com.telvinor.android.requests.parser.xml.XMLUserLoginRequestParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;

/**
 * Position in the pair list is the whole protocol here: the server sees only varN names.
 * Inserting, removing or reordering a pair in any sender shifts every later index.
 */
public class XMLRequestHelper extends RequestHelper {

    /**
     * Only one of these two constants is used per instance, chosen in getPassword by isTablet. It
     * is appended to the signature input but never sent as a field itself.
     */
    protected static final String CREDENTIAL_TABLET = "TABLET_CREDENTIAL_PLACEHOLDER";
    protected static final String CREDENTIAL_PHONE = "PHONE_CREDENTIAL_PLACEHOLDER";
    /**
     * Sent as the version field in every request body built by prepareRequest.
     */
    public static final String WEBSERVICE_VERSION = "5.27";
    /**
     * The debug paths are reused as the path tails of the endpoints below, so changing one changes
     * both.
     */
    private static final String DEBUG_SERVICE_ENDPOINT_PHONE
            = "/android/android.php";
    private static final String DEBUG_SERVICE_ENDPOINT_TABLET
            = "/androidtablet/at.php";
    /**
     * Host and path that getURL appends after the lowercased country prefix and a dot.
     */
    protected static final String SERVICE_ENDPOINT_PHONE = "mealservice.example"
            + DEBUG_SERVICE_ENDPOINT_PHONE;
    protected static final String SERVICE_ENDPOINT_TABLET = "mealservice.example"
            + DEBUG_SERVICE_ENDPOINT_TABLET;
    /**
     * Fixed at construction; it selects both the endpoint in getURL and the credential in
     * getPassword.
     */
    private boolean isTablet;

    /**
     * Supplies the current country, used for the default URL and the extra-address JSON, and the
     * current language. It stays null until the constructor's inject call runs.
     */
    @Inject
    protected ConfigRepository configRepository;

    private String currentUrl = "https://www.mealservice.example";

    public XMLRequestHelper(Dataset dataset, boolean isTablet) {
        super(dataset);
        this.isTablet = isTablet;

        // Must run before any request is prepared, since prepareRequest and both order senders
        // dereference configRepository.
        TakeawayApplication.getOrderFlowComponent().inject(this);
    }

    private String getURL(Country countryCode) {
        String url;
        url = "https://";
        url += (countryCode != null) ?
                countryCode.getIsoCode().toLowerCase(Locale.ENGLISH) :
                this.dataset.getString(R.string.defaultCountryLocal);
        url += ".";
        url += ((this.isTablet) ? SERVICE_ENDPOINT_TABLET:
                SERVICE_ENDPOINT_PHONE);
        return url;
    }

    public void setCurrentURL(String url) {
        currentUrl = url;
    }

    /**
     * The returned constant is mixed into the MD5 signature in prepareRequest.
     */
    private String getPassword() {
        return ((this.isTablet) ? CREDENTIAL_TABLET : CREDENTIAL_PHONE);
    }

    /**
     * The four positional values are the operation name, latitude, longitude and country code,
     * none escaped. showProgress goes both to the parser and to sendRequestInThread.
     */
    @Override
    public void sendGeoLocationRequest(GeoLocationRequestParameter params, RequestEventHandler eventHandler, boolean showProgress) {
        RequestAnswerParser parser = new XMLGeoLocationRequestParser(showProgress,
                params.getRestaurantId());

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("getdatafromgeolocation", "False"));
        nameValuePairs.add(new Pair<>(params.getLatitude(), "False"));
        nameValuePairs.add(new Pair<>(params.getLongitude(), "False"));
        nameValuePairs.add(new Pair<>(params.getCountryCode(), "False"));

        sendRequestInThread("", "POST", nameValuePairs, parser, eventHandler, showProgress);
    }

    /**
     * Fills the order layout: operation name, then customer, address, order, country and login
     * fields, then location and extra fields. sendOrderWithOnlinePaymentRequest uses the same slot
     * order, so both must change together.
     */
    @Override
    public void sendOrderRequest(OrderRequestParameter param,
                                 RequestEventHandler eventHandler) {
        RequestAnswerParser parser;
        parser = new XMLOrderRequestParser();

        // Send client id if user didn't login.
        String clientId = (!param.isLoggedIn()) ? param.getClientId() : "";

        // Turns a null or empty guest client id, and any logged-in case, into "", so the client-id
        // slot is always present.
        if (clientId == null || clientId.length() == 0 || param.isLoggedIn()) {
            clientId = "";
        }

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();

        // Fixed method name, depends on payment method
        if (param.getOrder().getPaymentMethod().equals(String.valueOf(13)) ||
                param.getOrder().getPaymentMethod().equals(String.valueOf(34))) {
            // Payment methods 13 and 34 use reserveorder; every other method uses placeorder. The
            // voucher slot further down uses the same test.
            nameValuePairs.add(new Pair<>("reserveorder", "False"));
        } else {
            nameValuePairs.add(new Pair<>("placeorder", "False"));
        }
        // Empty placeholder slots keep later indices aligned; dropping one moves every following
        // var number down by one.
        nameValuePairs.add(new Pair<>("", "False"));
        // Values flagged "True", such as free text like names and addresses, go through
        // EscapeChars.forURL in prepareRequest; "False" values are appended raw.
        nameValuePairs.add(new Pair<>(param.getOrder().getName(), "True"));
        nameValuePairs.add(new Pair<>(param.getOrder().getCompanyName(), "True"));
        nameValuePairs.add(new Pair<>(param.getOrder().getAddress().getStreet(), "True"));
        nameValuePairs.add(new Pair<>("", "False"));
        nameValuePairs.add(new Pair<>(param.getOrder().getAddress().getPostcode(), "True"));
        nameValuePairs.add(new Pair<>(param.getOrder().getAddress().getCity(), "True"));
        nameValuePairs.add(new Pair<>(param.getOrder().getAddress().getPhonenumber(), "True"));
        nameValuePairs.add(new Pair<>(param.getOrder().getEMail(), "True"));
        nameValuePairs.add(new Pair<>(param.getOrder().getDeliveryTime(), "True"));
        nameValuePairs.add(new Pair<>(param.getOrder().getPaymentPart(), "True"));
        nameValuePairs.add(new Pair<>(param.getOrder().getRemarks(), "True"));
        nameValuePairs.add(new Pair<>(param.getOrder().getNewsLetter(), "False"));
        nameValuePairs.add(new Pair<>(param.getOrder().getRestaurantId(), "False"));
        nameValuePairs.add(new Pair<>(param.getOrder().getFormattedOrder(), "True"));
        nameValuePairs.add(new Pair<>(param.getCountry().getSitecode() + "", "False"));
        nameValuePairs.add(new Pair<>(param.getLanguage(), "False"));
        nameValuePairs.add(new Pair<>(param.getCountry().getCountryInternalCode(), "False"));
        nameValuePairs.add(new Pair<>(clientId, "False"));
        nameValuePairs.add(new Pair<>(param.getOrder().getPaymentMethod(), "False"));
        // This empty slot is where the online-payment variant sends the bank id.
        nameValuePairs.add(new Pair<>("", "False"));
        nameValuePairs.add(new Pair<>(param.getOrder().getFoodTrackerId(), "False"));
        // Without a delivery area an empty value still fills the slot.
        nameValuePairs.add(new Pair<>(param.getOrder().getAddress().getDeliveryArea() != null ? param.getOrder().getAddress().getDeliveryArea().getId() : "", "True"));
        nameValuePairs.add(new Pair<>((dataset.getPackageName() != null ? dataset.getPackageName() : ""), "False"));
        // Pickup orders send an empty extra address. Otherwise the JSON is built with the internal
        // code of the country in configRepository, not param.getCountry().
        nameValuePairs.add(new Pair<>(dataset.getOrderMode() == OrderMode.PICKUP ? "" : param.getOrder().getAddress().getExtraAddressJSON(configRepository.getCountry().getValue().getCountryInternalCode()), "True"));
        // Guests send empty email, credentials and address id, so these three slots exist whether
        // or not the user is logged in.
        nameValuePairs.add(new Pair<>(param.isLoggedIn() ? param.getEmail() : "", "True"));
        nameValuePairs.add(new Pair<>(param.isLoggedIn() ? param.getCredentials() : "", "True"));
        // The address id is sent only when logged in and non-null.
        nameValuePairs.add(new Pair<>(param.isLoggedIn() && param.getOrder().getAddress().getId() != null ? param.getOrder().getAddress().getId() : "", "False"));
        nameValuePairs.add(new Pair<>(param.getOrder().getDeliveryMethod(), "True"));
        // A fixed "0" occupies the slot where the online-payment variant sends the recurring
        // payment value.
        nameValuePairs.add(new Pair<>("0", "True"));

        // Voucher code is only sent for reserved orders
        if (param.getOrder().getPaymentMethod().equals(String.valueOf(13))
                || param.getOrder().getPaymentMethod().equals(String.valueOf(34))) {
            String voucherCode = param.getOrder().getVoucherCode();
            // A null voucher code is sent as an empty escaped value.
            nameValuePairs.add(new Pair<>((voucherCode == null) ? "" : voucherCode, "True"));
        } else {
            // Other payment methods keep the voucher slot, but always empty and unescaped.
            nameValuePairs.add(new Pair<>("", "False"));
        }
        nameValuePairs.add(new Pair<>(param.getLatitude(), "False"));
        nameValuePairs.add(new Pair<>(param.getLongitude(), "False"));
        nameValuePairs.add(new Pair<>((param.getOrder().getProductRemarks() == null) ? "" : param.getOrder().getProductRemarks(), "True"));
        // Address accuracy is encoded as "1" or "0".
        nameValuePairs.add(new Pair<>(param.getIsAddressAccurate() ? "1" : "0", "False"));
        nameValuePairs.add(new Pair<>((param.getPlaceId() == null) ? "" : param.getPlaceId(), "True"));
        nameValuePairs.add(new Pair<>(param.getOrder().getTakeawayPaySpecifications() != null ?
                param.getOrder().getTakeawayPaySpecifications() : "", "True"));

        // The empty URL makes prepareRequest derive the endpoint from the configured country.
        this.sendRequestInThread("", "POST", nameValuePairs, parser,
                eventHandler, true);
    }

    /**
     * Always reserves the order, whatever the payment method, and fills the same slot layout as
     * sendOrderRequest. It sends the bank id and recurring payment value in the slots that hold ""
     * and "0" there, and always sends the voucher code.
     */
    @Override
    public void sendOrderWithOnlinePaymentRequest(OrderWithOnlinePaymentRequestParameter params,
                                                  RequestEventHandler eventHandler) {
        RequestAnswerParser parser = new XMLOrderWithOnlinePaymentRequestParser();

        OnlinePaymentUserRequestParameter userParams = params.getUserParams();
        // A missing userParams counts as a guest, which also guards the later user field accesses.
        boolean isLoggedIn = userParams != null && userParams.getLoggedIn();
        // The client id is sent only for guests with a non-empty id; otherwise the slot is "".
        String clientId = (!isLoggedIn && params.getClientId() != null &&
                !params.getClientId().isEmpty()) ? params.getClientId() : "";

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("reserveorder", "False"));
        nameValuePairs.add(new Pair<>("", "False"));
        nameValuePairs.add(new Pair<>(params.getOrder().getName(), "True"));
        nameValuePairs.add(new Pair<>(params.getOrder().getCompanyName(), "True"));
        nameValuePairs.add(new Pair<>(params.getOrder().getAddress().getStreet(), "True"));
        nameValuePairs.add(new Pair<>("", "False"));
        nameValuePairs.add(new Pair<>(params.getOrder().getAddress().getPostcode(), "True"));
        nameValuePairs.add(new Pair<>(params.getOrder().getAddress().getCity(), "True"));
        nameValuePairs.add(new Pair<>(params.getOrder().getAddress().getPhonenumber(), "True"));
        nameValuePairs.add(new Pair<>(params.getOrder().getEMail(), "True"));
        nameValuePairs.add(new Pair<>(params.getOrder().getDeliveryTime(), "True"));
        nameValuePairs.add(new Pair<>(params.getOrder().getPaymentPart(), "True"));
        nameValuePairs.add(new Pair<>(params.getOrder().getRemarks(), "True"));
        nameValuePairs.add(new Pair<>(params.getOrder().getNewsLetter(), "False"));
        nameValuePairs.add(new Pair<>(params.getOrder().getRestaurantId(), "False"));
        nameValuePairs.add(new Pair<>(params.getOrder().getFormattedOrder(), "True"));
        nameValuePairs.add(new Pair<>(params.getCountry().getSitecode() + "", "False"));
        nameValuePairs.add(new Pair<>(params.getLanguage(), "False"));
        nameValuePairs.add(new Pair<>(params.getCountry().getCountryInternalCode(), "False"));
        nameValuePairs.add(new Pair<>(clientId, "False"));
        nameValuePairs.add(new Pair<>(params.getOrder().getPaymentMethod(), "False"));
        nameValuePairs.add(new Pair<>(params.getOrder().getBankId(), "False"));
        nameValuePairs.add(new Pair<>(params.getOrder().getFoodTrackerId(), "False"));
        nameValuePairs.add(new Pair<>(params.getOrder().getAddress().getDeliveryArea() != null ? params.getOrder().getAddress().getDeliveryArea().getId() : "", "True"));
        nameValuePairs.add(new Pair<>((dataset.getPackageName() != null ? dataset.getPackageName() : ""), "False"));
        nameValuePairs.add(new Pair<>(dataset.getOrderMode() == OrderMode.PICKUP ? "" : params.getOrder().getAddress().getExtraAddressJSON(configRepository.getCountry().getValue().getCountryInternalCode()), "True"));
        // The username is sent only when userParams exists, has a non-null username and is logged
        // in.
        nameValuePairs.add(new Pair<>(userParams != null && userParams.getUserName() != null && userParams.getLoggedIn() ? userParams.getUserName() : "", "True"));

        String credentials = "";
        if (userParams != null && userParams.getUserName() != null && userParams.getLoggedIn()) {
            // When payment security is required, the raw password is sent in the credentials slot
            // instead of the stored credentials. A null result from either getter becomes ""
            // below.
            credentials = params.isPaymentSecurityRequired() ? userParams.getPassword(): userParams.getCredentials();
        }

        nameValuePairs.add(new Pair<>((credentials != null) ? credentials : "", "True"));
        // The guard here is only that userParams exists, not that the user is logged in.
        nameValuePairs.add(new Pair<>(userParams != null && params.getOrder().getAddress().getId() != null ? params.getOrder().getAddress().getId() : "", "False"));
        nameValuePairs.add(new Pair<>(params.getOrder().getDeliveryMethod(), "False"));
        // Converts the recurring payment value to text with String.valueOf before adding it to the
        // list.
        nameValuePairs.add(new Pair<>(String.valueOf(params.getRecurringPaymentValue()), "False"));
        nameValuePairs.add(new Pair<>((params.getOrder().getVoucherCode() == null) ? "" : params.getOrder().getVoucherCode(), "True"));
        nameValuePairs.add(new Pair<>(params.getLatitude(), "False"));
        nameValuePairs.add(new Pair<>(params.getLongitude(), "False"));
        nameValuePairs.add(new Pair<>((params.getOrder().getProductRemarks() == null) ? "" : params.getOrder().getProductRemarks(), "True"));
        nameValuePairs.add(new Pair<>(params.getIsAddressAccurate() ? "1" : "0", "False"));
        nameValuePairs.add(new Pair<>((params.getPlaceId() == null) ? "" : params.getPlaceId(), "True"));
        nameValuePairs.add(new Pair<>(params.getOrder().getTakeawayPaySpecifications() != null ?
                params.getOrder().getTakeawayPaySpecifications() : "", "True"));

        this.sendRequestInThread("", "POST", nameValuePairs, parser, eventHandler, true);
    }

    /**
     * Has no operation name: var1 and var2 are the payment method string and the unique payment
     * id. Extra fields depend on the method code: 30 with a Google Pay token adds the escaped
     * token, and 18 adds a save reference, username and credentials. Any other code sends just the
     * two values.
     */
    @Override
    public void sendOnlinePaymentStatusRequest(OnlinePaymentStatusRequestParameter params, RequestEventHandler eventHandler) {
        RequestAnswerParser parser = new XMLOnlinePaymentStatusRequestParser();

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>(params.getPaymentMethodString(), "False"));
        nameValuePairs.add(new Pair<>(params.getUniquePaymentId(), "False"));

        if (params.getPaymentMethod().equals(String.valueOf(30)) &&
                params.getGooglePayToken() != null) {
            nameValuePairs.add(new Pair<>(params.getGooglePayToken(), "True"));
        } else if (params.getPaymentMethod().equals(String.valueOf(18))) {
            nameValuePairs.add(new Pair<>(params.getSaveReference(), "False"));
            boolean hasUsername = params.getUserName() != null;
            boolean hasCredentials = params.getCredentials() != null;

            // The escape flag follows presence, so a missing username or credential is sent as an
            // empty unescaped value and the slot count stays the same.
            nameValuePairs.add(new Pair<>((hasUsername) ? params.getUserName() : "", (hasUsername) ? "True" : "False"));
            nameValuePairs.add(new Pair<>((hasCredentials) ? params.getCredentials() : "", (hasCredentials) ? "True" : "False"));
        }

        this.sendRequestInThread("", "POST", nameValuePairs, parser,
                eventHandler, true);
    }

    /**
     * The country fields are added only when a country is present, so later indices shift. With a
     * country, var4 is the internal code and var5 the client id, counting the token at var0.
     * Without one, the client id becomes var4 and the site code slot disappears.
     */
    @Override
    public void sendUserLoginRequest(UserLoginRequestParameter param, RequestEventHandler eventHandler) {
        RequestAnswerParser parser = new XMLUserLoginRequestParser();

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("userauth", "False"));
        nameValuePairs.add(new Pair<>((param.getUserName() != null) ? param.getUserName() : "", "True"));
        nameValuePairs.add(new Pair<>((param.getCredentials() != null) ?
                param.getCredentials() : "", "True"));

        if (param.getCountry() != null) {
            nameValuePairs.add(new Pair<>(param.getCountry().getCountryInternalCode(), "False"));
        }

        // A null client id is sent as an empty value.
        nameValuePairs.add(new Pair<>(param.getClientId() != null ? param.getClientId():"", "False"));

        if (param.getCountry() != null) {
            nameValuePairs.add(new Pair<>(param.getCountry().getSitecode() + "", "False"));
        }

        // Both branches add three slots. A social login sends the Facebook type id, then the
        // actual social type id and the token. A non-social login sends the NotSocial id and two
        // blanks.
        if (param.getSocialType().getId() != UserSocialType.NotSocial.getId()) {
            nameValuePairs.add(new Pair<>(Integer.toString(UserSocialType.Facebook.getId()), "False"));
            nameValuePairs.add(new Pair<>(Integer.toString(param.getSocialType().getId()), "False"));
            nameValuePairs.add(new Pair<>(param.getSocialToken(), "False"));
        } else {
            nameValuePairs.add(new Pair<>(Integer.toString(UserSocialType.NotSocial.getId()), "False"));
            nameValuePairs.add(new Pair<>("", "False"));
            nameValuePairs.add(new Pair<>("", "False"));
        }

        this.sendRequestInThread("", "POST", nameValuePairs, parser,
                eventHandler, true);
    }

    /**
     * Values are passed without null checks; username and credentials are escaped.
     */
    @Override
    public void sendImportOrderRequest(ImportOrderRequestParameter param, RequestEventHandler eventHandler) {
        RequestAnswerParser parser = new XMLImportOrderRequestParser();

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("importoldorders", "False"));
        nameValuePairs.add(new Pair<>(param.getUserName(), "True"));
        nameValuePairs.add(new Pair<>(param.getCredentials(), "True"));
        nameValuePairs.add(new Pair<>(param.getCountry().getCountryInternalCode(), "False"));
        nameValuePairs.add(new Pair<>(param.getClientId(), "False"));
        nameValuePairs.add(new Pair<>(param.getCountry().getSitecode() + "", "False"));
        this.sendRequestInThread("", "POST", nameValuePairs, parser,
                eventHandler, true);
    }

    /**
     * Only the email is escaped; the country code, language and site code go raw.
     */
    @Override
    public void sendResetPasswordRequest(ResetPasswordRequestParameter params, RequestEventHandler eventHandler) {
        RequestAnswerParser parser = new XMLResetPasswordRequestParser();

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("resetpassword", "False"));
        nameValuePairs.add(new Pair<>(params.getEmail(), "True"));
        nameValuePairs.add(new Pair<>(params.getCountry().getCountryInternalCode(), "False"));
        nameValuePairs.add(new Pair<>(params.getLanguage(), "False"));
        nameValuePairs.add(new Pair<>(params.getCountry().getSitecode() + "", "False"));
        this.sendRequestInThread("", "POST", nameValuePairs, parser,
                eventHandler, true);
    }

    /**
     * The parser receives the order up front. The final flag passed to sendRequestInThread is
     * false, unlike most senders here.
     */
    @Override
    public void sendHistoryDetailsRequest(HistoryDetailsRequestParameter params, RequestEventHandler eventHandler) {
        RequestAnswerParser parser = new XMLHistoryDetailsRequestParser(params.getOrder());

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("getorderdetails", "False"));
        // A logged-in account sends its username or email and credentials. Otherwise the guest
        // email and client id fill the same two slots.
        if (params.getUserAccount() != null && params.getUserAccount().isLoggedIn()) {
            nameValuePairs.add(new Pair<>(params.getUserAccount().getUsernameOrEmail(), "True"));
            nameValuePairs.add(new Pair<>(params.getUserAccount().getCredentials(), "True"));
        } else {
            nameValuePairs.add(new Pair<>(params.getEmail(), "True"));
            nameValuePairs.add(new Pair<>(params.getClientId(), "False"));
        }
        nameValuePairs.add(new Pair<>(params.getCountry().getCountryInternalCode(), "False"));
        nameValuePairs.add(new Pair<>(params.getOrder().getId(), "False"));
        nameValuePairs.add(new Pair<>(params.getCountry().getSitecode() + "", "False"));
        // Login state is repeated as a trailing flag, "0" for logged in and "1" otherwise.
        // sendRecurringPaymentRequest uses the same convention.
        nameValuePairs.add(new Pair<>((params.getUserAccount() != null && params.getUserAccount().isLoggedIn()) ? "0" : "1", "False"));

        this.sendRequestInThread("", "POST", nameValuePairs, parser,
                eventHandler, false);
    }

    /**
     * Also passes false as the final flag to sendRequestInThread.
     */
    @Override
    public void sendCheckVoucherRequest(CheckVoucherRequestParameter params, RequestEventHandler eventHandler) {
        RequestAnswerParser parser = new XMLCheckVoucherRequestParser();

        String customerId;
        // A null customer id becomes "". The following line then leaves any non-empty id as is.
        if (params.getCustomerId() != null) {
            customerId = params.getCustomerId();
        } else {
            customerId = "";
        }
        customerId = (customerId == null || customerId.length() == 0) ? "" : customerId;

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("checkvoucher", "False"));
        nameValuePairs.add(new Pair<>(params.getVoucherCode(), "True"));
        nameValuePairs.add(new Pair<>(params.getSiteCode(), "False"));
        nameValuePairs.add(new Pair<>(params.getRestaurantId(), "False"));
        nameValuePairs.add(new Pair<>(params.getEmailAddress(), "True"));
        nameValuePairs.add(new Pair<>(customerId, "True"));
        // The product id list is sent as one escaped value.
        nameValuePairs.add(new Pair<>(params.getProductIds(), "True"));

        this.sendRequestInThread("", "POST", nameValuePairs, parser,
                eventHandler, false);
    }

    @Override
    public void sendRecurringPaymentRequest(RecurringPaymentRequestParameter params, RequestEventHandler eventHandler) {
        RequestAnswerParser parser;
        parser = new XMLRecurringPaymentRequestParser();

        // Send client id if user didn't login.
        String clientId = (!params.isLoggedIn()) ? params.getClientId() : "";

        // Same normalisation as in sendOrderRequest: logged-in users and empty or null ids end up
        // as "". Here the client id slot is escaped.
        if (clientId == null || clientId.length() == 0 || params.isLoggedIn()) {
            clientId = "";
        }

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("recurringpayments", "False"));
        nameValuePairs.add(new Pair<>(params.getAction(), "False"));
        nameValuePairs.add(new Pair<>(String.valueOf(params.getPaymentMethod()), "False"));
        nameValuePairs.add(new Pair<>(clientId, "True"));
        // Logged-in users send username and credentials; guests send blanks. The next slot flags
        // guests with "1".
        nameValuePairs.add(new Pair<>((params.isLoggedIn()) ? params.getUserName() : "", "True"));
        nameValuePairs.add(new Pair<>((params.isLoggedIn()) ? params.getCredentials() : "", "True"));
        nameValuePairs.add(new Pair<>((params.isLoggedIn()) ? "0" : "1", "False"));
        nameValuePairs.add(new Pair<>(params.getCountry().getCountryInternalCode(), "False"));
        nameValuePairs.add(new Pair<>(params.getCountry().getSitecode() + "", "False"));
        this.sendRequestInThread("", "POST", nameValuePairs, parser, eventHandler, true);
    }

    /**
     * Email, password and name are escaped. The country, site code and language code are sent raw.
     */
    @Override
    public void sendCreateAccountRequest(CreateAccountRequestParameter params, RequestEventHandler eventHandler) {
        RequestAnswerParser parser = new XMLCreateAccountRequestParser();

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("createaccount", "False"));
        nameValuePairs.add(new Pair<>(params.getEmailAddress(), "True"));
        nameValuePairs.add(new Pair<>(params.getPassword(), "True"));
        nameValuePairs.add(new Pair<>(params.getName(), "True"));
        nameValuePairs.add(new Pair<>(params.getCountry().getCountryInternalCode(), "False"));
        nameValuePairs.add(new Pair<>(params.getCountry().getSitecode() + "", "False"));
        nameValuePairs.add(new Pair<>(params.getLanguageCode(), "False"));
        this.sendRequestInThread("", "POST", nameValuePairs, parser,
                eventHandler, true);
    }

    /**
     * The email is the only escaped value.
     */
    @Override
    public void sendVerificationEmailRequest(ResendVerificationEmailRequestParameter params, RequestEventHandler eventHandler) {
        RequestAnswerParser parser = new XMLResendVerificationEmailRequestParser();

        List<Pair<String, String>> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new Pair<>("resendverificationemail", "False"));
        nameValuePairs.add(new Pair<>(params.getEmail(), "True"));
        nameValuePairs.add(new Pair<>(params.getCountryCode(), "False"));
        nameValuePairs.add(new Pair<>(params.getSiteCode(), "False"));
        nameValuePairs.add(new Pair<>(params.getLanguageCode(), "False"));
        this.sendRequestInThread("", "POST", nameValuePairs, parser,
                eventHandler, true);
    }

    /**
     * Returns the connection paired with the body text. The body starts with "&" and is not
     * written to the connection here. On an IOException the connection is null.
     */
    @Override
    protected Pair<HttpURLConnection, String> prepareRequest(String url,
                                                             List<Pair<String, String>> nameValuePairs) {
        String parameters = "";
        HttpURLConnection connection = null;

        try {
            // Signature token: md5 over all values followed by the client credential
            String totalToken = "";
            // The signature input is every raw value in order, before escaping, with nulls counted
            // as empty, followed by the device credential.
            for (Pair<String, String> pair : nameValuePairs) {
                String pairPart = pair.first == null ? "" : pair.first;
                totalToken += pairPart;
            }
            totalToken += this.getPassword();
            String token = EscapeChars.md5(totalToken);
            // Inserts the token as var0, modifying the caller's list in place and moving every
            // original value up one index. For ["userauth", name, creds] the body begins
            // "&var0=<md5>&var1=userauth&var2=...".
            nameValuePairs.add(0, new Pair<>(token, "False"));
            for (int i = 0; i < nameValuePairs.size(); i++) {
                // Boolean.parseBoolean ignores case, so "True" escapes the value. Any other text,
                // including "False", leaves it raw.
                boolean encodingURL =
                        Boolean.parseBoolean(nameValuePairs.get(i).second);
                if (encodingURL) {
                    parameters += "&var"
                            + Integer.toString(i)
                            + "="
                            + EscapeChars.forURL(nameValuePairs.get(i).first);
                } else {
                    // Unescaped values only have null replaced by "".
                    String pairPart = nameValuePairs.get(i).first == null ? "" : nameValuePairs.get(i).first;
                    parameters += "&var"
                            + Integer.toString(i)
                            + "="
                            + pairPart;
                }
            }

            // These trailing fields are added after the numbered vars and are not part of the
            // signature input or escaped.
            parameters += "&version=" + XMLRequestHelper.WEBSERVICE_VERSION
                    + "&systemversion="
                    + this.dataset.getSystemVersion()
                    + "&appname="
                    + this.dataset.getString(R.string.full_name)
                    + "&language="
                    + configRepository.getCurrentLanguage().getIso();
            URL address;
            // Every sender in this class passes "", so the address comes from the configured
            // country and device type.
            if (!url.equals("")) {
                address = new URL(url);
            } else {
                address = new URL(this.getURL(configRepository.getCountry().getValue()));
            }
            TakeawayLog.log(address.toString());

            // The test looks at the url argument, not the derived address. For the empty argument
            // the HttpURLConnection branch runs, and the connection still comes from ServerSetting
            // and is wrapped by the Firebase performance instrumentation.
            if (url.startsWith("https")) {
                connection = (HttpsURLConnection) FirebasePerfUrlConnection
                        .instrument(ServerSetting.openConnection(address));
            } else {
                connection = (HttpURLConnection) FirebasePerfUrlConnection
                        .instrument(ServerSetting.openConnection(address));
            }
            // Declares the body as UTF-8 form data, matching the var=value pairs joined with "&".
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");

        } catch (IOException ioe) {
            // A malformed URL or a failed open is only logged. The connection then stays null, and
            // the parameters keep whatever was built before the failure.
            TakeawayLog.log(ioe.getMessage());
        }
        return new Pair<>(connection, parameters);
    }

}
