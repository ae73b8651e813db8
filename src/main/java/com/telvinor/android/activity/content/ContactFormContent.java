/*
 * Drives the checkout contact form. It binds the form's views, lays out delivery or pickup
 * sections, checks fields when their focus changes, and keeps the payment method list, the pickers
 * and the voucher block in step with the cart. onCreate injects the repositories, onAttach takes
 * the dataset from the activity, and initLayout binds every view and registers the observers. The
 * first non-null restaurant from the shared CheckoutViewModel builds the voucher block and runs
 * resetTexts, which rearranges the sections for the order mode. After that the activity pushes
 * data in through setDeliveryTimes, setPaymentMethods, setCashPaymentItems and
 * setBankNamesFromBankList. Picker dialog choices come back through onListPickerItemSelected.
 */
package com.telvinor.android.activity.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.maps.model.LatLng;
import com.telvinor.android.AccessibilityTools;
import com.telvinor.android.CartTools;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.ContactFormActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.activity.map.MapActivityImpl;
import com.telvinor.android.activity.map.MapFragmentImpl;
import com.telvinor.android.activity.payments.GeneratePaymentMethodList;
import com.telvinor.android.activity.sidebar.LoginActivity;
import com.telvinor.android.analytics.AnalyticsScreenName;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.core.applicationtype.ApplicationType;
import com.telvinor.android.core.checkout.CheckoutViewModel;
import com.telvinor.android.core.checkout.model.TakeawayPayAllowanceModelView;
import com.telvinor.android.core.contactform.ContactFormViewModel;
import com.telvinor.android.deprecateddata.Cart;
import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.ext.ContextKt;
import com.telvinor.android.externals.LinkNoUnderlineSpan;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.map.MapArguments;
import com.telvinor.android.repositories.addresses.model.Address;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.enums.LegalInfoType;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.idealbanks.IdealBank;
import com.telvinor.android.repositories.location.model.RestaurantListLocation;
import com.telvinor.android.repositories.restaurant.model.Restaurant;
import com.telvinor.android.repositories.sharedprefs.Prefs;
import com.telvinor.android.repositories.time.ServerTimeRepository;
import com.telvinor.android.repositories.user.User;
import com.telvinor.android.repositories.user.UserRepository;
import com.telvinor.android.repositories.userinfo.models.AddressFormatter;
import com.telvinor.android.repositories.userinfo.models.UserAddress;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.ui.activity.ActivityTransitionsKt;
import com.telvinor.android.ui.dialog.AlertDialogExtensionsKt;
import com.telvinor.android.ui.dialog.TakeawayAlertDialog;
import com.telvinor.android.ui.dialog.TakeawayListPickerDialog;
import com.telvinor.android.ui.widget.TakeawayButton;
import com.telvinor.android.ui.widget.TakeawayEditText;
import com.telvinor.android.ui.widget.TakeawayPayCard;
import com.telvinor.android.ui.widget.TakeawayTextView;
import com.telvinor.android.util.CountryConfigurationsKt;
import com.telvinor.android.views.MapWrapperLayout;
import com.telvinor.android.views.TakeawaySpinnerAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import static com.telvinor.android.activity.content.CheckoutInputFieldsKt.*;

/**
 * Also serves as the focus listener that addFocusListeners puts on each enabled TakeawayEditText,
 * so onFocusChange below checks and scrolls every such field.
 */
public class ContactFormContent extends TakeawayContent<ContactFormActivity> implements View.OnFocusChangeListener {

    /**
     * Picker ids passed to TakeawayListPickerDialog.newInstance; the dialog's choice comes back
     * through onListPickerItemSelected, which uses the same id to pick the handler.
     */
    public static final int DELIVERY_OR_PICKUP_TIME = 1;
    public static final int USER_ADDRESS = 0;
    public static final int PAYMENT_METHOD_LIST_CASH = 2;
    public static final int PAYMENT_METHOD_LIST_BANKS = 3;

    /**
     * Stays null until CheckoutViewModel emits a non-null restaurant; resetTexts skips its
     * order-mode layout while it is null.
     */
    private Restaurant restaurant = null;
    /**
     * Holds the debounced email subscription so that onDetach can dispose it.
     */
    private Disposable enteredEmail;

    @Inject
    protected ConfigRepository configRepository;
    @Inject
    protected UserRepository userRepository;
    @Inject
    public ServerTimeRepository serverTimeRepository;
    @Inject
    ViewModelInjectionFactory factory;

