package com.telvinor.android.activity.content;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.OrderOverviewActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.activity.sidebar.CreateAccountActivity;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.ext.ContextKt;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.restaurant.model.Restaurant;
import com.telvinor.android.repositories.user.UserRepository;
import com.telvinor.android.ui.dialog.AlertDialogExtensionsKt;
import com.telvinor.android.ui.dialog.TakeawayAlertDialog;
import com.telvinor.android.util.GlideApp;
import com.telvinor.android.views.MapWrapperLayout;
import com.telvinor.android.views.TakeawayButton;
import com.telvinor.android.views.TakeawayTextView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * This content is responsible for the order overview page.
 */
public class OrderOverviewContent extends TakeawayContent {

    /**
     * The location manager that is used to track the user's location.
     */
    private LocationManager locationManager = null;
    /**
     * The location listener that track's the user's position.
     */
    private LocationListener locationListener = null;
    /**
     * A marker of the user position.
     */
    private Marker myLocation = null;

    /**
     * The maps object to display the map.
     */
    private GoogleMap maps;
    /**
     * A button to show a popup with information for the restaurant.
     */
    private TakeawayButton showPopupButton;
    /**
     * The map fragment.
     */
    private SupportMapFragment mMapFragment;
    /**
     * The view that contains the entire map and legend.
     */
    private MapWrapperLayout mapsContent;
    /**
     * A popup view which holds the legend and extra information.
     */
    private ScrollView popup;
    /**
     * A text at the top of the popup with a thank you message.
     */
    private TakeawayTextView thanksNote;
    /**
     * The text below the thank you message conatining more information regarding the automatic email.
     */
    private TakeawayTextView thanksMore;
    /**
     * A text with information on the pickup process.
     */
    private TakeawayTextView pickupInfo;
    /**
     * The divider that belongs to the pickup information.
     */
    private View pickupInfoDivider;
    /**
     * The name of the selected restaurant.
     */
    private TakeawayTextView restaurantName;
    /**
     * The address of the selected restaurant.
     */
    private TakeawayTextView restaurantAddress;
    /**
     * The favorite button of the selected restaurant.
     */
    private ImageButton favoriteButton;
    /**
     * A view holding the {@link #favoriteButton} object.
     */
    private View favoriteContainer;
    /**
     * The logo image of the selected restaurant.
     */
    private ImageView restaurantImage;
    /**
     * The order number that can be used to call the restaurant.
     */
    private TakeawayTextView orderNumber;
    /**
     * A message that notifies the user of the current food tracker status.
     */
    private TakeawayTextView foodtrackerMessage;
    /**
     * A button to tweet about the order.
     */
    private Button tweetButton;
    /**
     * A heading "forgot something.
     */
    private TakeawayTextView forgotSomething;
    /**
     * A heading "order faster the next time.
     */
    private TakeawayTextView orderFaster;
    /**
     * A section describing why needing help.
     */
    private TakeawayTextView help;
    /**
     * A view holding the {@link #newOrder} and the {@link #orderFaster} object.
     */
    private View newOrderContainer;
    /**
     * Buttons to start a completely new order again.
     */
    private TakeawayTextView newOrder;
    /**
     * A link to send an e-mail to customer service.
     */
    private TakeawayTextView contactForm;
    /**
     * A view holding the {@link #contactForm} and the {@link #help} object.
     */
    private View contactContainer;
    /**
     * A link to open the registration form.
     */
    private TakeawayTextView registerForm;
    /**
     * A view holding the {@link #registerForm} object.
     */
    private View registrationContainer;

    /**
     * A marker which shows where the current selected restaurant is positioned on the map.
     */
    private Marker restaurantMarker;
    /**
     * A button to show the route on the map.
     */
    private Button showMapButton;

    /**
     * The current order.
     */
    private Order order;
    /**
     * The current selected restaurant.
     */
    private Restaurant restaurant;

    /**
     * The info window of the map's markers, inflated on every marker tap, and its two texts.
     */
    private ViewGroup infoWindow;
    private TakeawayTextView markerRestaurantName;
    private TakeawayTextView markerRestaurantDelivery;
    /**
     * The route drawn on the map, removed by clearPolyline before the next one is drawn.
     */
    private Polyline currentShownRoute;
    /**
     * An emulator's location jumps, so the camera keeps one zoom there.
     */
    private final boolean isEmulator = Build.FINGERPRINT.startsWith("generic");

