/*
 * Runs the checkout for one restaurant's cart. The view model supplies the restaurant, menu, bank
 * list and server time, and each restaurant it delivers rebuilds the order draft, the offered
 * times, the cash amounts and the payment methods before the form is filled. The form content
 * calls back into the public methods for vouchers, saved payment details, addresses and checks,
 * while the cart in dataset holds the voucher and chosen payment method that every total is
 * computed from. Placing an order checks the fields, fills the draft, then either sends it and
 * opens the success page, or reserves it for online payment and opens the payment screen.
 */
package com.telvinor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wallet.Wallet;
import com.telvinor.android.CartTools;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.content.AnalyticsPaymentMethodConverter;
import com.telvinor.android.activity.content.AnalyticsVoucherTypeConverter;
import com.telvinor.android.activity.content.ContactFormContent;
import com.telvinor.android.activity.content.inbox.repository.IInboxRepository;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.analytics.consts.AnalyticsConst;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.core.checkout.CheckoutViewModel;
import com.telvinor.android.deprecateddata.Address;
import com.telvinor.android.deprecateddata.Cart;
import com.telvinor.android.deprecateddata.DeliveryArea;
import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.deprecateddata.PaymentUrl;
import com.telvinor.android.deprecateddata.Product;
import com.telvinor.android.deprecateddata.Voucher;
import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;
import com.telvinor.android.repositories.config.language.LanguageRepository;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.location.model.RestaurantListLocation;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.restaurant.model.Restaurant;
import com.telvinor.android.repositories.sharedprefs.Prefs;
import com.telvinor.android.repositories.time.ServerTimeRepository;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.User;
import com.telvinor.android.repositories.user.UserDetails;
import com.telvinor.android.repositories.user.UserDetailsRepository;
import com.telvinor.android.repositories.userinfo.models.AddressFormatter;
import com.telvinor.android.repositories.userinfo.models.UserAddress;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.CheckVoucherRequestParameter;
import com.telvinor.android.requests.parameters.OnlinePaymentUserRequestParameter;
import com.telvinor.android.requests.parameters.OrderRequestParameter;
import com.telvinor.android.requests.parameters.OrderWithOnlinePaymentRequestParameter;
import com.telvinor.android.requests.parameters.RecurringPaymentRequestParameter;
import com.telvinor.android.requests.result.CheckVoucherRequestResult;
import com.telvinor.android.requests.result.OrderRequestResult;
import com.telvinor.android.requests.result.OrderWithOnlinePaymentRequestResult;
import com.telvinor.android.requests.result.RecurringPaymentRequestResult;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.ui.dialog.AlertDialogExtensionsKt;
import com.telvinor.android.ui.dialog.TakeawayAlertDialog;
import com.telvinor.android.ui.dialog.TakeawayListPickerDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import static com.telvinor.android.activity.content.CheckoutInputFieldsKt.*;

/**
 * The checkout, started from the basket with the restaurant (extra restaurant_id) and the location
 * of the order (extra restaurantlist_location). Its content is the contact form: the activity fills
 * it with the restaurant's order times and payment methods and the user's details, checks vouchers
 * with the web service and, once every field is valid, places the order and opens the success
 * page.
 */
public class ContactFormActivity extends TakeawayActivity<ContactFormContent> implements TakeawayListPickerDialog.Listener {

    /**
     * Matched in onActivityResult: only a result under this code refreshes the form for a user who
     * has just logged in.
     */
    private static final int REQUEST_CODE_LOGIN = 8014;
    /**
     * Given to dialogs as their dismiss callback; onDialogResult finishes the checkout when it
     * comes back, so the request error and "no order time" dialogs both close the screen.
     */
    private static final int DIALOG_CALLBACK_FINISH = 41;
    /**
     * The time sent for an order as soon as possible.
     */
    private static final String ASAP = "ASAP";
    /**
     * Compared with the selected method in fillOrder: only this method, for delivery, sends the
     * chosen cash amount as the payment part.
     */
    private static final int CASH = 0;
    private static final int VOUCHER = 13;
    private static final int TAKEAWAY_PAY = 34;
    private static final int GOOGLE_PAY = 30;
    /**
     * Methods in this list make isOnlinePayment true, so placeOrder reserves the order for online
     * payment; they are also the only ones offered when a voucher pays part of the total.
     */
    private static final List<Integer> ONLINE_METHODS = Arrays.asList(3, 6, 15, 16, 18, 26, 30, 31);
    /**
     * Removed from the offered methods for pickup orders when no voucher is in the cart.
     */
    private static final List<Integer> AT_THE_DOOR_METHODS = Arrays.asList(2, 4, 20);
    /**
     * For these methods, and only for a logged-in user, isRecurringPayment is true and the form
     * may offer to keep the payment details.
     */
    private static final List<Integer> RECURRING_METHODS = Arrays.asList(6, 18);

    /**
     * All injected fields are filled by the order flow component at the start of onCreate, before
     * super.onCreate and before the view model is created from the factory.
     */
    @Inject
    ViewModelInjectionFactory factory;
    @Inject
    ServerTimeRepository serverTimeRepository;
    @Inject
    TrackingManager trackingManager;
    @Inject
    LanguageRepository languageRepository;
    @Inject
    UserDetailsRepository userDetailsRepository;
    @Inject
    ClientIdsRepository clientIdsRepository;
    @Inject
    AnalyticsPaymentMethodConverter analyticsPaymentMethodConverter;
    @Inject
    AnalyticsVoucherTypeConverter analyticsVoucherTypeConverter;
    @Inject
    RestaurantListRepository restaurantListRepository;
    @Inject
    IInboxRepository inboxRepository;