    /**
     * Rebuilt by setPaymentMethods on phones: entry i is the row for paymentMethods entry i, and
     * its "selected"/"unselected" tag is what getSelectedPaymentMethod reads.
     */
    private ArrayList<View> phonePaymentMethods;
    /**
     * Each pair's first value is the method id compared against selection and cart; the second is
     * the method name used in accessibility text. Null until setPaymentMethods runs.
     */
    private ArrayList<Pair<Integer, String>> paymentMethods = null;
    private ArrayList<Pair<Integer, String>> paymentMethodsMessages = null;
    /**
     * Tablet counterpart of phonePaymentMethods: holds the logo image views, whose tag marks the
     * chosen method.
     */
    private ArrayList<ImageView> tabletPaymentMethods;
    /**
     * The newsletter observer clears this each time it fires; once it is false, the debounced
     * email watcher stops querying the subscription status.
     */
    boolean isEmailChangedByUser = true; // always true at start of the page
    private List<IdealBank> idealBankList;
    private ArrayList<String> availableTimes;
    /**
     * Index into availableTimes, passed to the time dialog as the preselected row.
     */
    private int currentSelectedTimeIndex = 0;
    private ArrayList<String> userAddressList;
    /**
     * Index into userAddressList, where entry 0 is the "add address" row, so the default 1 points
     * at the first saved address.
     */
    private int selectedUserAddressIndex = DEFAULT_ADDRESS_INDEX;
    private ArrayList<String> cashPaymentItemList;
    /**
     * Also returned by getSelectedPaymentPart as the chosen cash amount entry.
     */
    private int currentSelectedCashPaymentItemIndex = 0;
    private ArrayList<String> idealBankNameList;
    /**
     * Index into idealBankNameList; setBankNamesFromBankList moves it to the stored favourite
     * bank.
     */
    private int currentSelectedIdealBankIndex = 0;
    private Toolbar toolbar;
    private View contactFormContent;
    private View contentContainer;
    private View mapOverlay;
    private MapWrapperLayout smallMapsContent;
    private Button orderButton;
    private TakeawayTextView restaurantAddress;
    private TakeawayTextView pickupInfoSubHeader;
    private TakeawayButton timePicker;
    private TakeawayTextView timePickerLabel;
    private TakeawayButton addressPicker;
    private TakeawayButton paymentMethodItemPicker;
    private TakeawayEditText address;
    private TakeawayEditText postcode;
    private TakeawayEditText city;
    private TakeawayEditText entrance, flatNumber, stock, door, floor, accesscode, intercom, apartmentname, extraAddress1, extraAddress2, extraAddress3, extraAddress4, extraAddress5, extraAddress6;
    private TakeawayEditText name;
    private TakeawayEditText phone;
    private TakeawayEditText email;
    private TextView mailListInfo, paymentMethodLabel, takeawayPayLabel, takeawayPayMessage;
    private TakeawayTextView mailListLabel;
    private View mailListContainer;
    private LinearLayout takeawayPayAllowancesList;
    private ConstraintLayout voucherContainer;
    private TakeawayButton voucherButton;
    private TextView voucherDescription;
    private TextView voucherName;
    private View voucherInfo;
    private NestedScrollView scrollView;
    private TakeawayTextView timeError;
    private TakeawayEditText voucherInput;
    private TakeawayEditText remarks;
    private TakeawayTextView remarkSaverLabel;
    private TakeawayEditText company;
    private SwitchCompat remarkSaver;
    private SwitchCompat recurringPaymentSaver;
    /** True while fillPaymentInfo sets the switch to the chosen method's stored choice. */
    private boolean showingRecurringChoice;
    private TakeawayTextView recurringPaymentLabel;
    private LinearLayout recurringPaymentContainer;
    private View recurringPaymentContainerSeparator;
    private LinearLayout tabletPaymentLayout;
    private LinearLayout paymentInfo;
    private TakeawayTextView paymentInfoLabel;
    private TakeawayTextView paymentMethodMessage;
    private SwitchCompat newsLetter;
    private View basketButton;
    private TextView basketButtonQuantity;
    private TakeawayTextView terms;
    private ContactFormViewModel viewModel;
    private TakeawayTextView leaveAtTheDoor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection only happens when the order flow component exists; otherwise the @Inject
        // fields stay null.
        super.onCreate(savedInstanceState);
        if (TakeawayApplication.getOrderFlowComponent() != null) {
            TakeawayApplication.getOrderFlowComponent().inject(this);
        }
    }

    /**
     * Map paddings go into MapArguments: the smaller value for the embedded preview, the larger
     * one for the full-screen pickup map.
     */
    private static final int MAP_FRAGMENT_PADDING = 75;
    private static final int MAP_ACTIVITY_PADDING = 350;
    /**
     * Matches the six extraAddress fields that getExtraField can return.
     */
    private static final int EXTRA_FIELD_COUNT = 6;
    private static final int REQUEST_CODE_LOGIN = 8014;
    /**
     * userAddressList puts the "add address" row at 0 and saved addresses from 1 on, so list index
     * minus DEFAULT_ADDRESS_INDEX is the position in the user's address list.
     */
    private static final int FILL_NEW_ADDRESS_INDEX = 0;
    private static final int DEFAULT_ADDRESS_INDEX = 1;
    private static final String REDEEM_TAG = "redeem";
    private static final String REMOVE_TAG = "remove";

    private MapFragmentImpl smallMapFragment;
    private View addressPickerContainer;
    private View deliveryAddressContainer;
    private View personalDetailsContainer;
    private View checkoutScrollContainer;
    private View paymentContentContainer;
    private View pickupMapContainer;
    private View orderInfoContainer;
    private View timePickerContainer;
    private View signinContainer;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the base content class places the returned layout.
        View layout = inflater.inflate(R.layout.contact_form_content, container, false);
        toolbar = layout.findViewById(de.lieferservice.android.R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_up_white);
        toolbar.setNavigationOnClickListener(view -> activity.onBackPressed());
        //Accessibility Header
        toolbar.setNavigationContentDescription(TextProvider.get(getContext(), R.string.accessibility_page, R.string.accessibility_header_section, R.string.accessibility_header_back_button) + ". " + TextProvider.get(getContext(), R.string.accessibility_page, R.string.accessibility_header_section, R.string.accessibility_header_back_hint));

        // Uses the top system inset as toolbar padding so the toolbar sits below the status bar.
        // It then hands on insets that keep only the bottom value, so the children do not pad for
        // the top or sides again.
        layout.setOnApplyWindowInsetsListener((v, insets) -> {
            toolbar.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
            return v.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
        });

        checkoutScrollContainer = layout.findViewById(R.id.checkoutScrollContainer);

        signinContainer = layout.findViewById(R.id.signInContainer);
        View signinButton = layout.findViewById(R.id.signinButton);
        signinButton.setOnClickListener(v -> {
            TakeawayLog.log("Checkout (ContactForm) - Sign in button clicked.");
            activity.trackSignIn();
            // Login runs for a result; onResume calls updateSigninContainer again, so the sign-in
            // prompt hides once the user comes back logged in.
            activity.startActivityForResult(LoginActivity.Companion.starterIntent(getContext(), null, AnalyticsScreenName.CHECKOUT), REQUEST_CODE_LOGIN);
            ActivityTransitionsKt.transitionExitToScrimEnterSlideUp(activity);
        });
        // signinContainer is bound just above; updateSigninContainer returns early while it is
        // null, which covers calls made before this point.
        updateSigninContainer();

        contactFormContent = layout;

        // This view model is scoped to the content itself, while the CheckoutViewModel further
        // down is taken from the host activity and shared with it.
        viewModel = ViewModelProviders.of(this, factory).get(ContactFormViewModel.class);

        contentContainer = layout.findViewById(R.id.contentContainer);
        scrollView = layout.findViewById(R.id.checkoutScrollView);

        basketButton = layout.findViewById(R.id.checkoutBasketIcon);
        basketButtonQuantity = layout.findViewById(R.id.checkoutBasketQuantity);

        //This is for accessibility
        basketButton.setOnClickListener(view -> {
            activity.showBasket();
            activity.dismissKeyboard();
        });
        pickupInfoSubHeader = layout.findViewById(R.id.pickupInfoSubHeader);
        timePicker = layout.findViewById(R.id.timePicker);
        timePickerLabel = layout.findViewById(R.id.timePickerLabel);
        addressPicker = layout.findViewById(R.id.addressPicker);
        addressPickerContainer = layout.findViewById(R.id.addressPickerContainer);
        paymentMethodItemPicker = layout.findViewById(R.id.paymentMethodItemPicker);
        address = layout.findViewById(R.id.checkoutAddress);
        postcode = layout.findViewById(R.id.postcodeEdittext);
        city = layout.findViewById(R.id.cityEdittext);
        extraAddress1 = layout.findViewById(R.id.extraAddress1Edittext);
        extraAddress2 = layout.findViewById(R.id.extraAddress2Edittext);
        extraAddress3 = layout.findViewById(R.id.extraAddress3Edittext);
        extraAddress4 = layout.findViewById(R.id.extraAddress4Edittext);
        extraAddress5 = layout.findViewById(R.id.extraAddress5Edittext);
        extraAddress6 = layout.findViewById(R.id.extraAddress6Edittext);
        name = layout.findViewById(R.id.nameEdittext);
        phone = layout.findViewById(R.id.phoneEdittext);
        company = layout.findViewById(R.id.checkoutCompanyInput);
        email = layout.findViewById(R.id.emailEdittext);

        enteredEmail = Observable.<String>create(emitter -> email.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                emitter.onNext(editable.toString());
            }
        }))
                .debounce(650, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(emailAddress -> {
                    if (isEmailChangedByUser) {
                        if (activity.checkEmailAddress(emailAddress)) {
                            checkEmailForNewsletter(emailAddress);
                        } else {
                            mailListContainer.setVisibility(View.GONE);
                        }
                    }
                });

        mailListInfo = layout.findViewById(R.id.mailListInfo);
        mailListLabel = layout.findViewById(R.id.mailListLabel);
        mailListContainer = layout.findViewById(R.id.mailListContainer);
        newsLetter = layout.findViewById(R.id.mailListSwitch);
        // The switch starts unchecked; the newsletter observer below sets it once the subscription
        // status is known.
        newsLetter.setChecked(false);
        mailListInfo.setText(activity.getString(R.string.takeaway_page, R.string.personal_info_section, R.string.personal_info_order_info_message));
        // Rebuilds the spoken text after each click, prefixing the "selected" phrase only while
        // the switch is checked.
        newsLetter.setOnClickListener(v -> newsLetter.setContentDescription((newsLetter.isChecked() ? activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " : "") + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_newsletter_button) + ", " + mailListLabel.getText()));
        mailListContainer.setOnClickListener(v -> newsLetter.performClick());

        // The mailing list label text depends on the application type; requestApplicationType
        // below triggers this observer.
        viewModel.getApplicationTypeResult().observe(getViewLifecycleOwner(), applicationType -> {
            if (ApplicationType.JUST_EAT_CH == applicationType) {
                mailListLabel.setText(TextProvider.get("takeaway", "personal_info", "toggle_message_eat_ch"));
            } else {
                mailListLabel.setText(TextProvider.get("checkout2", "personal_details", "newsletter_optin"));
            }
        });
        viewModel.requestApplicationType("de.lieferservice.android");

        voucherContainer = layout.findViewById(R.id.checkoutVoucherContainer);
        timeError = layout.findViewById(R.id.timeError);
        remarks = layout.findViewById(R.id.remarksEditText);
        remarkSaver = layout.findViewById(R.id.remarksSaverSwitch);
        // A click is only tracked when it turns the remark saver on; turning it off just updates
        // the spoken text.
        remarkSaver.setOnClickListener(v -> {
            if (remarkSaver.isChecked()) {
                activity.trackRemarksClick();
            }
            remarkSaver.setContentDescription((remarkSaver.isChecked() ? activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " : "") + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_save_remarks_button) + ", " + remarkSaverLabel.getText());
        });
        remarkSaver.setTypeface(ResourcesCompat.getFont(activity, R.font.takeaway_sans_bold));
        remarkSaverLabel = layout.findViewById(R.id.remarksSaverLabel);
        remarkSaverLabel.setOnClickListener(v -> remarkSaver.performClick());

        // Fires both for the user's taps and for setChecked calls made in code, which is why the
        // showingRecurringChoice guard exists.
        recurringPaymentSaver = layout.findViewById(R.id.recurringPaymentSwitch);
        recurringPaymentSaver.setOnCheckedChangeListener((view, isChecked) -> {
            TakeawayLog.log("Store recurring checkbox changed to :" + recurringPaymentSaver.isChecked());
            // Only the user's own change is stored or deleted: the stored choice shown for a method
            // stays as it is.
            if (showingRecurringChoice)
                return;

            // A checked switch stores the choice for the method getSelectedPaymentMethod finds
            // marked in the list; an unchecked one deletes the stored recurring payment.
            if (isChecked)
                activity.storeRecurringCheckbox(getSelectedPaymentMethod(), recurringPaymentSaver.isChecked());
            else
                activity.deleteRecurringPayment();

            activity.setRecurringPaymentContentDescription();
        });
        recurringPaymentLabel = layout.findViewById(R.id.recurringPaymentLabel);
        recurringPaymentLabel.setOnClickListener(v -> recurringPaymentSaver.performClick());
        recurringPaymentContainer = layout.findViewById(R.id.recurringPaymentContainer);
        recurringPaymentContainerSeparator = layout.findViewById(R.id.recurringPaymentContainerSeparator);

        // tabletPaymentLayout is only bound on tablets; setPaymentMethods and fillPaymentInfo use
        // it only in their tablet branches.
        if (ContextKt.isTablet(activity)) {
            tabletPaymentLayout = layout.findViewById(de.lieferservice.android.R.id.paymentLogos);
        }

        paymentInfo = layout.findViewById(R.id.paymentExtraInfoBlock);
        paymentInfoLabel = layout.findViewById(R.id.paymentInfoLabel);
        paymentMethodMessage = layout.findViewById(R.id.paymentMethodMessage);
        orderButton = layout.findViewById(R.id.orderButton);
        orderButton.setOnClickListener(orderButton -> activity.placeOrder());
        leaveAtTheDoor = layout.findViewById(R.id.leaveAtDoor);
        restaurantAddress = layout.findViewById(R.id.restaurantAddress);
        initMapsLayout();
        smallMapsContent = contactFormContent.findViewById(de.lieferservice.android.R.id.smallMapsContainer);
        deliveryAddressContainer = layout.findViewById(R.id.checkoutDeliveryAddress);
        personalDetailsContainer = layout.findViewById(R.id.checkoutPersonalDetailsContainer);
        timePickerContainer = layout.findViewById(R.id.checkoutTimePickerContainer);
        paymentContentContainer = layout.findViewById(R.id.paymentMethodsContainer);
        pickupMapContainer = layout.findViewById(R.id.pickupMapContainer);
        mapOverlay = layout.findViewById(R.id.mapOverlay);
        orderInfoContainer = layout.findViewById(R.id.checkoutCompanyAndNotesContainer);
        terms = layout.findViewById(R.id.terms);
        leaveAtTheDoor = layout.findViewById(R.id.leaveAtDoor);
        paymentMethodLabel = layout.findViewById(R.id.paymentMethodLabel);
        takeawayPayLabel = layout.findViewById(R.id.takeawayPayLabel);
        takeawayPayAllowancesList = layout.findViewById(R.id.takeawayAllowanceList);
        takeawayPayMessage = layout.findViewById(R.id.takeawayPayMessage);

        //this is for accessibility
        ViewCompat.setImportantForAccessibility(layout.findViewById(R.id.contentContainer), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(deliveryAddressContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(personalDetailsContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(timePickerContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(paymentContentContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(pickupMapContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(orderInfoContainer, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // A non-null status hides the opt-in block when already subscribed and shows it otherwise,
        // with the switch matching. A null status leaves both as they are. Either way the flag is
        // cleared, so the email watcher stops asking.
        viewModel.getNewsletterChecked().observe(getViewLifecycleOwner(), isSubscribed -> {
            if (isSubscribed != null) {
                TakeawayLog.log("Newsletter subscribtion changed to :" + isSubscribed);
                mailListContainer.setVisibility(isSubscribed ? View.GONE : View.VISIBLE);
                newsLetter.setChecked(isSubscribed);
            }
            isEmailChangedByUser = false;

        });

        // Shared with the activity; each restaurant emission rebuilds the voucher block and then
        // resetTexts. initVoucherLayout must run first because resetTexts uses the voucher button
        // it binds.
        CheckoutViewModel checkoutViewModel = ViewModelProviders.of(requireActivity()).get(CheckoutViewModel.class);
        checkoutViewModel.getRestaurant().observe(getViewLifecycleOwner(), restaurant -> {
            if (restaurant != null) {
                this.restaurant = restaurant;
                initVoucherLayout();
            } else {
                voucherContainer.setVisibility(View.GONE);
            }
            // The content stays hidden until the first restaurant value arrives, even a null one.
            contentContainer.setVisibility(View.VISIBLE);
            resetTexts();
        });

        View stickyContainer = layout.findViewById(R.id.checkoutAppBarLayout);
        // Brings the app bar to the top of the drawing order so it stays above the scrolling form.
        stickyContainer.bringToFront();

        // Walks the form once; a field that is disabled at this point gets no focus listener.
        addFocusListeners(checkoutScrollContainer);

        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken at attach time so the dataset exists before initLayout, resetTexts or any picker
        // handler reads it.
        dataset = this.activity.getDataset();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the debounced email callbacks, which would otherwise reach views after detach.
        if (enteredEmail != null && !enteredEmail.isDisposed()) enteredEmail.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSigninContainer();
    }

    @Override
    public void resetTexts() {
        super.resetTexts();

        // The section layout needs both the country list and the restaurant; the terms text after
        // this block is built either way.
        if (configRepository.getCountryList().getValue() != null && restaurant != null) {
            if (dataset.getOrderMode() == OrderMode.DELIVERY) {
                initAddressFields();

                ((LinearLayout) contentContainer).removeView(timePickerContainer);
                ((LinearLayout) contentContainer).removeView(orderInfoContainer);

                int index = ((ViewGroup) contentContainer).indexOfChild(deliveryAddressContainer);
                ((LinearLayout) contentContainer).addView(orderInfoContainer, index + 1);

                int newIndex = ((ViewGroup) contentContainer).indexOfChild(personalDetailsContainer);
                ((LinearLayout) contentContainer).addView(timePickerContainer, newIndex + 1);
                deliveryAddressContainer.setVisibility(View.VISIBLE);
                pickupMapContainer.setVisibility(View.GONE);
                pickupInfoSubHeader.setVisibility(View.GONE);
            } else {
                // For pickup the time picker becomes the first child and the personal details the
                // second, with the pickup map shown in place of the delivery address.
                ViewGroup cont = (ViewGroup) contentContainer;
                cont.removeView(timePickerContainer);
                cont.addView(timePickerContainer, 0);

                cont.removeView(personalDetailsContainer);
                cont.addView(personalDetailsContainer, 1);

                pickupMapContainer.setVisibility(View.VISIBLE);
                deliveryAddressContainer.setVisibility(View.GONE);
                pickupInfoSubHeader.setVisibility(View.VISIBLE);

                // A blank formatted address falls back to the "no address" text.
                if (restaurant.getFormattedAddress(true).trim().length() > 0) {
                    restaurantAddress.setText(restaurant.getFormattedAddress(true));
                } else {
                    restaurantAddress.setText(activity.getString(R.string.menu_page, R.string.info_section, R.string.info_restaurant_no_address));
                }
                // initPreviewMap returns at once when the map fragment already exists, so repeated
                // calls add no second map.
                initPreviewMap();
            }
            initEmailField();
            orderButton.setText(activity.getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_complete_order_charged));

            // voucherButton is only bound by initVoucherLayout under the same method 13 check, so
            // this text is set only when the button exists. The label and spoken text follow
            // whether the cart already holds a voucher.
            if (restaurant.hasPaymentMethod(13)) {
                if (dataset.getCart(restaurant.getId()).getVoucher() == null) {
                    voucherButton.setText(activity.getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_check_voucher));
                    voucherButton.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_redeem_button) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_redeem_hint));
                } else {
                    voucherButton.setText(activity.getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_remove_voucher));
                    voucherButton.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_remove_voucher_button) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_remove_voucher_hint));
                }
            }
        }

        String terms_of_use = activity.getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_checkout_terms_of_use);
        String privacy_statement = activity.getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_checkout_privacy_statement);
        String template = activity.getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_checkout_orderisagreetoterms);

        // Each link's href is the enum name, such as DISCLAIMER or PRIVACY, which
        // LinkNoUnderlineSpan receives below in place of a web address.
        String terms_of_use_link = "<a href=\"" + LegalInfoType.DISCLAIMER.name() + "\">" + terms_of_use + "</a>";
        String privacy_statement_link = "<a href=\"" + LegalInfoType.PRIVACY.name() + "\">" + privacy_statement + "</a>";

        // The template holds the two placeholders, which are swapped for the anchor tags before
        // HTML parsing.
        String termsString = template.replace("{terms_of_use}", terms_of_use_link).replace("{privacy_statement}", privacy_statement_link);

        Spannable spanTxt;
        // From API 24 (N) fromHtml takes a mode flag; older versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanTxt = new SpannableString(Html.fromHtml(termsString, Html.FROM_HTML_MODE_LEGACY));
        } else {
            spanTxt = new SpannableString(Html.fromHtml(termsString));
        }

        // The spans are collected first and then each URLSpan is replaced by a LinkNoUnderlineSpan
        // over the same start and end, keeping its href.
        URLSpan[] currentSpans = spanTxt.getSpans(0, spanTxt.length(), URLSpan.class);
        for (URLSpan span : currentSpans) {
            int start = spanTxt.getSpanStart(span);
            int end = spanTxt.getSpanEnd(span);
            LinkNoUnderlineSpan linkSpan = new LinkNoUnderlineSpan(span.getURL(), activity);
            spanTxt.setSpan((linkSpan), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanTxt.removeSpan(span);
        }

        terms.setText(spanTxt, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, taps on the link spans would not fire.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        // Before setPaymentMethods has run, getSelectedPaymentMethod returns -1, which matches
        // none of the method ids that setLeaveAtTheDoorMessage compares against.
        setLeaveAtTheDoorMessage(getSelectedPaymentMethod());

        initFieldAccessibility();
    }

    /**
     * Depth-first walk: each enabled TakeawayEditText gets this content as its focus listener, and
     * any other ViewGroup is searched child by child.
     */
    private void addFocusListeners(View view) {
        if (view instanceof TakeawayEditText) {
            TakeawayEditText tv = (TakeawayEditText) view;
            if (tv.isEnabled()) tv.setOnFocusChangeListener(this);
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                addFocusListeners(vg.getChildAt(i));
            }
        }
    }

    /**
     * A picker id not listed here is ignored.
     */
    public void onListPickerItemSelected(int listIndex, int pickerId) {
        switch (pickerId) {
            case USER_ADDRESS:
                onAddressSelected(listIndex);
                break;
            case DELIVERY_OR_PICKUP_TIME:
                onDeliveryOrPickupTimeSelected(listIndex);
                break;
            case PAYMENT_METHOD_LIST_CASH:
                onCashPaymentListItemSelected(listIndex);
                break;
            case PAYMENT_METHOD_LIST_BANKS:
                onBankListItemSelected(listIndex);
                break;
        }
    }

    private void initAddressPicker() {
        // Users who are not logged in, or who have no saved addresses, get no picker.
        if (!userRepository.getUser().isLoggedIn() || !userRepository.getUser().hasAddresses()) {
            addressPickerContainer.setVisibility(View.GONE);
            return;
        }

        // generateAddresses may also move selectedUserAddressIndex to the address the activity has
        // selected, so it runs before the text is set from that index.
        userAddressList = generateAddresses();

        addressPicker.setText(userAddressList.get(selectedUserAddressIndex));

        addressPickerContainer.setVisibility(View.VISIBLE);
        //this is for accessibility
        updateAddressPickerContentDescription();

        // The dialog reads userAddressList and selectedUserAddressIndex when it is opened, so it
        // always shows the latest list and choice.
        addressPicker.setOnClickListener(view -> TakeawayListPickerDialog.newInstance(USER_ADDRESS, TextProvider.get("checkout2", "delivery_address", "user_address_picker_title"), userAddressList, TextProvider.get("takeaway", "dialog", "cancel_dialog"), TextProvider.get("takeaway", "dialog", "select_dialog"), selectedUserAddressIndex).show(activity.getSupportFragmentManager(), "dialog"));
    }

    private void onAddressSelected(int listIndex) {
        User currentUser = userRepository.getUser();
        // Returns without changing anything when the user is logged out or has no address list.
        if (!currentUser.isLoggedIn() || currentUser.getAddresses() == null) {
            return;
        }

        // Row 0 is the "add address" entry, which clears the activity's address so the fields can
        // be filled by hand.
        if (listIndex == FILL_NEW_ADDRESS_INDEX) {
            activity.setAddress(null);
            selectedUserAddressIndex = listIndex;
            addressPicker.setText(userAddressList.get(listIndex));
        } else {
            selectedUserAddressIndex = listIndex;
            addressPicker.setText(userAddressList.get(listIndex));

            // Moves from picker row to saved address position: row 3 becomes addresses.get(2). A
            // position past the end, or a null entry, clears the address instead.
            int selectedAddressIndex = listIndex - DEFAULT_ADDRESS_INDEX;
            List<UserAddress> addresses = currentUser.getAddresses();

            boolean addressSelected = isCreateNewAddressSelected(selectedAddressIndex, addresses);

            if (addressSelected) {
                UserAddress userAddress = addresses.get(selectedAddressIndex);
                if (userAddress != null) {
                    activity.setAddress(userAddress);
                } else {
                    activity.setAddress(null);
                }
            } else {
                activity.setAddress(null);
            }
        }

        //this is for accessibility
        updateAddressPickerContentDescription();
    }

    private void updateAddressPickerContentDescription() {
        addressPicker.setContentDescription(TextProvider.get("accessibility", "checkout", "address_hint") + ", " + addressPicker.getText()
                + TextProvider.get("accessibility", "general", "selected"));
    }

    /**
     * Returns true when the position is inside the address list; only the upper bound is checked,
     * and onAddressSelected reaches this only for rows other than 0.
     */
    private boolean isCreateNewAddressSelected(int selectedAddressIndex, List<UserAddress> addresses) {
        return selectedAddressIndex < addresses.size();
    }

    private void initVoucherLayout() {
        // The voucher views are looked up through getView(), so this must run after the view
        // exists, as it does from the restaurant observer.
        if (restaurant.hasPaymentMethod(13)) {
            voucherName = getView().findViewById(R.id.checkoutVoucherName);
            voucherButton = getView().findViewById(R.id.checkoutVoucherButton);
            voucherDescription = getView().findViewById(R.id.checkoutVoucherDescription);
            voucherInput = getView().findViewById(R.id.checkoutVoucherInput);
            voucherInfo = getView().findViewById(R.id.checkoutVoucherRedeemedInfo);

            voucherContainer.setVisibility(View.VISIBLE);
            voucherInput.setHint(TextProvider.get("checkout", "voucher", "hint"));
            voucherInput.setTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                // The redeem button is shown only while the input holds text.
                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    if (voucherInput.getText().length() > 0) {
                        voucherButton.setVisibility(View.VISIBLE);
                    } else {
                        voucherButton.setVisibility(View.GONE);
                    }
                }
            });

            // Without a voucher on the cart, a non-blank trimmed code starts the button's loading
            // state and asks the activity to check it; setVoucherInfo or onVoucherError ends that
            // state. With a voucher already applied, the same button removes it.
            voucherButton.setOnClickListener(v -> {
                if (dataset.getCart(restaurant.getId()).getVoucher() == null) {
                    String voucherCode = voucherInput.getText().trim();
                    if (voucherCode.length() > 0) {
                        voucherButton.setLoading(true);
                        activity.checkVoucher(voucherCode);
                    }
                    voucherButton.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_remove_voucher_button) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_remove_voucher_hint));
                } else {
                    activity.removeVoucher();
                    voucherButton.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_redeem_button) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_redeem_hint));
                }
            });
        } else {
            voucherContainer.setVisibility(View.GONE);
        }

        // The address fields are also set up here once the country is known; resetTexts sets them
        // up again for delivery orders.
        if (configRepository.getCountry().getValue() != null) {
            initAddressFields();

        }
    }

    /**
     * The country lists which extra field ids it uses, and slot i gets id i. For example, ids [4,
     * 9] make extraAddress1 the flat number field and extraAddress2 the floor field, and hide
     * slots 3 to 6. Slots beyond the list are hidden.
     */
    private void initAddressFields() {
        Country country = configRepository.getCountry().getValue();

        initAddressPicker();
        initPostcodeField();

        List<Integer> extraFields = CountryConfigurationsKt.getExtraAddressFields(country);

        for (int i = 0; i < EXTRA_FIELD_COUNT; i++) {
            TakeawayEditText field = getExtraField(i);
            if (field != null) {
                if (i < extraFields.size()) {
                    int fieldId = extraFields.get(i);
                    initExtraField(field, fieldId);
                    field.setVisibility(View.VISIBLE);
                } else {
                    field.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initPostcodeField() {
        // Countries that isPolygonOnly marks get no postcode field.
        if (configRepository.getCountry().getValue() != null
                && com.telvinor.android.repositories.config.country.CountryConfigurationsKt.isPolygonOnly(configRepository.getCountry().getValue())) {
            postcode.setVisibility(View.GONE);
        } else {
            postcode.setVisibility(View.VISIBLE);
        }

    }

    private void initEmailField() {
        // Logged-in users cannot edit the email field.
        boolean shouldDisable = userRepository.getUser().isLoggedIn();
        email.setEnabled(!shouldDisable);
    }

    /**
     * The field is first stored under its id, so getEditText and getFocusedEditText can find it,
     * and then given a label. Ids 7 and 9 both get the floor label but are stored in different
     * fields. Ids not listed get neither a label nor a slot.
     */
    private void initExtraField(TakeawayEditText field, int fieldId) {
        storeExtraField(fieldId, field);

        switch (fieldId) {
            case 14:
                field.setLabel("checkout", "address", "vietnam_apartment_name");
                break;
            case 4:
                field.setLabel("checkout","address", "flatnumber");
                break;
            case 6:
                field.setLabel("checkout","address", "entrance");
                break;
            case 9:
            case 7:
                field.setLabel("checkout","address", "floor");
                break;
            case 8:
                field.setLabel("checkout","address", "door");
                break;
            case 10:
                field.setLabel("checkout","address", "access_code");
                break;
            case 11:
                field.setLabel("checkout","address", "intercom");
                break;
        }

    }

    /**
     * Turns a slot index 0 to 5 into the matching extraAddress field; any other index gives null.
     */
    private TakeawayEditText getExtraField(int i) {
        switch (i) {
            case 0:
                return extraAddress1;
            case 1:
                return extraAddress2;
            case 2:
                return extraAddress3;
            case 3:
                return extraAddress4;
            case 4:
                return extraAddress5;
            case 5:
                return extraAddress6;
        }
        return null;
    }

    /**
     * Fields whose id a country never lists stay null; getEditText then returns null, and
     * setEditTextValue and getEditTextValue treat that as absent.
     */
    private void storeExtraField(int fieldId, TakeawayEditText field) {
        switch (fieldId) {
            case 4:
                flatNumber = field;
                break;
            case 14:
                apartmentname = field;
                break;
            case 6:
                entrance = field;
                break;
            case 9:
                floor = field;
                break;
            case 7:
                stock = field;
                break;
            case 8:
                door = field;
                break;
            case 10:
                accesscode = field;
                break;
            case 11:
                intercom = field;
                break;
        }
    }

    private ArrayList<String> generateAddresses() {
        ArrayList<String> addresses = new ArrayList<>();
        // Row 0 is always the "add address" entry, which is why saved addresses start at index 1.
        addresses.add(activity.getString(R.string.contact_page, R.string.address_section, R.string.address_add_address));

        List<UserAddress> userAddresses = userRepository.getUser().getAddresses();
        if (userAddresses != null && userAddresses.size() > 0) {
            int counter = 0;
            for (UserAddress userAddress : userAddresses) {
                // When a saved address matches the activity's selected id, the picker index points
                // at it. For example, the third saved address (counter 2) gives index 3. Without a
                // match the index keeps its earlier value.
                if (userAddress.getAddressId().equals(activity.getSelectedAddressId())) {
                    //+1 for fill in form
                    selectedUserAddressIndex = counter + 1;
                }

                // The country decides whether the house number comes before the street in the
                // formatted line.
                boolean houseNumberInFront = com.telvinor.android.repositories.config.country.CountryConfigurationsKt.hasHouseNumberInFront(configRepository.getCountry().getValue());
                AddressFormatter formatter = new AddressFormatter();
                String formattedAddress = formatter.format(houseNumberInFront, userAddress.getStreet(), userAddress.getHouseNumber(), userAddress.getCity());
                addresses.add(formattedAddress);
                counter++;
            }
        }
        return addresses;
    }

    /**
     * The arrow flag and the device type choose between the four selected-item layouts; tablets
     * also use their own dropdown layout.
     */
    private TakeawaySpinnerAdapter getSpinnerAdapter(List<String> options, boolean showArrow) {
        TakeawaySpinnerAdapter adapter;
        if (ContextKt.isTablet(activity)) {
            adapter = new TakeawaySpinnerAdapter(activity, (showArrow ? R.layout.takeaway_spinner_black_selected_tablet : R.layout.takeaway_spinner_black_selected_no_arrow_tablet), R.layout.takeaway_spinner_black_dropdown_tablet, options);
        } else {
            adapter = new TakeawaySpinnerAdapter(activity, (showArrow ? R.layout.takeaway_spinner_black_selected : R.layout.takeaway_spinner_black_selected_no_arrow), R.layout.takeaway_spinner_black_dropdown, options);
        }
        return adapter;
    }

    public int getScrollPosition() {
        return scrollView.getScrollY();
    }

    /**
     * The scroll is posted so it runs after layout. It is skipped if the activity is finishing or
     * the content is no longer added by then.
     */
    public void setListPosition(final int scrollPosition) {
        scrollView.post(() -> {
            if (!activity.isFinishing() && isAdded()) {
                scrollView.scrollTo(0, scrollPosition);
            }
        });
    }

    public void setEditTextValue(int field, String text, boolean errorState) {
        TakeawayEditText editText = getEditText(field);
        if (editText != null) {
            // A null text is written as empty. errorState false clears any error shown; true
            // leaves the field's current error state unchanged.
            editText.setText(text != null ? text : "");
            if (!errorState) editText.setErrorEnabled(false);
        }
    }

    /**
     * Returns "" both for an unknown field id and for an extra field the country does not use.
     */
    public String getEditTextValue(int field) {
        TakeawayEditText editText = getEditText(field);
        if (editText != null) {
            return editText.getText();
        }
        return "";
    }

    public void setSwitchValue(int field, boolean check) {
        SwitchCompat switchCompat = getSwitch(field);
        if (switchCompat != null) {
            switchCompat.setChecked(check);
        }
    }

    public boolean getSwitchValue(int field) {
        SwitchCompat switchCompat = getSwitch(field);

        // An unknown switch id reads as unchecked.
        return switchCompat != null && switchCompat.isChecked();
    }

    private TakeawayEditText getEditText(int field) {
        switch (field) {
            case CHECKOUT_INPUT_POSTCODE:
                return postcode;
            case CHECKOUT_INPUT_CITY:
                return city;
            case CHECKOUT_INPUT_ADDRESS:
                return address;
            case CHECKOUT_INPUT_APARTMENT_NAME:
                return apartmentname;
            case CHECKOUT_INPUT_FLAT_NUMBER:
                return flatNumber;
            case CHECKOUT_INPUT_ENTRANCE:
                return entrance;
            case CHECKOUT_INPUT_STOCK:
                return stock;
            case CHECKOUT_INPUT_DOOR:
                return door;
            case CHECKOUT_INPUT_FLOOR:
                return floor;
            case CHECKOUT_INPUT_ACCESS_CODE:
                return accesscode;
            case CHECKOUT_INPUT_INTERCOM:
                return intercom;
            case CHECKOUT_INPUT_COMPANYNAME:
                return company;
            case CHECKOUT_INPUT_NAME:
                return name;
            case CHECKOUT_INPUT_PHONE:
                return phone;
            case CHECKOUT_INPUT_EMAIL:
                return email;
            case CHECKOUT_INPUT_REMARKS:
                return remarks;
            case CHECKOUT_INPUT_VOUCHER_CODE:
                return voucherInput;

        }
        return null;
    }

    private SwitchCompat getSwitch(int field) {
        switch (field) {
            case CHECKOUT_CHECKBOX_NEWSLETTER:
                return newsLetter;
            case CHECKOUT_CHECKBOX_SAVE_REMARKS:
                return remarkSaver;
            case CHECKOUT_CHECKBOX_RECURRING_PAYMENT:
                return recurringPaymentSaver;
        }
        return null;
    }

    /**
     * Returns the id of the first field with focus, checked in form order, or -1 when none has it.
     */
    public int getFocusedEditText() {

        if (address != null && address.hasFocus()) return CHECKOUT_INPUT_ADDRESS;
        if (postcode != null && postcode.hasFocus()) return CHECKOUT_INPUT_POSTCODE;
        if (city != null && city.hasFocus()) return CHECKOUT_INPUT_CITY;
        if (flatNumber != null && flatNumber.hasFocus()) return CHECKOUT_INPUT_FLAT_NUMBER;
        if (entrance != null && entrance.hasFocus()) return CHECKOUT_INPUT_ENTRANCE;
        if (stock != null && stock.hasFocus()) return CHECKOUT_INPUT_STOCK;
        if (door != null && door.hasFocus()) return CHECKOUT_INPUT_DOOR;
        if (floor != null && floor.hasFocus()) return CHECKOUT_INPUT_FLOOR;
        if (accesscode != null && accesscode.hasFocus()) return CHECKOUT_INPUT_ACCESS_CODE;
        if (intercom != null && intercom.hasFocus()) return CHECKOUT_INPUT_INTERCOM;
        if (apartmentname != null && apartmentname.hasFocus()) return CHECKOUT_INPUT_APARTMENT_NAME;
        if (company != null && company.hasFocus()) return CHECKOUT_INPUT_COMPANYNAME;
        if (name.hasFocus()) return CHECKOUT_INPUT_NAME;
        if (phone.hasFocus()) return CHECKOUT_INPUT_PHONE;
        if (email.hasFocus()) return CHECKOUT_INPUT_EMAIL;
        if (remarks.hasFocus()) return CHECKOUT_INPUT_REMARKS;

        return -1;
    }

    public void setFocussedEditText(int field, boolean value) {
        // Checked before the edit text lookup because the delivery time has no field of its own.
        if (field == CHECKOUT_INPUT_DELIVERYTIME) {
            // The delivery time has no edit text; it only scrolls so that the time picker sits 10dp
            // below the top edge.
            scrollView.smoothScrollTo(0, getPositionInContainer(timePicker) - Tools.dpToPx(10, displayMetrics));
        }

        // Scrolls the field to 10dp below the top, focuses it, trims its text in place, and sets
        // its error display to value.
        TakeawayEditText editText = getEditText(field);
        if (editText != null) {
            scrollView.smoothScrollTo(0, getPositionInContainer(editText) - Tools.dpToPx(10, displayMetrics));
            editText.focus();
            editText.setText(editText.getText().trim());
            editText.setErrorEnabled(value);
        }

    }

    /**
     * Adds up getTop() from the view through each parent until contentContainer. For example, a
     * field 40px into a section that sits 600px into the container gives 640. A view with no
     * parent chain up to that container adds 0 at the top.
     */
    private int getPositionInContainer(View view) {
        if (view.getId() == R.id.contentContainer) {
            return 0;
        }
        if (view.getParent() != null) {
            return view.getTop() + getPositionInContainer((View) view.getParent());
        }
        return 0;
    }

    public void setDeliveryTimes(List<String> deliveryTimes, String originalSelectedTime) {
        // The cast needs the caller to pass an ArrayList. With a null originalSelectedTime the
        // first entry is used, so the list must not be empty then.
        availableTimes = (ArrayList<String>) deliveryTimes;

        Boolean isDelivery = dataset.getOrderMode() == OrderMode.DELIVERY;
        timePickerLabel.setText(isDelivery ? TextProvider.get("checkout2", "time_selection", "title_delivery") : TextProvider.get("checkout2", "time_selection", "title_pickup"));
        //this is for accessibility
        updateTimePickerContentDescription();

        // A given original time is located by indexOf, so that row is preselected when the dialog
        // opens.
        currentSelectedTimeIndex = originalSelectedTime == null ? 0 : availableTimes.indexOf(originalSelectedTime);
        timePicker.setText(originalSelectedTime == null ? deliveryTimes.get(0) : originalSelectedTime);
        // The dialog title uses the delivery or pickup wording, which is fixed by the order mode
        // at the time this call runs.
        timePicker.setOnClickListener(v -> TakeawayListPickerDialog.newInstance(DELIVERY_OR_PICKUP_TIME, isDelivery ? TextProvider.get("checkout2", "time_selection", "time_not_set_delivery") : TextProvider.get("checkout2", "time_selection", "time_not_set_pickup"), availableTimes, TextProvider.get("takeaway", "dialog", "cancel_dialog"), TextProvider.get("takeaway", "dialog", "select_dialog"), currentSelectedTimeIndex).show(activity.getSupportFragmentManager().beginTransaction(), "dialog"));

        checkDeliveryOrPickupTimeError();
    }

    private void updateTimePickerContentDescription() {
        timePicker.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, dataset.getOrderMode() == OrderMode.DELIVERY ? R.string.accessibility_checkout_delivery_time_button : R.string.accessibility_checkout_pickup_time_button) + ", " + timePicker.getText() + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, dataset.getOrderMode() == OrderMode.DELIVERY ? R.string.accessibility_checkout_delivery_time_hint : R.string.accessibility_checkout_pickup_time_hint));
    }

    private void onDeliveryOrPickupTimeSelected(int listIndex) {
        currentSelectedTimeIndex = listIndex;
        timePicker.setText(availableTimes.get(listIndex));
        //this is for accessibility
        updateTimePickerContentDescription();

        checkDeliveryOrPickupTimeError();
    }

    private void checkDeliveryOrPickupTimeError() {
        // The activity returns an empty string when the chosen time fits, which hides the error
        // line; any other text is shown.
        String errorText = activity.checkProductWithinDeliveryTime();
        timeError.setText(errorText);
        if (errorText.length() != 0) {
            timeError.setVisibility(View.VISIBLE);
        } else {
            timeError.setVisibility(View.GONE);
        }
    }

    public String getSelectedDeliveryTime() {
        // Prefixing "" turns the button's CharSequence into a String.
        return "" + timePicker.getText();
    }

    /**
     * The payment method block and the pay message are always shown the other way round from each
     * other.
     */
    public void setPaymentMethodVisibility(boolean visibility) {
        if (visibility) {
            paymentContentContainer.setVisibility(View.VISIBLE);
            takeawayPayMessage.setVisibility(View.GONE);
        } else {
            paymentContentContainer.setVisibility(View.GONE);
            takeawayPayMessage.setVisibility(View.VISIBLE);
        }
    }

    public void setVoucherContainerHidden(boolean hidden) {
        if (hidden) {
            voucherContainer.setVisibility(View.GONE);
        } else {
            voucherContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Called by the activity whenever the available methods change, and it rebuilds the whole
     * list. The list must not be empty, since a selectedMethod not in it falls back to the first
     * entry. For example, methods [0, 6] with selectedMethod 18 select 0.
     */
    public void setPaymentMethods(ArrayList<Pair<Integer, String>> paymentMethodList, ArrayList<Pair<Integer, String>> paymentMethodsMessages, int selectedMethod) {
        paymentMethods = paymentMethodList;
        this.paymentMethodsMessages = paymentMethodsMessages;

        // Asks the activity for the bank list; the answer arrives through
        // setBankNamesFromBankList.
        activity.refreshIdealBanks();

        boolean contained = false;
        for (Pair<Integer, String> paymentMethod : paymentMethods) {
            if (paymentMethod.first == selectedMethod) {
                contained = true;
                break;
            }
        }
        if (!contained) {
            selectedMethod = paymentMethods.get(0).first;
        }
        // Choosing method 34 hides the regular method block and shows the pay message.
        setPaymentMethodVisibility(selectedMethod != 34);

        // The voucher block is hidden only when 34 is the sole method.
        boolean takeawayPayOnly = selectedMethod == 34 && paymentMethodList.size() == 1;
        setVoucherContainerHidden(takeawayPayOnly);

        GeneratePaymentMethodList philGenerator = new GeneratePaymentMethodList();
        // philMethods is read by the same index i as paymentMethods, with first as the logo
        // drawable and second as the row text, so both lists are expected to have the same order
        // and length.
        List<Pair<Integer, String>> philMethods = philGenerator.from(configRepository, paymentMethods);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (ContextKt.isTablet(activity)) {
            tabletPaymentLayout.removeAllViews();
            tabletPaymentMethods = new ArrayList<>();
            for (int i = 0; i < philMethods.size(); i++) {
                View paymentMethod = inflater.inflate(R.layout.payment_method_tablet_image, null);
                AppCompatImageView paymentImageView = paymentMethod.findViewById(R.id.paymentMethodImage);
                paymentImageView.setImageResource(philMethods.get(i).first);
                tabletPaymentLayout.addView(paymentMethod);
                tabletPaymentMethods.add(paymentImageView);
                // Each click handler captures its own method id, so taps work by id and not by
                // position.
                int paymentMethodId = paymentMethods.get(i).first;
                paymentMethod.setOnClickListener(v -> paymentOnClickAction(paymentMethodId));
            }
        } else {
            phonePaymentMethods = new ArrayList<>();
            LinearLayout paymentMethodContainer = paymentContentContainer.findViewById(R.id.paymentMethodList);
            paymentMethodContainer.removeAllViews();
            for (int i = 0; i < philMethods.size(); i++) {
                View paymentMethodView = inflater.inflate(R.layout.payment_method_radio_button, null);
                AppCompatRadioButton radioButton = paymentMethodView.findViewById(R.id.radioButton);
                AppCompatImageView paymentImageView = paymentMethodView.findViewById(R.id.paymentMethodImage);
                // Every row starts unselected; fillPaymentInfo below marks the chosen one through
                // its tag and radio button.
                radioButton.setChecked(false);
                radioButton.setText(philMethods.get(i).second);
                paymentImageView.setImageResource(philMethods.get(i).first);
                paymentImageView.setTag("unselected");
                paymentMethodView.setTag("unselected");
                paymentMethodContainer.addView(paymentMethodView);
                phonePaymentMethods.add(paymentMethodView);
                int borgId = paymentMethods.get(i).first;
                paymentMethodView.setOnClickListener(v -> paymentOnClickAction(borgId));
            }
        }

        fillPaymentInfo(selectedMethod);
        setLeaveAtTheDoorMessage(selectedMethod);
    }

    public void updateBasket(Cart cart) {
        // Without a restaurant list location in the launch intent, or with the activity gone,
        // nothing is updated.
        RestaurantListLocation location = getRestaurantListLocation();
        if (location == null) {
            return;
        }
        Calendar serverTime = serverTimeRepository.getServerTime(configRepository.getCountry().getValue());
        // An empty cart counts as zero. Otherwise the total includes the cart's payment method (0
        // when none) and is clamped at zero, so discounts giving -2.50 show 0.00.
        BigDecimal cartTotal = (cart.isEmpty() ? BigDecimal.ZERO : CartTools.calculateOrderTotal(activity.getRestaurantInstance(), location, cart,
                        dataset.getOrderMode(), activity.getMenuInstance().getDiscounts(serverTime), activity.getMenuInstance().getPlasticBag(), true,
                        cart.getPaymentMethodId() == null ? 0 : cart.getPaymentMethodId())
                .max(BigDecimal.ZERO));
        String formattedTotal = activity.getCurrencyString(cartTotal);

        basketButtonQuantity.setText(Integer.toString(cart.getSize()));

        basketButton.setContentDescription(CartTools.getCartDescription(cart, formattedTotal));

        // Shows the charge label followed by the formatted total in brackets.
        orderButton.setText(activity.getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_complete_order_charged) + " (" + formattedTotal + ")");
    }

    private void paymentOnClickAction(int borgId) {
        TakeawayLog.log("Payment method changed");
        // Resets the label first, so that text set for the previous method, such as the method 30
        // continue label, does not remain if updateBasket returns early.
        orderButton.setText(activity.getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_complete_order_charged));
        fillPaymentInfo(borgId);
        activity.updateBasket(false);

        // For recurring methods, a negative stored value means none is known yet: the label is
        // cleared and fetched from the activity. Otherwise the label is set from the stored value
        // right away.
        if (activity.isRecurringPayment(borgId)) {
            recurringPaymentSaver.setChecked(activity.retreiveRecurringCheckbox(borgId));

            int valueForBorgId = activity.getRecurringPaymentValue(borgId);
            if (valueForBorgId < 0) {
                recurringPaymentLabel.setText("");
                activity.fetchRecurringPayment(borgId);
            } else {
                setRecurringPaymentSaverEnabled(valueForBorgId, borgId);
            }
        }
    }

    @SuppressLint("NewApi")
    private void fillPaymentInfo(int borgId) {
        // Writes the method into the cart before updating the basket, because the total
        // calculation uses the cart's payment method id.
        Cart cart = dataset.getCart(this.restaurant.getId());
        cart.setPaymentMethodId(borgId);
        updateBasket(cart);

        // The first message pair with this id sets the text; without a match the previous message
        // stays.
        for (Pair<Integer, String> pair : paymentMethodsMessages) {
            if (pair.first == borgId) {
                paymentMethodMessage.setText(pair.second);
                break;
            }
        }

        Boolean isDelivery = dataset.getOrderMode() == OrderMode.DELIVERY;
        String message = "";
        // Method 0 shows the cash amount picker only for delivery; method 3 shows the bank picker;
        // the listed ids show only their message. Method 30 also swaps in set-up texts when
        // isGooglePayReady is false. Any other id hides the whole info block.
        switch (borgId) {
            case 0:
                if (isDelivery) {
                    message = TextProvider.get("checkout", "payment", "cash_amount");
                    initCashPaymentPicker();
                    setPaymentComponentsVisibility(true, true, false);
                } else {
                    setPaymentComponentsVisibility(false, false, true);
                }
                break;
            case 3:
                message = TextProvider.get("checkout", "payment", "ideal_banks");
                initIdealBankPicker();
                setPaymentComponentsVisibility(true, true, true);
                break;
            case 2:
            case 4:
            case 6:
            case 15:
            case 16:
            case 18:
            case 20:
            case 26:
                setPaymentComponentsVisibility(false, false, true);
                break;
            case 30:
                setPaymentComponentsVisibility(false, false, true);
                if (!activity.isGooglePayReady()) {
                    orderButton.setText(activity.getString(R.string.contact_page, R.string.payment_section, R.string.payment_google_pay_continue_button));
                    paymentMethodMessage.setText(activity.getString(R.string.contact_page, R.string.payment_section, R.string.payment_google_pay_set_up_google_pay));
                }
                break;
            case 31:
                setPaymentComponentsVisibility(false, false, true);
                break;
            default:
                paymentInfo.setVisibility(View.GONE);
        }

        // Methods that set no label text leave an empty label.
        paymentInfoLabel.setText(message);

        // Changing the switch here fires its checked-change listener, which leaves the stored
        // choices as they are while showingRecurringChoice is set.
        showingRecurringChoice = true;
        if (activity.isRecurringPayment(borgId)) {
            recurringPaymentContainer.setVisibility(View.VISIBLE);
            recurringPaymentContainerSeparator.setVisibility(View.VISIBLE);
            recurringPaymentSaver.setChecked(activity.retreiveRecurringCheckbox(borgId));
        } else {
            recurringPaymentContainer.setVisibility(View.GONE);
            recurringPaymentContainerSeparator.setVisibility(View.GONE);
            recurringPaymentSaver.setChecked(false);
        }
        showingRecurringChoice = false;

        // Index i of the logo or row list matches paymentMethods entry i, so the chosen view is
        // found by id. Its tag becomes "selected", which getSelectedPaymentMethod reads later. The
        // "$method" placeholder in the hint is replaced by the method name.
        if (ContextKt.isTablet(activity)) {
            for (int i = 0; i < tabletPaymentMethods.size(); i++) {
                ImageView img = tabletPaymentMethods.get(i);
                String paymentMethodString = paymentMethods.get(i).second;
                String contentDescription = paymentMethodString + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_payment_hint).replace("$method", paymentMethodString);
                if (borgId == paymentMethods.get(i).first) {
                    img.setTag("selected");
                    img.setBackground(activity.getResources().getDrawable(R.drawable.payment_method_selected));

                    contentDescription = activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " + contentDescription;
                    img.setContentDescription(contentDescription);
                } else {
                    img.setTag("unselected");
                    img.setBackground(activity.getResources().getDrawable(R.drawable.payment_method_unselected));
                    img.setContentDescription(contentDescription);
                }
            }
        } else {
            for (int i = 0; i < phonePaymentMethods.size(); i++) {
                View paymentMethodContainer = phonePaymentMethods.get(i);
                AppCompatRadioButton rb = paymentMethodContainer.findViewById(R.id.radioButton);
                String paymentMethodString = paymentMethods.get(i).second;
                String contentDescription = paymentMethodString + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_payment_hint).replace("$method", paymentMethodString);
                if (borgId == paymentMethods.get(i).first) {
                    rb.setChecked(true);
                    paymentMethodContainer.setTag("selected");

                    contentDescription = activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " + contentDescription;
                    paymentMethodContainer.setContentDescription(contentDescription);
                } else {
                    rb.setChecked(false);
                    paymentMethodContainer.setTag("unselected");
                    paymentMethodContainer.setContentDescription(contentDescription);
                }
            }
        }
    }

    /**
     * The outer info block is only ever switched on here; it is hidden by fillPaymentInfo's
     * default case.
     */
    private void setPaymentComponentsVisibility(boolean showLabel, boolean showItemPicker, boolean showMessage) {
        paymentInfoLabel.setVisibility(showLabel ? View.VISIBLE : View.GONE);
        paymentMethodItemPicker.setVisibility(showItemPicker ? View.VISIBLE : View.GONE);
        paymentMethodMessage.setVisibility(showMessage ? View.VISIBLE : View.GONE);

        if (showLabel || showItemPicker || showMessage) {
            paymentInfo.setVisibility(View.VISIBLE);
        }
    }

    public int getSelectedPaymentMethod() {
        // Returns -1 before any payment methods have been set.
        if (paymentMethods == null || paymentMethods.isEmpty()) {
            return -1;
        }

        // Falls back to the first method when no view carries the "selected" tag.
        int paymentMethodId = paymentMethods.get(0).first;
        if (ContextKt.isTablet(activity)) {
            for (int i = 0; i < tabletPaymentMethods.size(); i++) {
                ImageView img = tabletPaymentMethods.get(i);
                if (img.getTag() != null) {
                    if (img.getTag().equals("selected")) {
                        paymentMethodId = paymentMethods.get(i).first;
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < phonePaymentMethods.size(); i++) {
                View paymentContainer = phonePaymentMethods.get(i);
                if (paymentContainer.getTag().equals("selected")) {
                    paymentMethodId = paymentMethods.get(i).first;
                    break;
                }
            }
        }
        return paymentMethodId;
    }

    public void onCashPaymentListItemSelected(int itemIndex) {
        currentSelectedCashPaymentItemIndex = itemIndex;
        paymentMethodItemPicker.setText(cashPaymentItemList.get(currentSelectedCashPaymentItemIndex));
    }

    /**
     * Must be called before method 0 is shown, because initCashPaymentPicker does nothing while
     * the list is null.
     */
    public void setCashPaymentItems(ArrayList<String> itemList) {
        cashPaymentItemList = itemList;

    }

    private void initCashPaymentPicker() {
        if (cashPaymentItemList != null) {
            paymentMethodItemPicker.setOnClickListener(v -> TakeawayListPickerDialog.newInstance(PAYMENT_METHOD_LIST_CASH, TextProvider.get("checkout", "payment", "cash_amount"), cashPaymentItemList, TextProvider.get("takeaway", "dialog", "cancel_dialog"), TextProvider.get("takeaway", "dialog", "select_dialog"), currentSelectedCashPaymentItemIndex).show(activity.getSupportFragmentManager().beginTransaction(), "dialog"));
            paymentMethodItemPicker.setText(cashPaymentItemList.get(currentSelectedCashPaymentItemIndex));
        }
    }

    public int getSelectedPaymentPart() {
        return currentSelectedCashPaymentItemIndex;
    }

    public void setBankNamesFromBankList(List<IdealBank> bankList) {
        idealBankList = bankList;
        idealBankNameList = new ArrayList<String>();

        // When the saved favourite bank is in the list, the selection moves to its position;
        // otherwise the previous index is kept.
        for (IdealBank bank : idealBankList) {
            idealBankNameList.add(bank.getName());

            if (bank.getId().equals(getFavouriteBank())) {
                currentSelectedIdealBankIndex = idealBankNameList.size() - 1;
            }
        }

        // The picker is rebound only while method 3 is selected; otherwise fillPaymentInfo binds
        // it when that method is chosen.
        if (getSelectedPaymentMethod() == 3) {
            initIdealBankPicker();
        }
    }

    public int getSelectedBank() {
        return currentSelectedIdealBankIndex;
    }

    private void initIdealBankPicker() {
        // Does nothing until setBankNamesFromBankList has built the names. The picker shows and
        // reads out the bank at the current index.
        if (idealBankNameList != null) {
            paymentMethodItemPicker.setOnClickListener(v -> TakeawayListPickerDialog.newInstance(PAYMENT_METHOD_LIST_BANKS, TextProvider.get("checkout2", "payment", "bank_selection"), idealBankNameList, TextProvider.get("takeaway", "dialog", "cancel_dialog"), TextProvider.get("takeaway", "dialog", "select_dialog"), currentSelectedIdealBankIndex).show(activity.getSupportFragmentManager().beginTransaction(), "dialog"));
            paymentMethodItemPicker.setText(idealBankNameList.get(currentSelectedIdealBankIndex));
            paymentMethodItemPicker.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_bank_button) + ", " + idealBankNameList.get(currentSelectedIdealBankIndex) + ". " + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_bank_hint));
        }
    }

    public void onBankListItemSelected(int itemIndex) {
        currentSelectedIdealBankIndex = itemIndex;
        paymentMethodItemPicker.setText(idealBankNameList.get(currentSelectedIdealBankIndex));
        IdealBank bank = idealBankList.get(itemIndex);
        // A bank without a mobile website triggers an information dialog, but the choice is still
        // kept and stored as the favourite.
        if (!bank.getHasMobileWebsite()) {
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(activity);
            dialog.setTitle("checkout", "payment", "ideal");
            dialog.setMessage("checkout", "payment", "ideal_no_mobile_bank");
            AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
            dialog.show();
        }
        setFavouriteBank(bank.getId());
    }

    /**
     * The favourite bank id persists in shared preferences across orders and marks the default row
     * in setBankNamesFromBankList.
     */
    private String getFavouriteBank() {
        return Prefs.Payment.getFavoriteBankId().get();
    }

    private void setFavouriteBank(String bankId) {
        Prefs.Payment.getFavoriteBankId().save(bankId);
    }

    /**
     * Switches the block to its redeemed state: the loading state ends, the input is disabled and
     * hidden, the voucher details show, and the button turns into a red remove button.
     */
    public void setVoucherInfo(String value, String label) {
        voucherDescription.setText(label);
        voucherName.setText(value);
        voucherButton.setLoading(false);

        voucherInput.setEnabled(false);
        voucherInput.setVisibility(View.GONE);
        voucherInfo.setVisibility(View.VISIBLE);

        voucherButton.setTextColor(ContextCompat.getColor(voucherButton.getContext(), R.color.light_red));
        voucherButton.setText("contact", "voucher", "voucher_remove_voucher");
        voucherButton.setContentDescription("accessibility", "checkout", "remove_voucher_button");
    }

    /**
     * Reverses setVoucherInfo: the input is emptied, enabled and shown again, and the button goes
     * back to the blue check action.
     */
    public void removeVoucherInfo() {
        voucherInput.setText("");
        voucherInput.setEnabled(true);
        voucherDescription.setText("");

        voucherInput.setVisibility(View.VISIBLE);
        voucherInfo.setVisibility(View.GONE);

        voucherButton.setTextColor(ContextCompat.getColor(voucherButton.getContext(), R.color.deep_sky_blue));
        voucherButton.setText("checkout", "voucher", "check_voucher");
        voucherButton.setContentDescription("accessibility", "checkout", "redeem_button");
    }

    /**
     * Only ends the loading state; the entered code stays so it can be corrected.
     */
    public void onVoucherError(RequestError error) {
        voucherButton.setLoading(false);
    }

    @SuppressLint("NewApi")
    public void enableOrderButton(boolean value) {
        orderButton.setEnabled(value);
    }

    public boolean isNewsLetterEnabled() {
        return newsLetter.isChecked();
    }

    public boolean isRemarkSaverEnabled() {
        return remarkSaver.isChecked();
    }

    public void setRemarkSaverEnabled(boolean value) {
        remarkSaver.setChecked(value);
    }

    /**
     * Value 1 picks the "remember details" text and 2 or 20 the "use stored details" text, each
     * only for methods 6 and 18. Other combinations keep the current label.
     */
    public void setRecurringPaymentSaverEnabled(int value, int borgId) {
        if (value == 1) {
            if (borgId == 6) {
                recurringPaymentLabel.setText(activity.getString(R.string.contact_page, R.string.payment_section, R.string.payment_creditcard_remember_details));
            } else if (borgId == 18) {
                recurringPaymentLabel.setText(activity.getString(R.string.contact_page, R.string.payment_section, R.string.payment_paypal_remember_details));
            }
        } else if (value == 2 || value == 20) {
            if (borgId == 6) {
                recurringPaymentLabel.setText(activity.getString(R.string.contact_page, R.string.payment_section, R.string.payment_creditcard_use_stored_details));
            } else if (borgId == 18) {
                recurringPaymentLabel.setText(activity.getString(R.string.contact_page, R.string.payment_section, R.string.payment_paypal_use_stored_details));
            }
        }
        setRecurringPaymentContentDescription(value, borgId);
    }

    private void setRecurringPaymentContentDescription(int value, int borgId) {
        // An unchecked switch gets an empty spoken text; a checked one combines the "selected"
        // phrase with the label, adding the store phrase for value 1.
        if (!recurringPaymentSaver.isChecked()) {
            recurringPaymentSaver.setContentDescription("");
            return;
        }
        if (borgId == 6) {
            if (value == 1) {
                recurringPaymentSaver.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_store_creditcard) + ". " + recurringPaymentLabel.getText());
            } else if (value == 2 || value == 20) {
                recurringPaymentSaver.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " + recurringPaymentLabel.getText());
            }
        } else if (borgId == 18) {
            if (value == 1) {
                recurringPaymentSaver.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_store_paypal) + ". " + recurringPaymentLabel.getText());
            } else if (value == 2 || value == 20) {
                recurringPaymentSaver.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " + recurringPaymentLabel.getText());
            }
        }
    }

    private void initPreviewMap() {
        // Builds the embedded map only once per content instance.
        if (smallMapFragment != null) return;

        Address adr = restaurant.getAddress();

        // The preview map needs Play Services, accessibility off and both restaurant coordinates;
        // otherwise the map container is hidden. A tap on the overlay opens the full map.
        if (dataset.checkPlayServices() && !dataset.isAccessibilityEnabled() && adr != null && adr.getLatitude() != null && adr.getLongitude() != null) {
            LatLng rLoc = new LatLng(adr.getLatitude(), adr.getLongitude());
            Bundle args = new Bundle();
            args.putParcelable("arguments", new MapArguments(getString(R.string.google_services_api_key), "", activity.getDeliveryLocation(), rLoc, true, true, MAP_FRAGMENT_PADDING, "", "", ""));

            smallMapFragment = new MapFragmentImpl();
            smallMapFragment.setArguments(args);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(de.lieferservice.android.R.id.smallMapsContainer, smallMapFragment);
            ft.commit();
            mapOverlay.setOnClickListener((view) -> showPickupMap(rLoc));
        } else {
            smallMapsContent.setVisibility(View.GONE);
        }
    }

    private void showPickupMap(LatLng rLoc) {
        Intent intent = new Intent(activity, MapActivityImpl.class);
        // The full map gets the larger padding and the restaurant's name, address and postcode;
        // its result code is CALLBACK_MAP_ACTIVITY.
        intent.putExtra("arguments", new MapArguments(getString(R.string.google_services_api_key), TextProvider.get("checkout2", "pickup_info", "pickup_address"), activity.getDeliveryLocation(), rLoc, true, true, MAP_ACTIVITY_PADDING, restaurant.getName(), restaurant.getFormattedAddress(false), restaurant.getAddress().getPostcode()));
        startActivityForResult(intent, TakeawayActivity.CALLBACK_MAP_ACTIVITY);
    }

    @Override
    public View getContentLayout() {
        return contactFormContent;
    }

    /**
     * The final flag is true for address, postcode, city, name, phone and email, and false for the
     * rest. Both stock and floor use the floor text.
     */
    public void initFieldAccessibility() {
        AccessibilityTools.setEditTextAccessibility(activity, address, activity.getString(R.string.contact_page, R.string.address_section, R.string.address_address), true);
        AccessibilityTools.setEditTextAccessibility(activity, postcode, activity.getString(R.string.contact_page, R.string.address_section, R.string.address_postcode), true);
        AccessibilityTools.setEditTextAccessibility(activity, city, activity.getString(R.string.contact_page, R.string.address_section, R.string.address_city), true);
        AccessibilityTools.setEditTextAccessibility(activity, flatNumber, activity.getString(R.string.contact_page, R.string.address_section, R.string.address_flatnumber), false);
        AccessibilityTools.setEditTextAccessibility(activity, entrance, activity.getString(R.string.contact_page, R.string.address_section, R.string.address_entrance), false);
        AccessibilityTools.setEditTextAccessibility(activity, stock, activity.getString(R.string.contact_page, R.string.address_section, R.string.address_floor), false);
        AccessibilityTools.setEditTextAccessibility(activity, door, activity.getString(R.string.contact_page, R.string.address_section, R.string.address_door), false);
        AccessibilityTools.setEditTextAccessibility(activity, floor, activity.getString(R.string.contact_page, R.string.address_section, R.string.address_floor), false);
        AccessibilityTools.setEditTextAccessibility(activity, accesscode, activity.getString(R.string.contact_page, R.string.address_section, R.string.address_access_code), false);
        AccessibilityTools.setEditTextAccessibility(activity, intercom, activity.getString(R.string.contact_page, R.string.address_section, R.string.address_intercom), false);
        AccessibilityTools.setEditTextAccessibility(activity, apartmentname, activity.getString(R.string.contact_page, R.string.address_section, R.string.address_vietnam_apartment_name), false);
        AccessibilityTools.setEditTextAccessibility(activity, name, activity.getString(R.string.contact_page, R.string.contact_section, R.string.contact_name), true);
        AccessibilityTools.setEditTextAccessibility(activity, phone, activity.getString(R.string.contact_page, R.string.contact_section, R.string.contact_phone), true);
        AccessibilityTools.setEditTextAccessibility(activity, email, activity.getString(R.string.contact_page, R.string.contact_section, R.string.contact_email), true);
        AccessibilityTools.setEditTextAccessibility(activity, company, activity.getString(R.string.contact_page, R.string.contact_section, R.string.contact_companyname), false);
        AccessibilityTools.setEditTextAccessibility(activity, remarks, activity.getString(R.string.contact_page, R.string.delivery_section, R.string.delivery_remarks), false);
        newsLetter.setContentDescription((newsLetter.isChecked() ? activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " : "") + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_newsletter_button) + ", " + mailListLabel.getText());
        remarkSaver.setContentDescription((remarkSaver.isChecked() ? activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " : "") + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_save_remarks_button) + ", " + remarkSaverLabel.getText());
        orderButton.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_buy_button) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_checkout_section, R.string.accessibility_checkout_buy_hint));
    }

    private void checkEmailForNewsletter(String emailAddress) {
        // The address is checked again here, and the subscription result then arrives through the
        // getNewsletterChecked observer.
        if (!activity.checkEmailAddress(emailAddress)) return;

        viewModel.getSubscriptionStatus(emailAddress, userRepository.getUser().isLoggedIn());
    }

    public void updateSigninContainer() {
        if (signinContainer == null) {
            return;
        } else if (userRepository.getUser().isLoggedIn()) {
            signinContainer.setVisibility(View.GONE);
        } else {
            signinContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showTakeawayPayAllowances(List<TakeawayPayAllowanceModelView> allowanceList) {
        // A null or empty list hides the allowance list, its label and the payment method label
        // together.
        if (allowanceList == null || allowanceList.isEmpty()) {
            setTakeawayPayContentVisibility(View.GONE);
            return;
        }
        takeawayPayAllowancesList.removeAllViews();
        for (TakeawayPayAllowanceModelView allowance : allowanceList) {
            takeawayPayAllowancesList.addView(createTakeawayPayCard(allowance));
        }
        setTakeawayPayContentVisibility(View.VISIBLE);
    }

    private TakeawayPayCard createTakeawayPayCard(TakeawayPayAllowanceModelView allowance) {
        TakeawayPayCard card = new TakeawayPayCard(activity);

        card.setAllowance(activity.getCurrencyString(allowance.getAmount()));
        card.setCompanyName(allowance.getCompanyName());
        card.setContentDescription();
        // A tap flips both the card and its model, then has the activity rebuild the payment
        // methods and the basket, since the available methods depend on the allowances checked.
        card.setOnClickListener(view -> {
            boolean newState = !card.isChecked();
            card.setIsChecked(newState);
            allowance.setChecked(newState);
            activity.setPaymentMethods();
            activity.updateBasket(true);
        });
        card.setIsChecked(allowance.isChecked());
        return card;
    }

    public void setTakeawayPayContentVisibility(int visibility) {
        takeawayPayAllowancesList.setVisibility(visibility);
        takeawayPayLabel.setVisibility(visibility);
        paymentMethodLabel.setVisibility(visibility);
    }

    public void setLeaveAtTheDoorMessage(int paymentMethod) {
        if (dataset.getOrderMode() == OrderMode.DELIVERY) {

            // Applies to deliveries only. Online payment or methods 13 and 34 show the message,
            // and a restaurant that is unknown or has a single payment method shows nothing. Any
            // other case shows the hint.
            if (activity.isOnlinePayment() || paymentMethod == 13 || paymentMethod == 34) {
                leaveAtTheDoor.setText(TextProvider.get("checkout", "checkout", "corona_message"));
                leaveAtTheDoor.setVisibility(View.VISIBLE);
            } else if (restaurant == null || restaurant.getPaymentMethods().size() == 1) {
                leaveAtTheDoor.setVisibility(View.GONE);
            } else {
                leaveAtTheDoor.setText(TextProvider.get("checkout", "checkout", "corona_hint"));
                leaveAtTheDoor.setVisibility(View.VISIBLE);
            }
        } else {
            leaveAtTheDoor.setVisibility(View.GONE);
        }
    }

    private RestaurantListLocation getRestaurantListLocation() {
        Activity activity = getActivity();
        // Returns null while the activity is absent or finishing, which makes updateBasket skip
        // its update.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Intent intent = activity.getIntent();
        return intent.getParcelableExtra("restaurantlist_location");
    }

    private void smoothScrollTo(View view) {
        int scroll = view.getTop();
        ViewParent parent = view.getParent();
        // Adds the tops of up to ten ancestors, stopping at checkoutScrollContainer, to get the
        // field's offset in the scroll content.
        for (int i = 0; i < 10; i++) {
            View v = (View) parent;
            if (v.getId() == R.id.checkoutScrollContainer) {
                break;
            }
            scroll += v.getTop();
            parent = parent.getParent();
        }
        int margin = getResources().getDimensionPixelSize(R.dimen.padding8dp) * 2;
        // Aims to place the field's bottom plus a margin of two padding8dp at the bottom of the
        // area below the toolbar. For example, top 2000, height 100, view 1800, toolbar 200,
        // margin 32 gives 2000 - 1600 + 100 + 32 = 532.
        scrollView.smoothScrollTo(0, scroll - (scrollView.getHeight() - toolbar.getHeight()) + view.getHeight() + margin);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Only gaining focus scrolls; the checks below run on both gain and loss of focus.
        if (hasFocus) smoothScrollTo(view);

        // This will determine to container of the edittext
        View v = view;
        int i = 0;
        TakeawayEditText container = null;
        // Climbs the parents until one is a TakeawayEditText; after nine steps without one, it
        // returns and no check runs.
        while (container == null) {
            if (++i == 10) return;

            if (v.getParent() instanceof TakeawayEditText) {
                container = (TakeawayEditText) v.getParent();
            }
            else {
                v = (View)v.getParent();
            }
        }

        // A focused enabled field gets its cursor placed after the last character.
        if (container.isEnabled() && hasFocus) {
            container.setSelection(container.getText().length());
        }

        if (container == address) {
            if (configRepository.getCountry().getValue() == null)
                return;

            String code = configRepository.getCountry().getValue().getCountryInternalCode();
            String addressText = address.getText();
            // Country code 45 also accepts Cyrillic letters, while other codes need a Latin
            // letter. Empty text, or text without an accepted letter, gets the no-address error.
            // Otherwise a missing digit gets the number error, so "Main Street" is flagged and
            // "Main Street 12" passes.
            if (addressText.length() == 0 || (!code.equals("45") && !addressText.matches(".*[A-Za-z]+.*")) || (code.equals("45") && !addressText.matches(".*[A-Za-z\\u0400-\\u04FF]+.*"))) {
                address.setErrorText("checkout","address", "no_address_error");
                address.setErrorEnabled(true);
            } else {
                if (!addressText.matches(".*\\d+.*")) {
                    address.setErrorText("checkout","address", "number_missing");
                    address.setErrorEnabled(true);
                }
            }
        }
        else if (container == postcode) {
            // Upper-cases with the English locale so the result does not change with the device
            // language.
            String postCodeUpperCase = postcode.getText().toUpperCase(Locale.ENGLISH);

            if (postCodeUpperCase.trim().isEmpty()) {
                postcode.setErrorText("checkout2","delivery_address", "error_postcode_empty");
                postcode.setErrorEnabled(true);
            } else if (!activity.checkPostcode(postCodeUpperCase)) {
                postcode.setErrorText("checkout2","delivery_address","error_postcode_invalid");
                postcode.setErrorEnabled(true);
            }
        }
        else if (container == city) {
            // City, name and phone show an error exactly while blank, so filling them in also
            // clears it.
            boolean isEmpty = city.getText().trim().isEmpty();
            city.setErrorEnabled(isEmpty);
        }
        else if (container == name) {
            boolean isEmpty = name.getText().trim().isEmpty();
            name.setErrorEnabled(isEmpty);
        }
        else if (container == phone) {
            boolean isEmpty = phone.getText().trim().isEmpty();
            phone.setErrorEnabled(isEmpty);
        }
        else if (container == email) {
            // An empty email gets the empty error and a malformed one the invalid error.
            if (email.getText().trim().length() == 0) {
                email.setErrorText("checkout2","personal_details", "error_email_empty");
                email.setErrorEnabled(true);
            }
            else if (!activity.checkEmailAddress(email.getText())) {
                email.setErrorText("checkout2","personal_details", "error_email_invalid");
                email.setErrorEnabled(true);
            }
        }
        else if (container == remarks && !hasFocus && remarks.getText().length() > 0) {
            activity.trackRemarksAdded();
        }

    }

}