    @Inject
    protected UserRepository userRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TakeawayApplication.getOrderFlowComponent().inject(this);
    }

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // Tablets get their own layout. Both layouts must define every id looked up below, because
        // the casts and listeners assume those views exist.
        if (ContextKt.isTablet(activity)) {
            v = inflater.inflate(R.layout.order_overview_content_tablet, container, false);
        } else {
            v = inflater.inflate(R.layout.order_overview_content, container, false);
        }

        this.registrationContainer = v.findViewById(R.id.registrationContainer);
        this.contactContainer = v.findViewById(R.id.contactContainer);
        this.newOrderContainer = v.findViewById(R.id.newOrderContainer);
        this.forgotSomething = (TakeawayTextView) v.findViewById(R.id.forgotSomething);
        this.orderFaster = (TakeawayTextView) v.findViewById(R.id.orderFaster);
        this.help = (TakeawayTextView) v.findViewById(R.id.help);
        mapsContent = (MapWrapperLayout) v.findViewById(R.id.orderOverviewMapsContainer);
        //Initialize map display overlay
        showPopupButton = (TakeawayButton) v.findViewById(R.id.showPopupButton);
        showPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
        popup = (ScrollView) v.findViewById(R.id.popup);
        thanksNote = (TakeawayTextView) v.findViewById(R.id.thanksNote);
        thanksMore = (TakeawayTextView) v.findViewById(R.id.thanksMore);
        pickupInfo = (TakeawayTextView) v.findViewById(R.id.pickupInfo);
        pickupInfoDivider = v.findViewById(R.id.pickupInfoDivider);
        restaurantName = (TakeawayTextView) v.findViewById(R.id.restName);
        restaurantAddress = (TakeawayTextView) v.findViewById(R.id.restAddress);

        favoriteButton = (ImageButton) v.findViewById(R.id.favoriteButton);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding or removing the favorite is left to the activity.
                activity.addRemoveFavorites(restaurant, null);
            }
        });
        this.restaurantImage = (ImageView) v.findViewById(R.id.restImage);
        restaurantImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the logo acts the same as tapping the favorite button.
                favoriteButton.performClick();
            }
        });
        orderNumber = (TakeawayTextView) v.findViewById(R.id.orderNumber);
        foodtrackerMessage = (TakeawayTextView) v.findViewById(R.id.foodtrackerStatus);
        tweetButton = (TakeawayButton) v.findViewById(R.id.tweetButton);
        tweetButton.setCompoundDrawables(activity.createScaledBitmap(R.drawable.twitter, R.dimen.medium, R.dimen.large), null, null, null);
        // Tweeting is offered only when the current country has a Twitter account; otherwise the
        // button is removed from the layout. The handler assumes the host activity is an
        // OrderOverviewActivity.
        if (dataset.getCurrentCountry() != null && dataset.getCurrentCountry().getTwitterAccount() != null) {
            tweetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OrderOverviewActivity) activity).tweetOrder();
                }
            });
        } else {
            tweetButton.setVisibility(View.GONE);
        }
        newOrder = (TakeawayTextView) v.findViewById(R.id.newOrder);
        newOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OrderOverviewActivity) activity).goToMain();
            }
        });
        this.contactForm = (TakeawayTextView) v.findViewById(R.id.contact);
        // The contact link needs a country e-mail address. Without one, the whole contact
        // container, including the help text, is hidden.
        if (dataset.getCurrentCountry() != null && dataset.getCurrentCountry().getCustomerSupportEmail() != null)
        {
            this.contactForm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Use the Uri object instead of a String to set the data properly.
                    String uriText = "mailto:" + dataset.getCurrentCountry().getCustomerSupportEmail();
                    Uri uri = Uri.parse(uriText);

                    // ACTION_SENDTO with a mailto: Uri limits the matching apps to e-mail clients.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

                    emailIntent.setData(uri);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_mail_subject));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_mail_body));

                    PackageManager manager = activity.getPackageManager();
                    List<ResolveInfo> infos = manager.queryIntentActivities(emailIntent, 0);

                    if (!infos.isEmpty()) // Check if there is an E-mail client available.
                    {
                        startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_email_client_selector)));
                    }
                    else
                    {
                        // When no app matches, a notification dialog is shown instead of an empty
                        // chooser.
                        AlertDialogExtensionsKt.setOkButtonAsPositive(new TakeawayAlertDialog(activity).setTitle(getString(R.string.takeaway_page), getString(R.string.dialog_section), getString(R.string.dialog_notification_title)).setMessage(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_mail_fail)))
                                .show();
                    }
                }
            });
        }
        else
        {
            contactContainer.setVisibility(View.GONE);
        }
        this.registerForm = (TakeawayTextView) v.findViewById(R.id.register);
        this.registerForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(CreateAccountActivity.starterIntent(activity, null), TakeawayActivity.REQUEST_CODE_LOGIN);
            }
        });

        this.showMapButton = (Button) v.findViewById(R.id.showMap);
        showMapButton.setCompoundDrawables(activity.createScaledBitmap(R.drawable.gps, R.dimen.medium, R.dimen.large), null, null, null);
        this.showMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap();
            }
        });

        this.favoriteContainer = v.findViewById(R.id.favoriteContainer);

        // Decorative views are hidden from accessibility, and the map container hides its whole
        // subtree, so screen readers skip the map.
        ViewCompat.setImportantForAccessibility(favoriteButton, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(restaurantImage, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(v.findViewById(R.id.headerDivider), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(v.findViewById(R.id.pickupInfoDivider), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(v.findViewById(R.id.footerDivider), ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(mapsContent, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // With accessibility on, focus starts on the thank-you note.
        if (activity.isAccessibilityEnabled()){
            thanksNote.requestFocus();
            thanksNote.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
        return v;
    }

    @Override
    public View getContentLayout() {
        // This content exposes no separate content layout and returns null.
        return null;
    }

    @Override
    public void resetTexts() {
        super.resetTexts();

        thanksNote.setText(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_thankyou_tablet));
        forgotSomething.setText(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_forgot_something));
        orderFaster.setText(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_order_faster));
        help.setText(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_help));
        thanksMore.setText(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_thankyou_more));

        pickupInfo.setText(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_pickup_keep_ordernumber));
        tweetButton.setText(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_tweet));
        showMapButton.setText(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_show_route).toUpperCase());
        // Link texts are lower-cased and prefixed with "> ", while the route button text is
        // upper-cased.
        newOrder.setText("> " + activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_new_order).toLowerCase());
        contactForm.setText("> " + activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_contact_us).toLowerCase());
        registerForm.setText("> " + activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_sign_up).toLowerCase());
        showPopupButton.setText(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_order_id));

        // order stays null until initializePopup runs. Before that, the order number and the
        // tracker message are left untouched.
        if (this.order != null) {
            if (this.order.getOrderNumber() != null) {
                this.orderNumber.setText(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_order_id) + " " + this.order.getOrderNumber());
            } else {
                this.orderNumber.setText("");
            }

            setFoodTrackerMessage();
        }

        // The pickup instructions and their divider are hidden only for delivery.
        if (dataset.getOrderMode() == OrderMode.DELIVERY)
        {
            this.pickupInfo.setVisibility(View.GONE);
            this.pickupInfoDivider.setVisibility(View.GONE);
        }
        else
        {
            this.pickupInfo.setVisibility(View.VISIBLE);
            this.pickupInfoDivider.setVisibility(View.VISIBLE);
        }

        toggleRegisterButton();

        // Each description joins a button label and its hint with ", " for screen readers.
        contactForm.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_finish_section, R.string.accessibility_finish_contact_button) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_finish_section, R.string.accessibility_finish_contact_hint));
        registerForm.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_finish_section, R.string.accessibility_finish_sign_up_button) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_finish_section, R.string.accessibility_finish_sign_up_hint));
        newOrder.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_finish_section, R.string.accessibility_finish_new_order_button) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_finish_section, R.string.accessibility_finish_new_order_hint));
        tweetButton.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_finish_section, R.string.accessibility_finish_tweet_button) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_finish_section, R.string.accessibility_finish_tweet_hint));
        showMapButton.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_button) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_hint));
        showPopupButton.setContentDescription(activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_close_button) + ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_close_hint));
        if (ContextKt.isTablet(activity)) {
            // The favorite description reads the Boolean tag set by setFavoriteButton. A missing
            // tag reads as not a favorite.
            favoriteContainer.setContentDescription(favoriteButton.getTag() != null && Boolean.parseBoolean(favoriteButton.getTag().toString()) ?
                    activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_delete_button) + ". " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_delete_hint)
                    :
                    activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_add_button) + ". " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_add_hint));
        } else {
            favoriteButton.setContentDescription(favoriteButton.getTag() != null && Boolean.parseBoolean(favoriteButton.getTag().toString()) ?
                    activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_delete_button) + ". " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_delete_hint)
                    :
                    activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_add_button) + ". " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_add_hint));
        }
        // Focus returns to the thank-you note after every text reset, so screen readers start
        // there.
        if (activity.isAccessibilityEnabled()){
            thanksNote.requestFocus();
            thanksNote.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking resumes with the content. startLocationManager ignores the call outside
        // ordering mode 3 or when tracking is already running.
        startLocationManager();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Updates stop whenever the content stops, so no listener keeps running in the background.
        stopLocationUpdate();
    }

    /**
     * An asynchronous call to the Google Play Services to gather the map when the app is loaded.
     *
     * @param myLatitude    The latitude of the current location of the user.
     * @param myLongitude   The longitude of the current location of the user.
     * @param animateCamera Whether or not the camera needs to animate to the correct location. Use this to prevent map jank.
     */
    public void initializeMap(final double myLatitude, final double myLongitude, final boolean animateCamera) {
        // Nothing is done while the activity is finishing, the fragment is detached, or the
        // activity reports itself paused. The fragment manager and resources are needed below.
        if (!activity.isFinishing() && isAdded() && !((OrderOverviewActivity) activity).getPausedState()) {
            // The map fragment is created only once. Later calls with new coordinates or a
            // different animate flag do nothing, so the markers and camera reflect the first call
            // only.
            if (mMapFragment == null) {
                mMapFragment = SupportMapFragment.newInstance();

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.orderOverviewMapsContainer, mMapFragment);
                fragmentTransaction.commitAllowingStateLoss();

                // Running the pending commit now attaches the map fragment at once instead of on a
                // later pass. commitAllowingStateLoss lets the commit go ahead even after the
                // state was saved.
                getFragmentManager().executePendingTransactions();
                mMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        maps = googleMap;
                        if (maps != null) {
                            // scale holds a dimension resource id, not pixels. It is resolved when
                            // the restaurant marker icon is scaled.
                            int scale;
                            if (ContextKt.isTablet(activity)) {
                                scale = R.dimen.xxlarge;
                                // The value passed with the map is the restaurant marker's edge
                                // length plus one more dimension. That is xxlarge plus large on
                                // tablets, and xlarge plus medium on phones.
                                mapsContent.init(maps, getResources().getDimensionPixelSize(R.dimen.xxlarge) + getResources().getDimensionPixelSize(R.dimen.large));
                            } else {
                                scale = R.dimen.xlarge;
                                mapsContent.init(maps, getResources().getDimensionPixelSize(R.dimen.xlarge) + getResources().getDimensionPixelSize(R.dimen.medium));
                            }

                            // Without the restaurant's coordinates, the else branch below shows
                            // only the user position.
                            if (restaurant.getAddress().getLatitude() != null && restaurant.getAddress().getLongitude() != null) {
                                BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.maps_marker_restaurant);
                                Bitmap b = bd.getBitmap();
                                // The icon is scaled to a square of the chosen dimension, without
                                // filtering.
                                Bitmap markerIcon = Bitmap.createScaledBitmap(b, getResources().getDimensionPixelSize(scale), getResources().getDimensionPixelSize(scale), false);
                                BitmapDescriptor markerIconDescriptor = BitmapDescriptorFactory.fromBitmap(markerIcon);
                                LatLng restGeo = new LatLng(restaurant.getAddress().getLatitude(), restaurant.getAddress().getLongitude());
                                restaurantMarker = maps.addMarker(new MarkerOptions()
                                        .title(restaurant.getName())
                                        .position(restGeo)
                                        .icon(markerIconDescriptor));

                                LatLng myPosition = new LatLng(myLatitude, myLongitude);

                                // The user marker, the route and location tracking all depend on
                                // location permission. Without it, only the restaurant marker is
                                // placed. The marker title needs the order's address and the
                                // current country.
                                if (activity.hasLocationPermission()) {
                                    BitmapDrawable userBitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.maps_marker_user);
                                    b = userBitmapDrawable.getBitmap();
                                    markerIcon = Bitmap.createScaledBitmap(b, getResources().getDimensionPixelSize(R.dimen.xlarge), getResources().getDimensionPixelSize(R.dimen.xlarge), false);

                                    myLocation = maps.addMarker(new MarkerOptions()
                                            .title(order.getAddress().getFormattedAddress(dataset.getCurrentCountry().getCountryInternalCode(), true))
                                            .position(myPosition)
                                            .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
                                }

                                // Because getInfoWindow returns null, the map keeps its default
                                // window frame and fills it with getInfoContents. That method
                                // inflates a fresh view on every marker tap.
                                maps.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                                    @Override
                                    public View getInfoWindow(Marker marker) {
                                        return null;
                                    }

                                    @Override
                                    public View getInfoContents(Marker marker) {
                                        if (ContextKt.isTablet(activity)) {
                                            infoWindow = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.takeaway_map_info_restaurant_tablet, null);
                                        } else {
                                            infoWindow = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.takeaway_map_info_restaurant, null);
                                        }

                                        // The menu button and preorder clock in the shared info
                                        // layout are always hidden on this page.
                                        infoWindow.findViewById(R.id.markerMenuButton).setVisibility(View.GONE);
                                        infoWindow.findViewById(R.id.markerPreorderClock).setVisibility(View.GONE);

                                        markerRestaurantName = (TakeawayTextView) infoWindow.findViewById(R.id.markerRestaurantName);
                                        markerRestaurantDelivery = (TakeawayTextView) infoWindow.findViewById(R.id.markerDeliveryInfo);
                                        // Only the restaurant marker shows a name and address. Any
                                        // other marker shows the current postcode and hides the
                                        // second line.
                                        if (marker.equals(restaurantMarker)) {
                                            markerRestaurantName.setText(restaurant.getName());
                                            markerRestaurantDelivery.setText(restaurant.getFormattedAddress(true));
                                        } else {
                                            markerRestaurantName.setText(activity.getString(R.string.restaurant_page, R.string.postcode_section, R.string.postcode_map_postcode) + ": " + dataset.getCurrentPostcode());
                                            markerRestaurantDelivery.setVisibility(View.GONE);
                                        }
                                        return infoWindow;
                                    }
                                });

                                CameraPosition cameraPosition;
                                // For delivery the camera always starts on the restaurant.
                                // Otherwise it starts on the user when location permission is
                                // held. Zoom is 13 on an emulator and 14.3 elsewhere.
                                if (dataset.getOrderMode() == OrderMode.DELIVERY) {
                                    cameraPosition = new CameraPosition(restGeo, isEmulator ? 13F : 14.3F, 0, 0);
                                } else {
                                    cameraPosition = new CameraPosition(activity.hasLocationPermission() ? myPosition : restGeo, isEmulator ? 13F : 14.3F, 0, 0);
                                }
                                // With animateCamera false, the camera jumps straight to the
                                // position.
                                if (animateCamera) {
                                    maps.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                } else {
                                    maps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                }

                                if (activity.hasLocationPermission()) {
                                    maps.setMyLocationEnabled(true);
                                    drawRoute(restGeo, myPosition);
                                    startLocationManager();
                                }
                            } else {
                                // Without restaurant coordinates there is no restaurant marker, no
                                // route and no tracking. The user marker is placed even without
                                // location permission; only the map's my-location layer depends on
                                // permission.
                                BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.maps_marker_user);
                                Bitmap b = bd.getBitmap();
                                Bitmap markerIcon = Bitmap.createScaledBitmap(b, getResources().getDimensionPixelSize(R.dimen.xlarge), getResources().getDimensionPixelSize(R.dimen.xlarge), false);

                                LatLng myPosition = new LatLng(myLatitude, myLongitude);

                                maps.addMarker(new MarkerOptions()
                                        .title(order.getAddress().getFormattedAddress(dataset.getCurrentCountry().getCountryInternalCode(), true))
                                        .position(myPosition)
                                        .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));

                                CameraPosition cameraPosition = new CameraPosition(myPosition, isEmulator ? 13F : 14.3F, 0, 0);
                                if (animateCamera) {
                                    maps.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                } else {
                                    maps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                }

                                if (activity.hasLocationPermission()) {
                                    maps.setMyLocationEnabled(true);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Draws the route between two different locations.
     *
     * @param restGeo    The {@link LatLng} of the restaurant.
     * @param myPosition The {@link LatLng} of the current position of the user.
     */
    private void drawRoute(LatLng restGeo, LatLng myPosition) {
        //Draw the route on the map
        Routing.Builder routing = new Routing.Builder().travelMode(Routing.TravelMode.BIKING).key(activity.getString(R.string.google_services_api_key));
        // Routes are requested for biking. Each success replaces the route shown before it, so
        // repeated location updates leave a single polyline. A failure is ignored, so a
        // failed request keeps the previous route on screen.
        routing.withListener(new RoutingListener() {

            @Override
            public void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex) {
                PolylineOptions polyoptions = new PolylineOptions();
                // The library's polyline is copied point by point so that the color and width (10
                // screen pixels) are set here.
                polyoptions.color(activity.getResources().getColor(R.color.secondary_color));
                polyoptions.width(10);
                polyoptions.addAll(routes.get(shortestRouteIndex).getPoints());

                // The old route is removed before the new one is added. currentShownRoute keeps
                // the new one for the next removal.
                clearPolyline();

                currentShownRoute = maps.addPolyline(polyoptions);
            }

            @Override
            public void onRoutingFailure(RouteException e) {
            }
        });

        // The request runs from the restaurant to the user, in that order.
        LatLng[] lngs  = {restGeo, myPosition};
        routing.waypoints(lngs).build().execute();
    }

    /**
     * Get the name of the location provider that is needed to calculate the location of the user on
     * the map.
     *
     * @return The {@link String} name of the best provider.
     */
    private String getProviderName() {
        activity.getBaseContext();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW); // Chose your desired power consumption level.
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // Choose your accuracy requirement.
        criteria.setSpeedRequired(true); // Chose if speed for first location fix is required.
        criteria.setAltitudeRequired(false); // Choose if you use altitude.
        criteria.setBearingRequired(false); // Choose if you use bearing.
        criteria.setCostAllowed(false); // Choose if this provider can waste money :-)
        // Passing true limits the choice to providers that are currently enabled.
        return locationManager.getBestProvider(criteria, true);
    }

    /**
     * Start the location manager to track the user's location.
     */
    private void startLocationManager() {
        // make sure we dont use this in other ordering modus
        if (dataset.getOrderMode() != OrderMode.PICKUP || locationManager != null || locationListener != null) {
            // Tracking runs only for pickup, and only once at a time. A non-null manager
            // or listener means it was already started or is waiting on a permission answer. This
            // is why repeated calls from onResume, showMap and initializeMap never register a
            // second listener.
            return;
        }

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The passed Location is not used. The route and camera follow the map's own
                // my-location point instead. When the map or that point is missing, or the
                // activity is finishing or the fragment is detached, tracking is stopped rather
                // than redrawn.
                if (maps != null && maps.getMyLocation() != null && !activity.isFinishing() && isAdded()) {
                    LatLng myPos = new LatLng(maps.getMyLocation().getLatitude(), maps.getMyLocation().getLongitude());
                    // The restaurant coordinates are read on every update; without them no route
                    // is drawn.
                    if (restaurant.getAddress().getLatitude() != null && restaurant.getAddress().getLongitude() != null) {
                        drawRoute(new LatLng(restaurant.getAddress().getLatitude(), restaurant.getAddress().getLongitude()), myPos);
                    }

                    // The current zoom is kept so the user's own zooming survives each update. On
                    // an emulator the zoom is forced back to 13.
                    float zoom = maps.getCameraPosition().zoom;
                    CameraPosition cameraPosition = new CameraPosition(myPos, isEmulator ? 13F : zoom, 0, 0);
                    maps.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    stopLocationUpdate();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                // Enabling a provider goes through the same permission path as the first start.
                // Request code 105 is answered later by permissionGrantedCallback, which calls
                // startLocationManagerCallback.
                if (activity != null && !activity.hasLocationPermission()) {
                    activity.requestPermissions(105);
                } else {
                    startLocationManagerCallback();
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Disabling any provider stops tracking. When permission is held, this also clears
                // the listener and manager.
                stopLocationUpdate();
            }
        };

        // Register the listener with the Location Manager to receive location updates
        activity.getBaseContext();
        // The manager is assigned before permission is requested. startLocationManagerCallback may
        // run later from permissionGrantedCallback and needs a non-null manager.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // Any exception from the request is only logged. The listener and manager fields stay
        // assigned either way.
        try {
            if (activity != null && !activity.hasLocationPermission()) {
                activity.requestPermissions(105);
            } else {
                startLocationManagerCallback();
            }
        }
        catch (Exception ex){
            TakeawayLog.log(ex.getMessage());
        }
    }

    /**
     * An action to perform when the show map button is clicked on.
     */
    protected void showMap() {

        // Fading the popup out reveals the map underneath. setFillAfter keeps the faded state
        // until the animation is cleared at the end.
        Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Tracking starts only once the map is ready. startLocationManager itself ignores
                // repeat calls.
                if (maps != null) {
                    startLocationManager();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the popup and clearing its animation together stops the kept faded state
                // from lingering when showPopup shows the popup again.
                popup.setVisibility(View.GONE);
                popup.clearAnimation();
                showPopupButton.setVisibility(View.VISIBLE);
                // Screen reader focus moves to the button that brings the popup back.
                if (activity.isAccessibilityEnabled()) {
                    showPopupButton.requestFocus();
                    showPopupButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popup.startAnimation(fadeOut);
    }

    /**
     * Stop the updates of the location tracking. This is
     * used to make sure that unnecessary recourses aren't used when the map isn't shown.
     */
    private void stopLocationUpdate() {
        // There is nothing to stop unless tracking was started. Removal is guarded by the same
        // permission check as registration. Without permission it asks again under code 106 and
        // finishes in permissionGrantedCallback.
        if (locationManager != null) {
            if (activity != null && !activity.hasLocationPermission()) {
                activity.requestPermissions(106);
            } else {
                stopLocationUpdateCallback();
            }
        }
    }

    /**
     * A permission was granted, continue the progress of this specific request.
     *
     * @param requestCode The request code of the request that was made. This helps in identifying
     *                    what is supposed to be done.
     */
    public void permissionGrantedCallback(int requestCode) {
        // Codes 105 and 106 are the ones the start and stop paths in this class pass to
        // requestPermissions. Any other code is ignored.
        switch (requestCode) {
            case 105:
                startLocationManagerCallback();
                break;
            case 106:
                stopLocationUpdateCallback();
                break;
        }
    }

    /**
     * Make android happy by calling {@link LocationManager#requestLocationUpdates(String, long, float, LocationListener)}
     * as a result of a permission granted callback.
     */
    private void startLocationManagerCallback() {
        // Either fine or coarse permission is enough. Without both, the request is skipped and the
        // fields stay set.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // Updates are asked for at most every 5000 ms, and only after a move of at least 10
            // metres, from whichever enabled provider getProviderName picks.
            locationManager.requestLocationUpdates(getProviderName(), 5000, 10, locationListener);
        }
    }

    /**
     * Make android happy by calling {@link LocationManager#removeUpdates(LocationListener)} as a
     * result of a permission granted callback.
     */
    private void stopLocationUpdateCallback() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationManager.removeUpdates(locationListener);
            // Both fields are cleared only after removeUpdates. startLocationManager returns early
            // while either field is non-null, so this reset is what lets tracking start again on
            // the next onResume or showMap. If neither location permission is held, nothing is
            // removed and both fields stay set, which keeps later starts blocked.
            locationListener = null;
            locationManager = null;
        }
    }

    /**
     * Initialize the popup that shows over the map and lists different details.
     *
     * @param visible Whether or not the popup needs to be shown.
     */
    public void initializePopup(boolean visible) {
        // This expects a current order with a restaurant in the dataset. Both are kept here and
        // read later by the map, favorite and tracker code.
        this.order = dataset.getCurrentOrder();
        this.restaurant = ((OrderOverviewActivity) activity).getRestaurant();
        restaurantName.setText(this.restaurant.getName());
        // A blank or whitespace-only street counts as no address.
        if (this.restaurant.getAddress().getStreet() != null && this.restaurant.getAddress().getStreet().trim().length() > 0) {
            restaurantAddress.setText(this.restaurant.getFormattedAddress(true));
        } else {
            restaurantAddress.setText(activity.getString(R.string.menu_page, R.string.info_section, R.string.info_restaurant_no_address));
        }

        if (restaurant.getLogoImageUrl() != null && (restaurant.getLogoImageUrl().startsWith("http://") || restaurant.getLogoImageUrl().startsWith("https://")) && !restaurant.getLogoImageUrl().endsWith("?timestamp=")) {
            GlideApp.with(activity).load(restaurant.getLogoImageUrl()).into(restaurantImage);
        }

        if (this.order.getOrderNumber() != null) {
            orderNumber.setText(activity.getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_order_id) + " " + this.order.getOrderNumber());
        } else {
            orderNumber.setText("");
        }
        // Here an empty message only hides the view. setFoodTrackerMessage also shows it again
        // once a message is present.
        if (this.order.getFoodTrackerMessage() != null && this.order.getFoodTrackerMessage().length() > 0) {
            foodtrackerMessage.setText(order.getFoodTrackerMessage());
        } else {
            foodtrackerMessage.setVisibility(View.GONE);
        }

        setFavoriteButton();

        // The popup and its show button are mutually exclusive: exactly one of them is visible.
        if (visible) {
            popup.setVisibility(View.VISIBLE);
            showPopupButton.setVisibility(View.GONE);
        } else {
            popup.setVisibility(View.GONE);
            showPopupButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An action to perform when the show popup button is clicked on.
     */
    protected void showPopup() {
        // This does nothing when the popup is already shown. The popup is made visible before the
        // fade starts so the animation has something to draw, and the button hides at once.
        if (popup.getVisibility() != View.VISIBLE) {
            showPopupButton.setVisibility(View.GONE);
            popup.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
            fadeIn.setFillAfter(true);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the fill-after animation once it ends leaves the popup in its plain
                    // visible state.
                    popup.clearAnimation();
                    if (activity.isAccessibilityEnabled()) {
                        thanksNote.requestFocus();
                        thanksNote.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            popup.startAnimation(fadeIn);
        }
    }

    /**
     * Get whether of not the popup is visible. The popup contains information about the order.
     *
     * @return {@code true} if the popup is visible, {@code false} if not.
     */
    public boolean isPopupVisible() {
        return popup.getVisibility() == View.VISIBLE;
    }

    /**
     * Set the favorite button to the correct state when the screen is loaded or updated.
     */
    public void setFavoriteButton() {
        // Favorites are keyed by the restaurant's id. This needs the restaurant set by
        // initializePopup.
        String code = restaurant.getId();
        BitmapDrawable bd;
        if (code != null && activity.isFavoriteRestaurant(code)) {
            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.favorite_selected);
            // resetTexts reads this Boolean tag back to describe the button.
            favoriteButton.setTag(true);
        } else {
            bd = (BitmapDrawable) getResources().getDrawable(R.drawable.favorite_unselected);
            favoriteButton.setTag(false);
        }

        Bitmap b = bd.getBitmap();
        // The icon edge uses the medium dimension on phones and the large one on tablets.
        int scale = R.dimen.medium;
        if (ContextKt.isTablet(activity)) {
            scale = R.dimen.large;
        }

        Bitmap favoriteIcon = Bitmap.createScaledBitmap(b, getResources().getDimensionPixelSize(scale), getResources().getDimensionPixelSize(scale), false);

        favoriteButton.setImageBitmap(favoriteIcon);

        // On tablets the spoken state goes on favoriteContainer; on phones it goes on the button
        // itself.
        if (ContextKt.isTablet(activity)) {
            favoriteContainer.setContentDescription(favoriteButton.getTag() != null && Boolean.parseBoolean(favoriteButton.getTag().toString()) ?
                    activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_delete_button) + ". " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_delete_hint)
                    :
                    activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_add_button) + ". " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_add_hint));
        } else {
            favoriteButton.setContentDescription(favoriteButton.getTag() != null && Boolean.parseBoolean(favoriteButton.getTag().toString()) ?
                    activity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_selected) + ", " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_delete_button) + ". " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_delete_hint)
                    :
                    activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_add_button) + ". " +
                            activity.getString(R.string.accessibility_page, R.string.accessibility_favorite_section, R.string.accessibility_favorite_add_hint));
        }
    }

    /**
     * Set the foodtracker status message of the order the user is currently busy with, in case of
     * a message being available. If no message is available, the entire view holding the information
     * is hidden instead.
     */
    public void setFoodTrackerMessage() {
        if (order != null && order.getFoodTrackerMessage() != null && order.getFoodTrackerMessage().length() > 0) {
            foodtrackerMessage.setVisibility(View.VISIBLE);
            foodtrackerMessage.setText(order.getFoodTrackerMessage());
        } else {
            foodtrackerMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Hide the map button as it isn't needed.
     */
    public void hideMapButton() {
        showMapButton.setVisibility(View.GONE);
    }

    /**
     * Make sure that the correct view is shown for the registration box. The box is only needed, when
     * the user isn't already logged in.
     */
    public void toggleRegisterButton() {
        // The box is shown when there is no user info or the user is not logged in.
        registrationContainer.setVisibility(userRepository.getUser() == null || !userRepository.getUser().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    /**
     * Nothing scrolls in this content, so both scroll hooks are empty.
     */
    public void stopScrolling() {

    }

    public void scrollToTop() {

    }

    @Override
    public void clearPolyline() {
        super.clearPolyline();
        if (currentShownRoute != null) {
            currentShownRoute.remove();
            currentShownRoute = null;
        }
    }
}