    /**
     * The source of the restaurant, menu, bank list, request errors and server time; observed from
     * layoutLoaded.
     */
    private CheckoutViewModel viewModel;
    private String restaurantId;
    /**
     * Null until the view model first delivers it; updateBasket and onResume skip their work while
     * it is null.
     */
    private Restaurant restaurant;
    /**
     * Null until the menu arrives; getTotal then counts no discounts and no plastic bag.
     */
    private Menu menu;
    /**
     * The order being placed; null while none is prepared.
     */
    private Order order;
    /**
     * The id of the saved address shown in the address fields, or null for a typed one; fillOrder
     * sends it as the address id and fillUserDetails uses it to keep the user's choice.
     */
    private String selectedAddressId;
    /**
     * The times the picker offers, by their text: the time sent with the order.
     */
    private final Map<String, String> orderTimes = new LinkedHashMap<>();
    /**
     * The amounts a cash payer can pay with, in the order the picker offers them.
     */
    private final List<BigDecimal> cashAmounts = new ArrayList<>();
    /**
     * Per recurring payment method: whether to keep the details, and what the server has stored
     * (1 nothing, 2 details; unknown while absent).
     */
    private final Map<Integer, Boolean> recurringCheckboxes = new HashMap<>();
    /**
     * Read through getRecurringPaymentValue, which turns a missing entry into -1.
     */
    private final Map<Integer, Integer> recurringPaymentValues = new HashMap<>();

    /**
     * The extra keys must match the ones read in onCreate and by the content.
     */
    public static Intent starterIntent(@NonNull Context context,
                                       @NonNull String restaurantId,
                                       @Nullable RestaurantListLocation restaurantListLocation) {
        // A null location is allowed; getDeliveryLocation, getTotal and the order requests then
        // work without coordinates or a delivery area.
        return new Intent(context, ContactFormActivity.class)
                .putExtra("restaurant_id", restaurantId)
                .putExtra("restaurantlist_location", restaurantListLocation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content asks for the view model while super.onCreate adds it, so both exist first.
        TakeawayApplication.getOrderFlowComponent().inject(this);
        viewModel = ViewModelProviders.of(this, factory).get(CheckoutViewModel.class);
        super.onCreate(savedInstanceState);
        // When the app has to restart, the remaining setup is skipped, so restaurantId stays null
        // and layoutLoaded loads nothing.
        if (restartApp()) {
            return;
        }
        // Read after super.onCreate; every later step that needs the cart or the restaurant
        // depends on it being set.
        restaurantId = getIntent().getStringExtra("restaurant_id");
        TakeawayLog.log("Checkout for " + restaurantId);
    }

    /**
     * The content's view exists now and observes the restaurant, so the content has it before the
     * activity fills the form with the restaurant's times and payment methods.
     */
    @Override
    protected void layoutLoaded(Bundle savedInstanceState) {
        // The content's view must exist before the observers below can hand it data.
        super.layoutLoaded(savedInstanceState);
        if (restaurantId == null) {
            return;
        }
        // The observers are registered before load is called so the first values the view model
        // emits reach this screen.
        viewModel.getMenu().observe(this, menu -> this.menu = menu);
        viewModel.getRestaurant().observe(this, this::onRestaurantLoaded);
        viewModel.getIdealBanks().observe(this, banks -> content.setBankNamesFromBankList(banks));
        // Any failed load shows a connection error whose dismissal finishes the checkout, since
        // the form cannot work without the restaurant.
        viewModel.getRequestError().observe(this, error -> {
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(this).setDismissCallback(DIALOG_CALLBACK_FINISH);
            AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
            AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
            dialog.show();
        });
        // The restaurant observer fires after this, possibly more than once; onRestaurantLoaded
        // copes with repeats.
        viewModel.load(restaurantId);
    }

    @Override
    protected void initContent() {
        content = new ContactFormContent();
    }

    private void onRestaurantLoaded(Restaurant restaurant) {
        // Remembered before the field is overwritten so user details are filled only once; later
        // deliveries of the restaurant would otherwise overwrite what the user has typed.
        boolean first = this.restaurant == null;
        this.restaurant = restaurant;
        // Each delivery starts a fresh draft from the cart, then the times, cash amounts and
        // payment methods are rebuilt from the new restaurant data; the cash amounts and payment
        // methods both read getTotal, which needs the restaurant set above.
        prepareOrder();
        setDeliveryTimes();
        setCashPaymentItems();
        setPaymentMethods();
        if (first) {
            fillUserDetails();
        }
        // False because setCashPaymentItems has just run; only the shown basket needs refreshing.
        updateBasket(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        dataset.setCrashlyticsTracking(getPageTag());
        if (restaurant != null) {
            // The cart may have changed while another screen was on top, so the cash amounts are
            // recomputed along with the basket.
            updateBasket(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A user who logged in from the checkout gets their e-mail and saved addresses.
        if (requestCode == REQUEST_CODE_LOGIN && userRepository.getUser().isLoggedIn()) {
            content.updateSigninContainer();
            fillUserDetails();
            content.resetTexts();
        }
    }

    @Override
    public void logoutUser() {
        super.logoutUser();
        // The form offers the sign-in again and takes any e-mail address.
        content.updateSigninContainer();
        content.resetTexts();
    }

    @Override
    public void onDialogResult(int result, @Nullable Bundle data) {
        // Only the finish callback is handled here; any other result goes to the base class.
        if (result == DIALOG_CALLBACK_FINISH) {
            finish();
        } else {
            super.onDialogResult(result, data);
        }
    }

    @Override
    public void onListPickerItemSelected(int listIndex, int pickerId) {
        content.onListPickerItemSelected(listIndex, pickerId);
    }

    public Restaurant getRestaurantInstance() {
        return restaurant;
    }

    public Menu getMenuInstance() {
        return menu;
    }

    /**
     * Fetched from dataset on each call rather than kept, so the voucher and payment method set
     * elsewhere are always the current ones.
     */
    private Cart getCart() {
        return dataset.getCart(restaurantId);
    }

    /**
     * Drops the order being placed, e.g. when a payment step was cancelled, so it is prepared
     * afresh from the cart.
     */
    public void clearOrder() {
        // Called after a payment step was cancelled; the next placeOrder fills the new draft
        // again.
        TakeawayLog.log("Clear order");
        order = null;
        prepareOrder();
    }

    private void prepareOrder() {
        if (restaurantId == null) {
            return;
        }
        // A copy of the cart's product list is taken, so later changes to the cart's list do not
        // change the draft's list.
        order = new Order();
        order.setRestaurantId(restaurantId);
        order.setProducts(new ArrayList<>(getCart().getProductList()));
    }

    /*
     * User details
     */

    /**
     * The details of the last order, the e-mail address of a logged-in user and the address the
     * restaurants were searched for (unless the last order went to the same postcode).
     */
    private void fillUserDetails() {
        // Fields are filled with false as the last argument everywhere in this method, the same as
        // for the address fields set by setAddress.
        UserDetails details = userDetailsRepository.get();
        User user = userRepository.getUser();
        content.setEditTextValue(CHECKOUT_INPUT_NAME, details.getName(), false);
        content.setEditTextValue(CHECKOUT_INPUT_COMPANYNAME, details.getCompanyName(), false);
        content.setEditTextValue(CHECKOUT_INPUT_PHONE, details.getPhone(), false);
        // A logged-in user's account e-mail wins over the one saved from an earlier order.
        content.setEditTextValue(CHECKOUT_INPUT_EMAIL, user.isLoggedIn() ? user.getEmail() : details.getEmail(), false);
        // Saved remarks turn the remark saver on; onOrderPlaced saves remarks only while it stays
        // on, and stores null otherwise.
        if (details.getRemarks() != null) {
            content.setEditTextValue(CHECKOUT_INPUT_REMARKS, details.getRemarks(), false);
            content.setRemarkSaverEnabled(true);
        }

        // Logged-in users with saved addresses get one of them instead of the typed address;
        // findAddress returns null when the chosen id is no longer among them, and
        // setAddress(null) then empties the fields.
        if (user.isLoggedIn() && user.hasAddresses()) {
            // The address picker shows the first saved address unless one was chosen.
            setAddress(selectedAddressId == null ? user.getAddresses().get(0) : findAddress(user, selectedAddressId));
            return;
        }
        // The saved address is used when no search postcode is known or it equals the saved one
        // ignoring case, e.g. "1234ab" and "1234AB"; otherwise the searched street, house number,
        // postcode and city are used.
        String postcode = dataset.getCurrentPostcode();
        if (postcode == null || postcode.isEmpty() || postcode.equalsIgnoreCase(details.getPostcode())) {
            content.setEditTextValue(CHECKOUT_INPUT_ADDRESS, details.getAddress(), false);
            content.setEditTextValue(CHECKOUT_INPUT_POSTCODE, details.getPostcode(), false);
            content.setEditTextValue(CHECKOUT_INPUT_CITY, details.getCity(), false);
        } else {
            String street = dataset.getCurrentStreet();
            String houseNumber = dataset.getCurrentHouseNumber();
            // Without a searched street the address field is emptied; a missing house number is
            // formatted as "".
            content.setEditTextValue(CHECKOUT_INPUT_ADDRESS, street == null ? "" : new AddressFormatter().format(
                    CountryConfigurationsKt.hasHouseNumberInFront(configRepository.getCountry().getValue()), street,
                    houseNumber == null ? "" : houseNumber), false);
            content.setEditTextValue(CHECKOUT_INPUT_POSTCODE, postcode, false);
            content.setEditTextValue(CHECKOUT_INPUT_CITY, dataset.getCurrentCity(), false);
        }
    }

    /**
     * A linear search by id; null when no saved address has it.
     */
    private static UserAddress findAddress(User user, String addressId) {
        for (UserAddress address : user.getAddresses()) {
            if (address.getAddressId().equals(addressId)) {
                return address;
            }
        }
        return null;
    }

    /**
     * Fills the address fields with a saved address of the user, or empties them for a new one
     * (null).
     */
    public void setAddress(UserAddress address) {
        // The id is cleared for a new address, so fillOrder then sends no saved address id.
        selectedAddressId = address == null ? null : address.getAddressId();
        if (address == null) {
            content.setEditTextValue(CHECKOUT_INPUT_ADDRESS, "", false);
            content.setEditTextValue(CHECKOUT_INPUT_POSTCODE, "", false);
            content.setEditTextValue(CHECKOUT_INPUT_CITY, "", false);
            return;
        }
        // The country's setting decides whether the formatter puts the house number before or
        // after the street.
        boolean houseNumberInFront = CountryConfigurationsKt.hasHouseNumberInFront(configRepository.getCountry().getValue());
        content.setEditTextValue(CHECKOUT_INPUT_ADDRESS, new AddressFormatter().format(houseNumberInFront, address.getStreet(), address.getHouseNumber()), false);
        content.setEditTextValue(CHECKOUT_INPUT_POSTCODE, address.getPostcode(), false);
        content.setEditTextValue(CHECKOUT_INPUT_CITY, address.getCity(), false);
    }

    public String getSelectedAddressId() {
        return selectedAddressId;
    }

    /**
     * Whether a postcode has the form of the country's postcodes.
     */
    public boolean checkPostcode(String postcode) {
        // With no country chosen every postcode passes; the value is trimmed before the country's
        // lenient pattern is matched against the whole of it.
        Country country = configRepository.getCountry().getValue();
        return country == null || country.getLenientPostcodeRegex().matches(postcode.trim());
    }

    public LatLng getDeliveryLocation() {
        // Null when the extra is missing or either coordinate is unknown; a LatLng needs both.
        RestaurantListLocation location = getIntent().getParcelableExtra("restaurantlist_location");
        if (location == null || location.getLatitude() == null || location.getLongitude() == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /*
     * Delivery or pickup time
     */

    /**
     * The times the restaurant can deliver or be picked up at: as soon as possible first while it
     * is open, then the times of its opening hours; a restaurant taking pre-orders offers those
     * times only. A restaurant that takes no order today closes the checkout.
     */
    private void setDeliveryTimes() {
        // The server's time, not the device clock, decides what is offered, so a wrong device
        // clock does not change the times.
        Calendar serverTime = viewModel.getServerTime();
        OrderMode orderMode = dataset.getOrderMode();
        // Rebuilt from scratch on every restaurant delivery; the LinkedHashMap keeps ASAP first
        // and the restaurant's times in the order it returns them.
        orderTimes.clear();
        if (restaurant.isOpen(serverTime, orderMode)) {
            // The ASAP entry's key is the translated text, its value the constant the server
            // takes; the restaurant's own times use the same text as key and value.
            orderTimes.put(TextProvider.get("checkout2", "time_selection", "asap"), ASAP);
        }
        for (String time : restaurant.getPossibleOrderTimes(serverTime, orderMode).keySet()) {
            orderTimes.put(time, time);
        }
        // A restaurant that is closed and offers no later time leaves nothing to choose, so the
        // dialog closes the checkout when dismissed.
        if (orderTimes.isEmpty()) {
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(this)
                    .setTitle("orders", "empty_state", "error_title")
                    .setMessage("checkout", "checkout", "order_delivery_time_error")
                    .setDismissCallback(DIALOG_CALLBACK_FINISH);
            AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
            dialog.show();
            return;
        }
        // The user's earlier choice stays selected only when it is still among the new times;
        // otherwise the content gets null.
        String selected = content.getSelectedDeliveryTime();
        content.setDeliveryTimes(new ArrayList<>(orderTimes.keySet()), orderTimes.containsKey(selected) ? selected : null);
    }

    /**
     * The chosen time for the server: ASAP or the time of day ("HH:mm").
     */
    private String getOrderTime() {
        // Maps the shown text back to the value to send; an unknown or empty selection falls back
        // to ASAP.
        String time = orderTimes.get(content.getSelectedDeliveryTime());
        return time == null ? ASAP : time;
    }

    /**
     * "" when every product of the cart can be ordered at the chosen time; otherwise the message
     * that names the first product that cannot, with the times it can.
     */
    public String checkProductWithinDeliveryTime() {
        Calendar serverTime = viewModel.getServerTime();
        // A clone, so moving the check time never changes the view model's server time.
        Calendar time = (Calendar) serverTime.clone();
        String orderTime = getOrderTime();
        if (!ASAP.equals(orderTime)) {
            // A time of day such as "00:30" chosen at 22:00 server time lies before now, so it is
            // moved to the next day before the products are checked.
            String[] parts = orderTime.split(":");
            time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            time.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
            if (time.before(serverTime)) {
                time.add(Calendar.DATE, 1);
            }
        }
        for (Product product : getCart().getProductList()) {
            // Products without availability times can be ordered at any time and are skipped.
            if (product.getAvailabilityTimes() == null) {
                continue;
            }
            try {
                // The same time is passed as both arguments; a non-null answer holds the times the
                // product is available, which go into the message.
                String times = product.checkAvailableWithinDeliveryTime(time, time);
                if (times != null) {
                    return TextProvider.get("checkout", "checkout", "product_not_available")
                            .replace("$product", product.getName()).replace("$times", times);
                }
            } catch (ParseException e) {
                TakeawayLog.log(e);
            }
        }
        return "";
    }

    /*
     * Payment
     */

    /**
     * The restaurant's payment methods for the order mode (those paid at the door only for
     * delivery). Without a voucher the voucher is no method of its own; a voucher that pays the
     * whole order leaves it the only one, a voucher that pays part of it leaves the methods paid
     * online, as only those send the voucher with the order.
     */
    public void setPaymentMethods() {
        // Pickup matters only for the no-voucher case, where the at-the-door methods are left out.
        boolean pickup = dataset.getOrderMode() == OrderMode.PICKUP;
        Voucher voucher = getCart().getVoucher();
        // The total without the voucher compared with its value, e.g. a total of 12.50 and a
        // voucher of 15.00 pays all, so only the voucher method remains; a voucher of 5.00 leaves
        // the online methods.
        boolean voucherPaysAll = voucher != null && getTotal(false).compareTo(voucher.getValue()) <= 0;
        ArrayList<Pair<Integer, String>> methods = new ArrayList<>();
        ArrayList<Pair<Integer, String>> messages = new ArrayList<>();
        for (Integer id : restaurant.getPaymentMethods().keySet()) {
            boolean offered;
            // Google Pay is left out first whenever the wallet is not ready, whatever the voucher.
            if (id == GOOGLE_PAY && !isGooglePayReady()) {
                offered = false;
            } else if (voucherPaysAll) {
                offered = id == VOUCHER;
            } else if (voucher != null) {
                offered = ONLINE_METHODS.contains(id);
            } else {
                // Without a voucher the voucher method and TAKEAWAY_PAY are never offered, and the
                // at-the-door methods only for delivery.
                offered = id != VOUCHER && id != TAKEAWAY_PAY && !(pickup && AT_THE_DOOR_METHODS.contains(id));
            }
            if (offered) {
                // Labels and messages come from translation keys built from the method id, e.g.
                // "method_6" and "message_6".
                methods.add(new Pair<>(id, TextProvider.get("checkout", "payment", "method_" + id)));
                messages.add(new Pair<>(id, TextProvider.get("checkout", "payment", "message_" + id)));
            }
        }
        // With nothing to offer the content keeps the methods it showed before.
        if (methods.isEmpty()) {
            return;
        }
        Integer selected = getCart().getPaymentMethodId();
        // The cart's chosen method wins; otherwise the method of the last placed order, saved in
        // onOrderPlaced, is preselected.
        content.setPaymentMethods(methods, messages, selected != null ? selected : Prefs.Payment.getLastPaymentMethod().get());
    }

    public boolean isOnlinePayment() {
        // Decided by the selected method alone; placeOrder uses it to choose between the two order
        // requests.
        return ONLINE_METHODS.contains(content.getSelectedPaymentMethod());
    }

    /**
     * Whether the wallet can pay with Google Pay on this device; the checkout offers it only then.
     */
    public boolean isGooglePayReady() {
        // Checked each time setPaymentMethods runs, so readiness is not cached here.
        return Wallet.isReadyToPay(this);
    }

    /**
     * The user confirmed the Google Pay purchase of the wallet's card: the order is sent to be paid.
     */
    public void confirmAndroidPayPurchase() {
        sendOrderWithOnlinePayment();
    }

    public void refreshIdealBanks() {
        // Banks are only loaded for a restaurant that accepts method 3; fillOrder sends a bank id
        // only for that method.
        if (restaurant != null && restaurant.hasPaymentMethod(3)) {
            viewModel.loadIdealBanks();
        }
    }

    /**
     * The amounts a cash payer can pay with: the total itself, then the next round amounts above
     * it (a multiple of 5, 10, 20 and 50).
     */
    private void setCashPaymentItems() {
        // The voucher is taken off, as the cash payer pays only what remains.
        BigDecimal total = getTotal(true);
        cashAmounts.clear();
        cashAmounts.add(total);
        for (int step : new int[]{5, 10, 20, 50}) {
            BigDecimal stepValue = BigDecimal.valueOf(step);
            // The next multiple strictly above the total: for 12.50, step 5 gives floor(2.5)=2,
            // plus one, times 5 = 15; step 10 gives 20; step 20 gives 20 again and is skipped;
            // step 50 gives 50, so the list is 12.50, 15, 20, 50.
            BigDecimal amount = total.divide(stepValue, 0, RoundingMode.FLOOR).add(BigDecimal.ONE).multiply(stepValue);
            if (!cashAmounts.contains(amount)) {
                cashAmounts.add(amount);
            }
        }
        // The picker's items line up with cashAmounts by index: item 0 is the exact-amount text
        // for the total, the rest the round amounts; fillOrder reads the amount at the selected
        // index.
        ArrayList<String> items = new ArrayList<>();
        items.add(TextProvider.get("checkout", "payment", "cash_exact").replace("$amount", getCurrencyString(total)));
        for (BigDecimal amount : cashAmounts.subList(1, cashAmounts.size())) {
            items.add(getCurrencyString(amount));
        }
        content.setCashPaymentItems(items);
    }

    /**
     * The total the customer pays, with the chosen payment method's costs and, when asked, less the
     * voucher.
     */
    private BigDecimal getTotal(boolean includeVoucher) {
        Cart cart = getCart();
        Calendar serverTime = viewModel.getServerTime();
        RestaurantListLocation location = getIntent().getParcelableExtra("restaurantlist_location");
        // The menu's discounts are taken for the server time; a cart without a payment method is
        // costed with id 0. The result is clamped at zero, since discounts and a voucher can
        // exceed the rest.
        return CartTools.calculateOrderTotal(restaurant, location, cart, dataset.getOrderMode(),
                menu == null ? new ArrayList<>() : menu.getDiscounts(serverTime), menu == null ? null : menu.getPlasticBag(),
                includeVoucher, cart.getPaymentMethodId() == null ? 0 : cart.getPaymentMethodId()).max(BigDecimal.ZERO);
    }

    /**
     * Shows the cart's total; when it changed (e.g. by a voucher), the cash amounts follow it.
     */
    public void updateBasket(boolean totalChanged) {
        if (restaurant == null) {
            return;
        }
        // Cash amounts depend on the total, so they are rebuilt only when the caller says it
        // changed.
        if (totalChanged) {
            setCashPaymentItems();
        }
        content.updateBasket(getCart());
    }

    public boolean isRecurringPayment(int paymentMethod) {
        return RECURRING_METHODS.contains(paymentMethod) && userRepository.getUser().isLoggedIn();
    }

    /**
     * Unchecked unless the user ticked it for this method.
     */
    public boolean retreiveRecurringCheckbox(int paymentMethod) {
        Boolean checked = recurringCheckboxes.get(paymentMethod);
        return checked != null && checked;
    }

    public void storeRecurringCheckbox(int paymentMethod, boolean checked) {
        recurringCheckboxes.put(paymentMethod, checked);
    }

    /**
     * -1 while unknown.
     */
    public int getRecurringPaymentValue(int paymentMethod) {
        Integer value = recurringPaymentValues.get(paymentMethod);
        return value == null ? -1 : value;
    }

    /**
     * Asks the server whether it keeps payment details of the user for the method.
     */
    public void fetchRecurringPayment(final int paymentMethod) {
        // A successful check means the server keeps details (2), any other result that it does not
        // (1); a request error only logs, so the value stays unknown (-1).
        sendRecurringPaymentRequest("check", paymentMethod, result -> {
            recurringPaymentValues.put(paymentMethod, result.isSuccess() ? 2 : 1);
            content.setRecurringPaymentSaverEnabled(getRecurringPaymentValue(paymentMethod), paymentMethod);
        });
    }

    /**
     * Has the server forget the payment details kept for the chosen method.
     */
    public void deleteRecurringPayment() {
        final int paymentMethod = content.getSelectedPaymentMethod();
        // The checkbox is cleared even when no delete request follows.
        recurringCheckboxes.put(paymentMethod, false);
        // Only when the server is known to keep details; on a failed delete the value stays 2.
        if (getRecurringPaymentValue(paymentMethod) == 2) {
            sendRecurringPaymentRequest("delete", paymentMethod, result -> {
                if (result.isSuccess()) {
                    recurringPaymentValues.put(paymentMethod, 1);
                    content.setRecurringPaymentSaverEnabled(1, paymentMethod);
                }
            });
        }
    }

    public void setRecurringPaymentContentDescription() {
        int paymentMethod = content.getSelectedPaymentMethod();
        int value = getRecurringPaymentValue(paymentMethod);
        // Nothing is passed to the content until the server's answer is known.
        if (value >= 0) {
            content.setRecurringPaymentSaverEnabled(value, paymentMethod);
        }
    }

    private interface RecurringPaymentCallback {
        void onResult(RecurringPaymentRequestResult result);
    }

    private void sendRecurringPaymentRequest(String action, int paymentMethod, RecurringPaymentCallback callback) {
        User user = userRepository.getUser();
        RecurringPaymentRequestParameter params = new RecurringPaymentRequestParameter();
        params.setAction(action);
        params.setPaymentMethod(paymentMethod);
        params.setLoggedIn(user.isLoggedIn());
        params.setUserName(user.getUsernameOrEmail());
        params.setCredentials(user.getCredentials());
        params.setClientId(clientIdsRepository.getClientId());
        params.setCountry(configRepository.getCountry().getValue());
        // The callback runs only for results; errors are logged and reach no caller.
        dataset.getRequestHelper().sendRecurringPaymentRequest(params, new RequestEventHandler(this) {
            @Override
            public void onResult(RequestResult result) {
                callback.onResult((RecurringPaymentRequestResult) result);
            }

            @Override
            public void onError(RequestError error) {
                TakeawayLog.log("Recurring payment " + action + " failed: " + error.getErrorCode());
            }
        });
    }

    /*
     * Voucher
     */

    public void checkVoucher(final String code) {
        Country country = configRepository.getCountry().getValue();
        Cart cart = getCart();
        StringBuilder productIds = new StringBuilder();
        for (Product product : cart.getProductList()) {
            // One size id per unit, joined with ";": three units of sizes 11, 11 and 12 give
            // "11;11;12". A product without a selected size cannot be sent here.
            productIds.append(productIds.length() == 0 ? "" : ";").append(product.getSelectedSize().getSizeid());
        }
        CheckVoucherRequestParameter params = new CheckVoucherRequestParameter();
        params.setVoucherCode(code);
        params.setSiteCode(country == null ? "" : String.valueOf(country.getSitecode()));
        params.setRestaurantId(restaurantId);
        params.setEmailAddress(content.getEditTextValue(CHECKOUT_INPUT_EMAIL).trim());
        // A logged-in user is identified by the account id, a guest by the client id.
        params.setCustomerId(userRepository.getUser().isLoggedIn() ? userRepository.getUser().getId() : clientIdsRepository.getClientId());
        params.setProductIds(productIds.toString());
        dataset.getRequestHelper().sendCheckVoucherRequest(params, new RequestEventHandler(this) {
            @Override
            public void onResult(RequestResult result) {
                CheckVoucherRequestResult voucherResult = (CheckVoucherRequestResult) result;
                BigDecimal value = new BigDecimal(voucherResult.getVoucherValue());
                // The voucher is stored in the cart first, because setPaymentMethods and the total
                // read it from there; the offered methods and the cash amounts then follow the new
                // total.
                getCart().setVoucher(new Voucher(code, voucherResult.getVoucherName(), value));
                content.setVoucherInfo("- " + getCurrencyString(value), voucherResult.getVoucherName());
                setPaymentMethods();
                updateBasket(true);
            }

            @Override
            public void onError(RequestError error) {
                // The content shows the error at the voucher field and a dialog shows it too.
                content.onVoucherError(error);
                showErrorDialog(error);
            }
        });
    }

    public void removeVoucher() {
        // The reverse of a successful voucher check: methods and cash amounts are rebuilt for the
        // total without it.
        getCart().setVoucher(null);
        content.removeVoucherInfo();
        setPaymentMethods();
        updateBasket(true);
    }

    /*
     * Placing the order
     */

    /**
     * Checks the fields (the first wrong one gets the focus) and sends the order.
     */
    public void placeOrder() {
        dismissKeyboard();
        // The first wrong field gets the focus and nothing is sent.
        int wrongField = getFirstWrongField();
        if (wrongField >= 0) {
            content.setFocussedEditText(wrongField, true);
            return;
        }
        // A product that cannot be ordered at the chosen time moves the focus to the time field.
        if (!checkProductWithinDeliveryTime().isEmpty()) {
            content.setFocussedEditText(CHECKOUT_INPUT_DELIVERYTIME, true);
            return;
        }
        // The draft is null after a placed order; here it is made again from the cart before the
        // form's values go into it.
        if (order == null) {
            prepareOrder();
        }
        fillOrder();
        // Disabled so the order cannot be sent twice; a direct order turns it back on only on
        // error, since success leaves the screen, while the online request turns it on again in
        // both cases.
        content.enableOrderButton(false);
        if (isOnlinePayment()) {
            sendOrderWithOnlinePayment();
        } else {
            sendOrder();
        }
    }

    /**
     * The id of the first field whose value cannot be sent, in the order the form shows them; -1
     * when all can.
     */
    private int getFirstWrongField() {
        if (dataset.getOrderMode() == OrderMode.DELIVERY) {
            // An address needs at least one letter and one digit: "Main Street 5" passes, "Main
            // Street" does not.
            String address = content.getEditTextValue(CHECKOUT_INPUT_ADDRESS).trim();
            if (!address.matches(".*\\p{L}+.*") || !address.matches(".*\\d+.*")) {
                return CHECKOUT_INPUT_ADDRESS;
            }
            Country country = configRepository.getCountry().getValue();
            // Countries that use only polygons do not show the postcode, so it is not checked
            // there; with no country it is checked, and checkPostcode then accepts any non-empty
            // value.
            boolean postcodeShown = country == null || !CountryConfigurationsKt.isPolygonOnly(country);
            String postcode = content.getEditTextValue(CHECKOUT_INPUT_POSTCODE).trim();
            // Upper-cased in the English locale before the match, the same way fillOrder sends it.
            if (postcodeShown && (postcode.isEmpty() || !checkPostcode(postcode.toUpperCase(Locale.ENGLISH)))) {
                return CHECKOUT_INPUT_POSTCODE;
            }
            if (content.getEditTextValue(CHECKOUT_INPUT_CITY).trim().isEmpty()) {
                return CHECKOUT_INPUT_CITY;
            }
        }
        // Name, phone and e-mail are checked for both delivery and pickup.
        if (content.getEditTextValue(CHECKOUT_INPUT_NAME).trim().isEmpty()) {
            return CHECKOUT_INPUT_NAME;
        }
        if (content.getEditTextValue(CHECKOUT_INPUT_PHONE).trim().isEmpty()) {
            return CHECKOUT_INPUT_PHONE;
        }
        String email = content.getEditTextValue(CHECKOUT_INPUT_EMAIL).trim();
        if (email.isEmpty() || !checkEmailAddress(email)) {
            return CHECKOUT_INPUT_EMAIL;
        }
        return -1;
    }

    private void fillOrder() {
        boolean delivery = dataset.getOrderMode() == OrderMode.DELIVERY;
        Address address = new Address();
        address.setId(selectedAddressId);
        // A pickup order sends empty street, postcode and city, while phone and the other address
        // parts are sent for both modes.
        address.setStreet(delivery ? content.getEditTextValue(CHECKOUT_INPUT_ADDRESS).trim() : "");
        address.setPostcode(delivery ? content.getEditTextValue(CHECKOUT_INPUT_POSTCODE).trim().toUpperCase(Locale.ENGLISH) : "");
        address.setCity(delivery ? content.getEditTextValue(CHECKOUT_INPUT_CITY).trim() : "");
        address.setPhonenumber(content.getEditTextValue(CHECKOUT_INPUT_PHONE).trim());
        address.setFlatNumber(content.getEditTextValue(CHECKOUT_INPUT_FLAT_NUMBER).trim());
        address.setEntrance(content.getEditTextValue(CHECKOUT_INPUT_ENTRANCE).trim());
        address.setStock(content.getEditTextValue(CHECKOUT_INPUT_STOCK).trim());
        address.setDoor(content.getEditTextValue(CHECKOUT_INPUT_DOOR).trim());
        address.setFloor(content.getEditTextValue(CHECKOUT_INPUT_FLOOR).trim());
        address.setAccessCode(content.getEditTextValue(CHECKOUT_INPUT_ACCESS_CODE).trim());
        address.setIntercom(content.getEditTextValue(CHECKOUT_INPUT_INTERCOM).trim());
        address.setApartmentName(content.getEditTextValue(CHECKOUT_INPUT_APARTMENT_NAME).trim());
        RestaurantListLocation location = getIntent().getParcelableExtra("restaurantlist_location");
        // The delivery area comes from the location the restaurants were searched for, not from
        // the typed address.
        if (location != null && location.getDeliveryAreaId() != null) {
            DeliveryArea deliveryArea = new DeliveryArea();
            deliveryArea.setId(location.getDeliveryAreaId());
            deliveryArea.setName(location.getDeliveryAreaName());
            address.setDeliveryArea(deliveryArea);
        }

        int paymentMethod = content.getSelectedPaymentMethod();
        Voucher voucher = getCart().getVoucher();
        order.setAddress(address);
        order.setName(content.getEditTextValue(CHECKOUT_INPUT_NAME).trim());
        order.setCompanyName(content.getEditTextValue(CHECKOUT_INPUT_COMPANYNAME).trim());
        order.setEMail(content.getEditTextValue(CHECKOUT_INPUT_EMAIL).trim());
        order.setDeliveryTime(getOrderTime());
        order.setPaymentMethod(String.valueOf(paymentMethod));
        // Only a cash delivery order sends a payment part: the amount at the selected index, with
        // two decimals, e.g. 15 becomes "15.00"; any other order, or an index outside the list,
        // sends "".
        order.setPaymentPart(paymentMethod == CASH && delivery && content.getSelectedPaymentPart() < cashAmounts.size()
                ? cashAmounts.get(content.getSelectedPaymentPart()).setScale(2, RoundingMode.HALF_UP).toPlainString() : "");
        order.setRemarks(content.getEditTextValue(CHECKOUT_INPUT_REMARKS).trim());
        order.setNewsLetter(content.isNewsLetterEnabled() ? "1" : "0");
        order.setDeliveryMethod(String.valueOf(dataset.getOrderMode().getType()));
        order.setVoucherCode(voucher == null ? null : voucher.getCode());
        order.setVoucherName(voucher == null ? null : voucher.getName());
        // The bank sent is the favourite bank id from the preferences, and only while the selected
        // index is within the loaded bank list.
        if (paymentMethod == 3 && content.getSelectedBank() < bankCount()) {
            order.setBankId(Prefs.Payment.getFavoriteBankId().get());
        }
    }

    private int bankCount() {
        // Zero while the bank list has not been loaded.
        return viewModel.getIdealBanks().getValue() == null ? 0 : viewModel.getIdealBanks().getValue().size();
    }

    private void fillOrderParameter(OrderRequestParameter params) {
        User user = userRepository.getUser();
        RestaurantListLocation location = getIntent().getParcelableExtra("restaurantlist_location");
        // The draft must be filled by fillOrder before this runs.
        params.setOrder(order);
        params.setCountry(configRepository.getCountry().getValue());
        params.setLanguage(languageRepository.getCurrentLanguage().getIso());
        params.setLoggedIn(user.isLoggedIn());
        params.setClientId(clientIdsRepository.getClientId());
        params.setEmail(user.getUsernameOrEmail());
        params.setCredentials(user.getCredentials());
        params.setLatitude(coordinate(location == null ? null : location.getLatitude()));
        params.setLongitude(coordinate(location == null ? null : location.getLongitude()));
        // False when no location was given.
        params.setIsAddressAccurate(location != null && location.isAddressAccurate());
        params.setPlaceId(dataset.getCurrentPlaceReference());
    }

    /**
     * A latitude or longitude as the web service takes it; "" when unknown.
     */
    private static String coordinate(Double value) {
        return value == null ? "" : String.valueOf(value);
    }

    private void sendOrder() {
        OrderRequestParameter params = new OrderRequestParameter();
        fillOrderParameter(params);
        dataset.getRequestHelper().sendOrderRequest(params, new RequestEventHandler(this) {
            @Override
            public void onResult(RequestResult result) {
                OrderRequestResult orderResult = (OrderRequestResult) result;
                // The server's numbers go into the draft before onOrderPlaced, which passes the
                // order to the success page.
                order.setOrderNumber(orderResult.getOrderNumber());
                order.setOrderId(orderResult.getOrderId());
                order.setCid(orderResult.getClientId());
                order.setFoodTrackUrl(orderResult.getFoodTrackerUrl());
                order.setShareFoodTrackUrl(orderResult.getShareFoodTrackUrl());
                onOrderPlaced();
            }

            @Override
            public void onError(RequestError error) {
                content.enableOrderButton(true);
                showErrorDialog(error);
            }
        });
    }

    /**
     * Reserves the order for a payment on the payment provider's page, which opens in the payment
     * screen once the server has given its address; the page's return to the app goes on to
     * FinishPaymentActivity, which asks how the payment went.
     */
    private void sendOrderWithOnlinePayment() {
        OrderWithOnlinePaymentRequestParameter params = new OrderWithOnlinePaymentRequestParameter();
        User user = userRepository.getUser();
        RestaurantListLocation location = getIntent().getParcelableExtra("restaurantlist_location");
        params.setOrder(order);
        params.setCountry(configRepository.getCountry().getValue());
        params.setLanguage(languageRepository.getCurrentLanguage().getIso());
        params.setClientId(clientIdsRepository.getClientId());
        params.setLatitude(coordinate(location == null ? null : location.getLatitude()));
        params.setLongitude(coordinate(location == null ? null : location.getLongitude()));
        params.setPlaceId(dataset.getCurrentPlaceReference());
        params.setIsAddressAccurate(location != null && location.isAddressAccurate());
        // 1 asks the server to keep the payment details, from the checkbox the user set for the
        // selected method.
        params.setRecurringPaymentValue(retreiveRecurringCheckbox(content.getSelectedPaymentMethod()) ? 1 : 0);
        OnlinePaymentUserRequestParameter userParams = new OnlinePaymentUserRequestParameter();
        userParams.setLoggedIn(user.isLoggedIn());
        userParams.setUserName(user.getUsernameOrEmail());
        userParams.setCredentials(user.getCredentials());
        // The user's login goes in its own parameter object here, unlike fillOrderParameter, which
        // sets it on the order parameter itself.
        params.setUserParams(userParams);
        dataset.getRequestHelper().sendOrderWithOnlinePaymentRequest(params, new RequestEventHandler(this) {
            @Override
            public void onResult(RequestResult result) {
                content.enableOrderButton(true);
                String paymentUrl = ((OrderWithOnlinePaymentRequestResult) result).getPaymentUrl();
                // Without a payment address nothing opens; the button has already been turned on
                // again so the user can retry.
                if (paymentUrl != null) {
                    order.setPaymentUrl(new PaymentUrl(paymentUrl));
                    // The order is stored in dataset before the payment screen starts; the draft
                    // stays here, so a cancelled payment can call clearOrder.
                    dataset.setCurrentOrder(order);
                    startActivity(new Intent(ContactFormActivity.this, ReservePaymentActivity.class)
                            .putExtra("restaurantlist_location", location));
                }
            }

            @Override
            public void onError(RequestError error) {
                content.enableOrderButton(true);
                showErrorDialog(error);
            }
        });
        // Logged as soon as the request is sent, before any answer.
        TakeawayLog.log("Online payment for " + user.isLoggedIn());
    }

    /**
     * The placed order is remembered for the next order and tracked; the carts are emptied and the
     * success page opens.
     */
    private void onOrderPlaced() {
        int paymentMethod = Integer.parseInt(order.getPaymentMethod());
        // A guest gets the client id the server returned for the order, and the order's e-mail is
        // stored for the user.
        if (!userRepository.getUser().isLoggedIn() && order.getCid() != null && !order.getCid().isEmpty()) {
            clientIdsRepository.setClientId(order.getCid());
            userRepository.updateEmail(order.getEMail());
        }
        Prefs.Payment.getLastPaymentMethod().save(paymentMethod);
        boolean delivery = dataset.getOrderMode() == OrderMode.DELIVERY;
        UserDetails previous = userDetailsRepository.get();
        // For pickup the saved address stays that of the last delivery order, since the pickup
        // order sent an empty one; remarks are kept only while the saver is on.
        userDetailsRepository.save(new UserDetails(order.getName(), order.getCompanyName(), order.getAddress().getPhonenumber(),
                order.getEMail(), delivery ? order.getAddress().getStreet() : previous.getAddress(),
                delivery ? order.getAddress().getPostcode() : previous.getPostcode(),
                delivery ? order.getAddress().getCity() : previous.getCity(),
                content.isRemarkSaverEnabled() ? order.getRemarks() : null));
        // Tracked before the carts are cleared, because the voucher type and the total are read
        // from the cart.
        trackingManager.trackOrder(AnalyticsConst.INSTANCE.getEVENT_PLACE_ORDER(), getCurrentAddress(), order.getOrderId(),
                analyticsPaymentMethodConverter.convert(paymentMethod), analyticsVoucherTypeConverter.convert(getCart().getVoucher()),
                getTotal(true));

        RestaurantListLocation location = getIntent().getParcelableExtra("restaurantlist_location");
        // The intent is built while the order is still held, then the carts and the draft are
        // cleared; finish keeps the checkout out of the back stack.
        Intent success = SuccessActivity.newIntent(this, order, false, location);
        dataset.clearCarts();
        order = null;
        startActivity(success);
        finish();
    }

    /*
     * Tracking
     */

    public void trackSignIn() {
        // The three tracking methods send the current address with their event.
        trackingManager.trackCheckoutSignIn(AnalyticsConst.INSTANCE.getEVENT_CHECKOUT_SIGN_IN(), getCurrentAddress());
    }

    public void trackRemarksClick() {
        trackingManager.trackRemarks(AnalyticsConst.INSTANCE.getEVENT_REMARKS_CLICK(), getCurrentAddress());
    }

    public void trackRemarksAdded() {
        trackingManager.trackRemarks(AnalyticsConst.INSTANCE.getEVENT_REMARKS_ADDED(), getCurrentAddress());
    }

    /*
     * Navigation
     */

    /**
     * Back to the basket.
     */
    public void showBasket() {
        // The basket is the screen below the checkout, so finishing returns to it.
        finish();
    }

    @Override
    public String getPageTag() {
        return "Checkout";
    }
}
