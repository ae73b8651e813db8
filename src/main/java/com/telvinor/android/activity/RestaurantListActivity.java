/*
 * Runs the restaurant list screen: it checks that country configuration is loaded, gathers a
 * pending location and restaurant, turns that into a restaurant list request, and reacts to the
 * result. A favorite, a deep link or intent extras fill the *ToParse fields. parsePostcode then
 * geocodes the postcode on a worker thread, writes coordinates, city and street into the shared
 * dataset, records typed searches in the location history and calls getRestaurantList. That builds
 * a RestaurantListLocation and asks the view model to load. The view model's LiveData observers
 * store the list, add distances, and either open the pending restaurant's menu or offer to switch
 * order mode. The dataset and the pending fields are shared between the UI thread and the
 * geocoding thread, and each pending field is cleared once used.
 */
package com.telvinor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.ad4screen.sdk.A4S;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.telvinor.android.Dataset;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.content.RestaurantListContent;
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage;
import com.telvinor.android.activity.content.inbox.repository.IInboxRepository;
import com.telvinor.android.activity.dialog.ReviewRestaurantDialog;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.common.testing.LockableIdlingResource;
import com.telvinor.android.core.restaurantlist.RestaurantListViewModel;
import com.telvinor.android.database.MigrationFavoriteDeliveryArea;
import com.telvinor.android.deprecateddata.DeliveryArea;
import com.telvinor.android.deprecateddata.FixDeliveryArea;
import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.notification.NotificationHelper;
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;
import com.telvinor.android.repositories.enums.Language;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.favorite.model.NewFavorite;
import com.telvinor.android.repositories.location.model.LatLonRestaurantListLocation;
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim;
import com.telvinor.android.repositories.location.model.PostcodeNominatim;
import com.telvinor.android.repositories.location.model.PostcodeRestaurantListLocation;
import com.telvinor.android.repositories.location.model.RestaurantListLocation;
import com.telvinor.android.repositories.restaurant.model.Restaurant;
import com.telvinor.android.repositories.restaurant.model.RestaurantList;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.repositories.service.RequestError;
import com.telvinor.android.repositories.sharedprefs.Prefs;
import com.telvinor.android.repositories.time.ServerTimeRepository;
import com.telvinor.android.ui.activity.ActivityTransitionsKt;
import com.telvinor.android.ui.dialog.AlertDialogExtensionsKt;
import com.telvinor.android.ui.dialog.TakeawayAlertDialog;
import com.telvinor.android.ui.widget.TranslatableText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The screen's UI lives in a RestaurantListContent fragment held in the inherited content field.
 * Many methods here call content directly, so initContent and addFragments must have run before
 * them.
 */
public class RestaurantListActivity extends TakeawayActivity<RestaurantListContent> {

    //Constants
    public static final String RESTAURANT_LIST_READY = "RestaurantList.ready";

    // Startup processing variables, used for restoring state on rotation
    private String postcodeToParse = null;
    /**
     * Pending delivery area id from a favorite, deep link or intent. updateRestaurantList clears
     * it each time a list arrives, and onSaveInstanceState keeps it only when it is non-empty.
     */
    private String deliveryAreaToParse = null;
    /**
     * Country code of a loaded favorite. layoutLoaded switches to that country, and onNewIntent
     * calls resetForSetCountry when it differs from the current country. parsePostcode clears it
     * on entry, so it applies to a single search.
     */
    private String favouriteCountryCodeToParse = null;
    /**
     * Pending restaurant id. After a non-empty list arrives, updateRestaurantList looks for this
     * restaurant and opens it or offers an order mode switch. setSelectedRestaurant clears it, and
     * so does a favorite load, which sets it to the favorite's id.
     */
    private String restaurantIDToParse = null;
    /**
     * Order list from the intent's order_list extra. setSelectedRestaurant forwards it to the menu
     * only when the opened restaurant is the pending one, then clears it. updateRestaurantList
     * also drops it when the pending restaurant is not in the list.
     */
    private String orderListToParse = null;
    /**
     * One-shot street from the order_street extra. selectRestaurant copies it into the dataset
     * when a restaurant is opened and then sets it back to null.
     */
    private String orderStreet = null;
    /**
     * One-shot house number from the order_housenr extra, handled the same way as orderStreet.
     */
    private String orderHouseNr = null;

    // Keepers of yonder states
    private boolean postcodeFromGeoLocation;

    // Dialogs callbacks
    private static final int DIALOG_CALLBACK_CONNECTION_ERROR = 91;
    /**
     * These ids are handed to setDismissCallback or setPositiveButton on TakeawayAlertDialog and
     * come back as whichTab in onDialogResult, so each value must stay distinct from the other
     * cases in that switch.
     */
    private static final int DIALOG_CALLBACK_RESTART_APP = 92;
    private static final int DIALOG_CALLBACK_SWITCH_ORDERMODE_AND_SELECT_RESTAURANT = 93;

    // Extra data identifiers for the different dialogs
    private static final String DIALOG_DATA_RESTAURANT_ID = "restaurant_id";
    /**
     * Bundle keys for the order mode switch dialog. updateRestaurantList writes the restaurant id
     * and the target order mode under these keys, and onDialogResult reads them back.
     */
    private static final String DIALOG_DATA_ORDERMODE = "ordermode";

    /**
     * Injected before use in onCreate and passed to ViewModelProviders to build the
     * RestaurantListViewModel.
     */
    @Inject
    public ViewModelInjectionFactory factory;

    /**
     * restartApp locks this resource while the app goes back to Splash. restartApp unlocks it when
     * a country is present, and onDatasetLoaded unlocks it too, so instrumentation tests can wait
     * until the list screen is usable.
     */
    @Inject
    @Named(RESTAURANT_LIST_READY)
    protected LockableIdlingResource restartIdlingResource;

    /**
     * Country and country list are read synchronously through getValue(). A null country is
     * treated as configuration not yet loaded, which sends the app back to Splash.
     */
    @Inject
    public ConfigRepository configRepository;

    /**
     * Used in setSelectedRestaurant to move a favorite's delivery area to the country's parent
     * postcode format.
     */
    @Inject
    public MigrationFavoriteDeliveryArea migrationFavoriteDeliveryArea;

    @Inject
    public ServerTimeRepository serverTimeRepository;

    /**
     * Storage for the inbox welcome message written once by addInboxWelcomeMessage.
     */
    @Inject
    IInboxRepository inboxRepository;

    /**
     * Created in onCreate only after restartApp returns false. When a restart happens this stays
     * null and the rest of onCreate is skipped.
     */
    private RestaurantListViewModel viewModel;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request 667 goes whole to the content when it exists. Otherwise the location permission
        // request and 667 reduce to granted or denied, read from the first result only.
        if (requestCode == 667 && content != null) {
            // The content receives the raw arrays for request 667, and the base class still gets
            // the callback afterwards.
            content.onRequestPermissionsResult(requestCode, permissions, grantResults);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == CALLBACK_LOCATION_PERMISSION || requestCode == 667) {
            // Android delivers empty result arrays when a permission request is interrupted.
            // Checking the length avoids an index error, and in that case the content gets no
            // result at all.
            if (grantResults.length > 0 && content != null) {
                content.locationPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Injection comes right after super.onCreate because restartApp reads configRepository and
        // restartIdlingResource, which are null until inject has run.
        super.onCreate(savedInstanceState);
        TakeawayApplication.getOrderFlowComponent().inject(this);
        TakeawayLog.log("RLA onCreate", getIntent());
        // When configuration is missing, the activity has already started Splash and finished.
        // Returning here keeps the view model and observers from being set up on a closing
        // activity.
        if (restartApp()) return;
        // ViewModelProviders keeps one view model per activity scope, so after a rotation the same
        // instance and its loaded LiveData values are returned.
        viewModel = ViewModelProviders.of(this, factory).get(RestaurantListViewModel.class);
        // The view model starts with the order mode already stored in the dataset, so its filtered
        // list matches the mode from the start.
        viewModel.setOrderMode(dataset.getOrderMode());
        // Runs on its own thread and returns at once. The advertising id is pushed to the A4S SDK
        // whenever it becomes available.
        updateDeviceInfoWith_GPS_ADID();
        NotificationHelper.registerAccengageFCM(this);
        // Stores the inbox welcome message at most once, guarded by a preference flag.
        addInboxWelcomeMessage();
        showFaqHintForEatCh();
        // Pickup availability from the view model enables or disables the pickup option in the
        // content.
        viewModel.getPickupSupported().observe(this, isPickupSupported -> content.setPickupEnabled(isPickupSupported));

        // The address resolved for the list request fills dataset fields. The postcode is only
        // written into an empty fix delivery area, while the delivery area id is always
        // overwritten with the address postcode.
        viewModel.getRestaurantListAddress().observe(this, restaurantListAddress -> {
            if (restaurantListAddress != null) {
                FixDeliveryArea fixDeliveryArea = dataset.getFixDeliveryArea();
                if (fixDeliveryArea.getPostcode() == null) {
                    fixDeliveryArea.setPostcode(restaurantListAddress.getPostcode());
                }
                if (restaurantListAddress.getCity() != null && !restaurantListAddress.getCity().isEmpty()) {
                    // The city is normalised to an initial capital. For example, "pARIS" becomes
                    // "P" plus "aris", which gives "Paris". A one-letter city works because
                    // substring(1) returns an empty string.
                    String city = restaurantListAddress.getCity().substring(0, 1).toUpperCase() + restaurantListAddress.getCity().substring(1).toLowerCase();
                    dataset.setCurrentCity(city);
                }
                fixDeliveryArea.setDeliveryAreaId(restaurantListAddress.getPostcode());
            }
        });

        // Each loaded list is stored and drawn on the map first. updateRestaurantList may then
        // replace it with a distance-annotated copy and store it again.
        viewModel.getAllRestaurants().observe(this, restaurantList -> {
            TakeawayLog.log("Restaurant List - getrestaurants request success with "
                    + restaurantList.size() + " restaurants");
            dataset.setRestaurantList(restaurantList);
            content.setMapView(restaurantList, postcodeFromGeoLocation, true, false, false);
            updateRestaurantList(restaurantList);
        });

        // The view model's message is wrapped in the deprecated EmergencyMessage type that
        // processEmergencyMessage expects.
        viewModel.getEmergencyMessage().observe(this, (emergencyMessage) -> processEmergencyMessage(new com.telvinor.android.deprecateddata.EmergencyMessage(emergencyMessage)));

        // Failed restaurant requests surface as LiveData values here, not as exceptions.
        viewModel.getRequestError().observe(this, (error) -> handleRestaurantsRequestError(error));
    }

    /**
     * Returns true when it has sent the app back to Splash and finished this activity. Callers
     * must stop their own work in that case.
     */
    @Override
    public boolean restartApp() {
        if (configRepository.getCountry().getValue() == null) {
            restartIdlingResource.lock();
            TakeawayLog.log("${this.javaClass.simpleName}::onCreate(), dataset or current country is null.");
            Intent intent = new Intent(this, Splash.class);
            if (getIntent() != null) {
                // The intent that opened this screen travels as the intent_extras extra, so its
                // deep link or favorite data is not lost on the way through Splash.
                intent.putExtra("intent_extras", getIntent());
            }
            startActivity(intent);
            finish();
            return true;
        } else {
            restartIdlingResource.unlock();
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // oldScreenConfiguration is inherited state and is set back to -1 each time the activity
        // is started.
        oldScreenConfiguration = -1;
    }

    @Override
    protected void initContent() {
        // After a recreation, the FragmentManager has already restored the fragment under this
        // tag. Reusing it keeps a second RestaurantListContent from being created, and the tag
        // must match the one used in addFragments.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RestaurantListContent");
        if (fragment instanceof RestaurantListContent) {
            content = (RestaurantListContent) fragment;
        } else {
            content = new RestaurantListContent();
        }
    }

    @Override
    protected void initDrawer() {
        super.initDrawer();
        // The navigation drawer is fully unlocked on this screen, so it can be opened by swipe as
        // well as by control.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only pending values that are present are saved. Empty strings are dropped, so after
        // restore they come back as null and not as "".
        super.onSaveInstanceState(outState);

        // Save states inside this activity
        if (dataset.getRestaurantList() != null) {
            // The geolocation flag is kept only when a restaurant list exists. Otherwise
            // restoreState reads the getBoolean default of false.
            outState.putBoolean("postcodeFromGeoLocation", postcodeFromGeoLocation);
        }

        if ((postcodeToParse != null) && (postcodeToParse.length() > 0)) {
            outState.putString("postcodeToParse", postcodeToParse);
        }

        if ((deliveryAreaToParse != null) && (deliveryAreaToParse.length() > 0)) {
            outState.putString("deliveryAreaToParse", deliveryAreaToParse);
        }

        if ((favouriteCountryCodeToParse != null) && (favouriteCountryCodeToParse.length() > 0)) {
            outState.putString("favouriteCountryCodeToParse", favouriteCountryCodeToParse);
        }

        if ((restaurantIDToParse != null) && (restaurantIDToParse.length() > 0)) {
            // The key is spelled restaurantIdToParse, which differs from the field name.
            // restoreState reads the same spelling.
            outState.putString("restaurantIdToParse", restaurantIDToParse);
        }

        if ((orderListToParse != null) && (orderListToParse.length() > 0)) {
            outState.putString("orderListToParse", orderListToParse);
        }
    }

    /**
     * Call the app proper loading sequence methods after the layout is initialized and
     * saved instance states are available.
     */
    @Override
    protected void layoutLoaded(Bundle savedInstanceState) {
        // Only do this if we are a new instance and we don't have a dataset loaded.
        // Only when both are valid can we continue at whatever position we were.
        List<Country> countries = configRepository.getCountryList().getValue();
        Country country = configRepository.getCountry().getValue();
        // The fresh start branch runs when there is no saved state or when the country list or the
        // current country's cuisines are missing. Only a saved state with complete configuration
        // takes the restore branch, which continues without parsing again.
        if (savedInstanceState == null ||
                countries == null ||
                countries.isEmpty() ||
                country.getCuisines() == null ||
                country.getCuisines().isEmpty()) {
            // Texts are reset before the base layout setup so the views built by
            // super.layoutLoaded pick up the current texts.
            resetTexts();
            super.layoutLoaded(savedInstanceState);
            // A favoriteId extra means the screen was opened for a saved favorite. Every current
            // location field and the old list are cleared first, so nothing from a previous search
            // mixes with the favorite's data.
            String favoriteId = getIntent().getStringExtra("favoriteId");
            if (favoriteId != null && favoriteId.length() > 0) {
                dataset.setCurrentPostcode(null);
                dataset.setCurrentDeliveryArea(null);
                dataset.setCurrentFormattedAddress(null);
                dataset.setCurrentStreet(null);
                dataset.setCurrentCity(null);
                dataset.setCurrentHouseNumber(null);
                dataset.getFixDeliveryArea().clear();
                dataset.setRestaurantList(new RestaurantList());
                NewFavorite newFavorite = viewModel.getFavorite(favoriteId);
                if (newFavorite != null) {
                    loadDataFromFavorite(newFavorite);
                    // After loading, the extra is replaced by an empty string, so a later
                    // layoutLoaded on the same intent skips the favorite branch.
                    getIntent().putExtra("favoriteId", "");
                }
            }
            // Check if we have countries, if yes, parse the passed country
            if (countries != null && countries.size() > 0) {
                // A favorite from another country switches the configured country before
                // onDatasetLoaded runs, so the rest of the load works against the favorite's
                // country.
                if (!TextUtils.isEmpty(favouriteCountryCodeToParse) && configRepository.getCountry().getValue() != null) {
                    configRepository.changeCountry(favouriteCountryCodeToParse);
                }
                onDatasetLoaded();
            } else {
                // Do not have a valid dataset
                if(restartApp()){
                    // Without a country list, restartApp has moved to Splash, so the deep link and
                    // postcode handling below must not run.
                    return;
                }
            }

            // Get parameter variables used to for restaurant deep links
            if ((getIntent().getData() != null) && (getIntent().getData().getQueryParameter("id") != null)) {
                // A deep link needs an id query parameter. For example, ?id=abc&zip=1234 gives
                // restaurantIDToParse "abc" and postcodeToParse "1234". A missing zip gives "",
                // which is still non-null, so parsePostcode runs further down with an empty
                // postcode.
                String restaurantID = "" + getIntent().getData().getQueryParameter("id");
                String newPostcode = getIntent().getData().getQueryParameter("zip");
                String newDeliveryArea = "" + getIntent().getData().getQueryParameter("area");

                postcodeToParse = ((newPostcode != null) && (newPostcode.length() > 0)) ? newPostcode : "";
                deliveryAreaToParse = ((newDeliveryArea != null) && (newDeliveryArea.length() > 0)) ? newDeliveryArea : "";
                restaurantIDToParse = ((restaurantID != null) && (restaurantID.length() > 0)) ? restaurantID : "";
            } else {
                // A data URI without an id opens the review dialog for its review_url parameter,
                // and no restaurant is selected.
                if (getIntent().getData() != null) {
                    // Linking from app for doing a review
                    showTakeawayDialog(new ReviewRestaurantDialog(this, getIntent().getData().getQueryParameter("review_url")), null);
                }
            }

            if (Dataset.isOnline(this)) {
                // Only parse the postcode if the countries fetcher is ready
                if (countries != null && !countries.isEmpty() && country != null && this.postcodeToParse != null) {
                    // On a fresh start the field is still false, so this search is treated as
                    // typed input and is saved to the location history.
                    parsePostcode(this.postcodeToParse, postcodeFromGeoLocation);
                }
            } else {
                // When offline, the dialog's dismiss goes to onDialogResult, which restarts or
                // finishes only if the country list is still missing.
                showConnectionError();
            }

        } else {
            super.layoutLoaded(savedInstanceState);
            // The restore path reloads only the pending fields. No postcode is parsed, because the
            // view model kept across rotation still holds the loaded data.
            restoreState(savedInstanceState);
        }
    }

    @Override
    protected void addFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace drops whatever fragment was in R.id.content. The tag is the one initContent
        // looks up after recreation.
        fragmentTransaction.replace(R.id.content, content, "RestaurantListContent");
        fragmentTransaction.commit();
        // Pending transactions run at once so the fragment is attached before later code calls
        // methods on content.
        fragmentManager.executePendingTransactions();
    }

    private void restoreState(Bundle savedInstanceState) {
        // Missing keys give false and null, which matches the state where nothing is pending.
        postcodeFromGeoLocation = savedInstanceState.getBoolean("postcodeFromGeoLocation");
        postcodeToParse = savedInstanceState.getString("postcodeToParse");
        favouriteCountryCodeToParse = savedInstanceState.getString("favouriteCountryCodeToParse");
        deliveryAreaToParse = savedInstanceState.getString("deliveryAreaToParse");
        // The null check keeps the current field value when the bundle has no pending restaurant.
        if (null != savedInstanceState.getString("restaurantIdToParse")) {
            restaurantIDToParse = savedInstanceState.getString("restaurantIdToParse");
        }
        if (null != savedInstanceState.getString("orderListToParse")) {
            orderListToParse = savedInstanceState.getString("orderListToParse");
        }

        final Country country = configRepository.getCountry().getValue();

        // After model creation and restart
        if ((country != null) && (savedInstanceState.getBoolean("maps_visible"))) {
            // maps_visible is read from the same bundle. When it is set and a country exists, the
            // map is shown again through showMap(false).
            content.showMap(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking is tagged with this screen's page tag, "Service", on every resume.
        dataset.setCrashlyticsTracking(getPageTag());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The favorite and deep link checks below read getIntent(), while the postcode, order and
        // restaurant extras come from the intent parameter.
        TakeawayLog.log("RLA onNewIntent", getIntent());

        // If other activities sit below this one in the task, it reports RESULT_OK and finishes,
        // so the intent is not handled here.
        if (!isTaskRoot()) {
            setResult(Activity.RESULT_OK, null);
            finish();
        } else {
            if (intent.getBooleanExtra("extra_is_postcode_changed", false)) {

                // After a postcode change elsewhere, the content's search location is rebuilt from
                // the current country's ISO code and the dataset postcode. The method returns
                // before any parsing or deep link handling.
                PostcodeNominatim nominatim = new PostcodeNominatim(configRepository.getCountry().getValue().getIsoCode(), dataset.getCurrentPostcode(), "");

                content.updateSearchLocation(nominatim);
                return;
            } else {
                // Get the favorite
                String favoriteId = getIntent().getStringExtra("favoriteId");
                // Same reset and favorite load as in layoutLoaded, so a favorite replaces the
                // whole current location.
                if ((favoriteId != null) && (favoriteId.length() > 0)) {
                    // Reset data
                    dataset.setCurrentPostcode(null);
                    dataset.setCurrentDeliveryArea(null);
                    dataset.setCurrentFormattedAddress(null);
                    dataset.setCurrentStreet(null);
                    dataset.setCurrentCity(null);
                    dataset.setCurrentHouseNumber(null);
                    dataset.getFixDeliveryArea().clear();
                    dataset.setRestaurantList(new RestaurantList());
                    NewFavorite newFavorite = viewModel.getFavorite(favoriteId);
                    if (newFavorite != null) {
                        loadDataFromFavorite(newFavorite);
                    }
                } else {
                    // Outside the favorite path these extras replace the pending values, and an
                    // absent extra sets the field to null.
                    postcodeToParse = intent.getStringExtra("postcode");
                    deliveryAreaToParse = intent.getStringExtra("deliveryArea");

                    restaurantIDToParse = intent.getStringExtra("restaurant_id");
                    orderListToParse = intent.getStringExtra("order_list");

                    String intentOrderStreet = intent.getStringExtra("order_street");
                    String intentOrderHouseNr = intent.getStringExtra("order_housenr");
                    // Street and house number only overwrite the pending values when the extra is
                    // present.
                    if (intentOrderStreet != null) {
                        orderStreet = intentOrderStreet;
                    }
                    if (intentOrderHouseNr != null) {
                        orderHouseNr = intentOrderHouseNr;
                    }
                    OrderMode orderModeExtra = (OrderMode) intent.getParcelableExtra("order_mode");
                    // The order mode goes through the override, which keeps the base class,
                    // switchOrderMode and the view model in the same mode.
                    if (orderModeExtra != null) {
                        setOrderMode(orderModeExtra);
                    }

                    // A new postcode empties the fix delivery area first, so an area id from an
                    // earlier search is not sent with it.
                    if (postcodeToParse != null) {
                        FixDeliveryArea fixDeliveryArea = dataset.getFixDeliveryArea();
                        fixDeliveryArea.clear();
                        fixDeliveryArea.setPostcode(postcodeToParse);
                    }
                }
            }

            // Get parameter variables used to for restaurant deep links
            if ((getIntent().getData() != null) && (getIntent().getData().getQueryParameter("id") != null)) {
                String restaurantID = "" + getIntent().getData().getQueryParameter("id");
                String newPostcode = getIntent().getData().getQueryParameter("zip");
                String newDeliveryArea = "" + getIntent().getData().getQueryParameter("area");

                postcodeToParse = ((newPostcode != null) && (newPostcode.length() > 0)) ? newPostcode : "";
                deliveryAreaToParse = ((newDeliveryArea != null) && (newDeliveryArea.length() > 0)) ? newDeliveryArea : "";
                restaurantIDToParse = ((restaurantID != null) && (restaurantID.length() > 0)) ? restaurantID : "";
            } else {
                if (getIntent().getData() != null) {
                    // Linking from app for doing a review
                    showTakeawayDialog(new ReviewRestaurantDialog(this, getIntent().getData().getQueryParameter("review_url")), null);
                }
            }

            // Only parse postcode / update if the countries & current country fetcher is ready
            if (configRepository.getCountryList().getValue() != null) {
                // The parse needs both a pending postcode and a current country. Parsing waits
                // until the country list has loaded.
                if (postcodeToParse != null && configRepository.getCountry().getValue() != null) {
                    // Reset when the favorite belongs to another country than the current one
                    if (!TextUtils.isEmpty(favouriteCountryCodeToParse) && !configRepository.getCountry().getValue().getCountryInternalCode().equalsIgnoreCase(favouriteCountryCodeToParse)) {
                        // The favorite's country differs from the current one, compared
                        // case-insensitively on the internal code, so country-dependent state is
                        // reset before parsing.
                        resetForSetCountry();
                    }
                    parsePostcode(postcodeToParse, false);
                } else {
                    // With nothing to parse and no list shown, only the keyboard is dismissed.
                    if (dataset.getRestaurantList() == null || dataset.getRestaurantList().size() == 0) {
                        dismissKeyboard();
                    }
                }
            }

            // With a pending restaurant, the progress dialog is dismissed and the restaurant is
            // opened later, when updateRestaurantList sees the loaded list.
            if (this.restaurantIDToParse != null && !this.restaurantIDToParse.isEmpty()) {
                dismissProgressDialog();
                return;
            }
        }
    }

    /**
     * Copies the favorite's coordinates, formatted address and postcode into the dataset and the
     * pending fields. It also makes the favorite's id the pending restaurant, so that restaurant
     * opens once the list for its location arrives.
     */
    private void loadDataFromFavorite(NewFavorite newFavorite) {
        favouriteCountryCodeToParse = newFavorite.getCountry();
        postcodeToParse = newFavorite.getPostcode();

        dataset.setSelectedLatitude(newFavorite.getLatitude());
        dataset.setSelectedLongitude(newFavorite.getLongitude());
        dataset.setCurrentFormattedAddress(newFavorite.getCurrentFormattedAddress());

        FixDeliveryArea fixDeliveryArea = dataset.getFixDeliveryArea();
        fixDeliveryArea.setPostcode(newFavorite.getPostcode());

        // A favorite may have no delivery area. In that case the area id and name stay as they
        // were before this call, and the callers clear them beforehand.
        if (newFavorite.getDeliveryArea() != null) {
            fixDeliveryArea.setDeliveryAreaId(newFavorite.getDeliveryArea().getId());
            fixDeliveryArea.setDeliveryAreaName(newFavorite.getDeliveryArea().getName());
            deliveryAreaToParse = newFavorite.getDeliveryArea().getId();
        }

        restaurantIDToParse = newFavorite.getId();
    }

    public void showConnectionError() {
        TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
        AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
        // On dismiss, onDialogResult is reached with DIALOG_CALLBACK_CONNECTION_ERROR.
        dialog.setDismissCallback(DIALOG_CALLBACK_CONNECTION_ERROR);
        AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
        dialog.show();
    }

    @Override
    public void onDialogResult(int whichTab, @Nullable Bundle extras) {
        super.onDialogResult(whichTab, extras);
        switch (whichTab) {
            // The dialog only acts when the country list never loaded. When online it retries
            // through restartApp, and when offline it closes the activity. If the list exists,
            // dismissing does nothing more.
            case DIALOG_CALLBACK_CONNECTION_ERROR:
                if (configRepository.getCountryList().getValue() == null) {
                    if (Dataset.isOnline(this)) {
                        restartApp();
                    } else {
                        finish();
                    }
                }
                break;
            case DIALOG_CALLBACK_RESTART_APP:
                restartApp();
                break;
            case DIALOG_CALLBACK_SWITCH_ORDERMODE_AND_SELECT_RESTAURANT:
                TakeawayLog.log("User approves; switch to delivery method and open favorite/shortcut or reorder");
                // Both extras are needed. If the bundle is missing or one value is absent, the
                // switch is skipped and no restaurant is opened.
                OrderMode selectedOrderMode = extras != null ? (OrderMode) extras.getSerializable(DIALOG_DATA_ORDERMODE) : null;
                String selectedRestaurantId = extras != null ? extras.getString(DIALOG_DATA_RESTAURANT_ID) : null;
                if (selectedOrderMode != null && selectedRestaurantId != null) {
                    setOrderMode(selectedOrderMode);
                    selectRestaurant(selectedRestaurantId);
                }
                break;
        }
    }

    /**
     * A date error shows the date error dialog. Every other code, connection error or not, ends in
     * the connection error dialog, and only codes not listed are logged with their message.
     */
    private void handleRestaurantsRequestError(RequestError error) {
        TakeawayLog.log("Restaurant List - getRestaurants request error :" + error.getErrorCode());
        if (error.getErrorCode() == RequestErrorType.DATE_ERROR.getValue()) {
            showDateErrorDialog();
        } else if (error.getErrorCode() == RequestErrorType.CONNECTION_ERROR.getValue()) {
            showConnectionError();
        } else {
            TakeawayLog.log("handleRestaurantsRequestError: " + error.getErrorCode() + " - " + error.getMessage());
            showConnectionError();
        }
    }

    /**
     * Parse the current postcode using the geocoder.
     * <p>
     * Sets the selected latitude/longitude, the city and the street.
     */
    public void parsePostcode(String postcode, final boolean postcodeFromGeoLocation) {
        TakeawayLog.log("Restaurant List - Search for postcode :" + postcode);

        // Pending postcode and favorite country are cleared first, so a later onNewIntent or
        // layoutLoaded does not parse the same values again.
        this.postcodeToParse = null;
        favouriteCountryCodeToParse = null;

        final Country country = configRepository.getCountry().getValue();

        // Check Country is there
        if (country != null) {
            String formattedPostcode = "";
            // Polygon-only countries store an empty postcode. In other countries the input is
            // uppercased with the English locale, for example "1234ab" becomes "1234AB", and a
            // fixed locale keeps the result the same whatever the device language.
            if (CountryConfigurationsKt.isPolygonOnly(country)) {
                formattedPostcode = "";
            } else {
                formattedPostcode = postcode.toUpperCase(Locale.ENGLISH);
            }
            dataset.setCurrentPostcode(formattedPostcode);

            final String finalpostcode = formattedPostcode;

            // Geocoder calls block on network I/O, so the lookup runs on a new thread. Dataset
            // fields are written from this thread. The history save is posted back to the UI
            // thread, and getRestaurantList moves its own work there.
            new Thread() {
                @Override
                public void run() {
                    dataset.setCurrentCity(null);
                    dataset.setCurrentDeliveryArea(null);

                    // The instance flag is set from the worker thread. It decides below whether
                    // this search is saved to history, and the list observer reads it later for
                    // the map.
                    RestaurantListActivity.this.postcodeFromGeoLocation = postcodeFromGeoLocation;

                    String language = configRepository.getCurrentLanguage().getIso();

                    Locale locale = new Locale(language);

                    // The geocoder uses the app's current language, so locality and street names
                    // come back in that language.
                    Geocoder geocoder = new Geocoder(RestaurantListActivity.this, locale);

                    // The street is only taken over for full (7 character) postcodes of country "1"
                    boolean doShowFullAddress = false;

                    // Without coordinates, geocode the postcode and take the first exact postcode match
                    if ((dataset.getSelectedLatitude() == 0.0) && (dataset.getSelectedLongitude() == 0.0)) {
                        List<Address> addresses = new ArrayList<>();
                        try {
                            // This lookup runs only when both selected coordinates are exactly
                            // 0.0. It asks for up to 10 matches of the postcode plus the country
                            // name in the current language.
                            addresses = geocoder.getFromLocationName(finalpostcode + ", "
                                    + country.getName().getMap().get(configRepository.getCurrentLanguage().getIso()), 10);
                            // A null result becomes an empty list so the loop below can run
                            // unchanged. An IOException leaves the list empty too.
                            if (addresses == null) {
                                addresses = new ArrayList<>();
                            }
                        } catch (IOException e) {
                            TakeawayLog.log(e);
                        }
                        for (Address address : addresses) {
                            // The first result whose postal code matches, ignoring spaces,
                            // supplies the coordinates and city. For example, "1234 AB" matches
                            // "1234AB". If none matches, the coordinates stay at 0.0.
                            if (address.getPostalCode() != null
                                    && address.getPostalCode().replace(" ", "").equals(finalpostcode.replace(" ", ""))
                                    && address.hasLatitude() && address.hasLongitude()) {
                                dataset.setSelectedLatitude(address.getLatitude());
                                dataset.setSelectedLongitude(address.getLongitude());
                                dataset.setCurrentCity(address.getLocality());
                                // The street is only taken over later when the country matches "1"
                                // and the matched postal code is exactly 7 characters long.
                                doShowFullAddress = configRepository.countryMatches("1")
                                        && address.getPostalCode() != null && address.getPostalCode().length() == 7;
                                break;
                            }
                        }
                    }

                    // Get the valid Address for the coordinates
                    try {
                        // The reverse lookup always runs with the current coordinates, even when
                        // they are still 0.0, and only the first result is used.
                        List<Address> addresses = geocoder.getFromLocation(dataset.getSelectedLatitude(), dataset.getSelectedLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            // The reverse result fills the city only if the forward lookup left it
                            // empty.
                            if (dataset.getCurrentCity() == null || dataset.getCurrentCity().isEmpty()) {
                                dataset.setCurrentCity(address.getLocality());
                            }
                            // The street is written when the full-address flag is set and the
                            // input contains the returned postal code, or whenever the country is
                            // polygon-only.
                            if (doShowFullAddress && (address.getPostalCode() != null) && finalpostcode.contains(address.getPostalCode())) {
                                dataset.setCurrentStreet(address.getThoroughfare());
                            } else if ((country != null) && (CountryConfigurationsKt.isPolygonOnly(country))) {
                                dataset.setCurrentStreet(address.getThoroughfare());
                            }
                        }
                    } catch (IOException e) {
                        TakeawayLog.log(e.getMessage());
                    }

                    // Save the location to history
                    if (!RestaurantListActivity.this.postcodeFromGeoLocation) {
                        // Only typed searches reach history. The label is the formatted address if
                        // there is one. Otherwise polygon-only countries use street, a comma and "
                        // city", so street S and city C give "S, C", and other countries use the
                        // formatted postcode.
                        final String finalLocation;
                        // We are now searching from input
                        if (((RestaurantListActivity.this.dataset.getCurrentFormattedAddress() != null) && (RestaurantListActivity.this.dataset.getCurrentFormattedAddress().length() > 0))) {
                            finalLocation = RestaurantListActivity.this.dataset.getCurrentFormattedAddress();
                        } else {
                            if ((country != null) && (CountryConfigurationsKt.isPolygonOnly(country))) {
                                // For polygon based countries we use the generated address
                                String city = "";
                                if (RestaurantListActivity.this.dataset.getCurrentCity() != null && RestaurantListActivity.this.dataset.getCurrentCity().length() > 0) {
                                    city = " " + RestaurantListActivity.this.dataset.getCurrentCity();
                                }
                                finalLocation = RestaurantListActivity.this.dataset.getCurrentStreet() + "," + city;
                            } else {
                                finalLocation = finalpostcode;
                            }
                        }

                        // The history entry records the coordinates and address parts as they
                        // stand after geocoding, plus the current time in milliseconds.
                        String isoCode = country.getIsoCode();
                        Double latitude = RestaurantListActivity.this.dataset.getSelectedLatitude();
                        Double longitude = RestaurantListActivity.this.dataset.getSelectedLongitude();
                        LocationHistoryNominatim nominatim = new LocationHistoryNominatim(finalLocation, isoCode, latitude, longitude);
                        nominatim.setStreet(RestaurantListActivity.this.dataset.getCurrentStreet());
                        nominatim.setHouseNumber(RestaurantListActivity.this.dataset.getCurrentHouseNumber());
                        nominatim.setCity(RestaurantListActivity.this.dataset.getCurrentCity());
                        nominatim.setPostcode(RestaurantListActivity.this.dataset.getCurrentPostcode());
                        nominatim.setTimestamp(Calendar.getInstance().getTimeInMillis());
                        // The history write is posted to the UI thread.
                        runOnUiThread(() -> {
                            saveNominatimToHistory(nominatim);
                        });
                    }
                    // The list is requested even when both geocoder calls failed. The request then
                    // uses whatever postcode and coordinates the dataset holds.
                    getRestaurantList();
                }
            }.start();
        } else {
            // We don't have a current country
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
            // Without a current country nothing is geocoded. Dismissing this dialog reaches
            // DIALOG_CALLBACK_RESTART_APP, which calls restartApp.
            dialog.setTitle("orders", "empty_state", "error_title");
            dialog.setMessage("restaurants", "postcode", "no_countries_message");
            dialog.setDismissCallback(DIALOG_CALLBACK_RESTART_APP);
            AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
            dialog.show();
        }
    }

    private void saveNominatimToHistory(@NonNull LocationHistoryNominatim nominatim) {
        dataset.addNominatimHistory(nominatim);
    }

    public void parseDeliveryArea(DeliveryArea deliveryArea) {
        // The reload uses the delivery area already stored in the dataset's fix delivery area.
        getRestaurantList();
    }

    public void getRestaurantList() {
        // The work is wrapped in runOnUiThread because parsePostcode calls this from its worker
        // thread, and the view model and content must be touched on the UI thread.
        this.runOnUiThread(() -> {
            dismissKeyboard();
            TakeawayLog.log("Restaurant List - get restaurants WS");
            RestaurantListLocation restaurantListLocation = generateRestaurantListLocation();
            viewModel.loadRestaurants(restaurantListLocation);
            content.setHeroText(new TranslatableText("restaurants", "emptystate", "loading_restaurants"));
            // Carts are cleared with every new list request, so items picked for an earlier
            // location are not kept.
            dataset.clearCarts();
        });
    }

    /**
     * Picks the request type from the fix delivery area. With a postcode and an area id, the area
     * id is sent in both postcode slots. With a postcode only, the postcode is sent. With no
     * postcode, coordinates are sent with the area id and name. The display text falls back from
     * formatted address to postcode to "".
     */
    public RestaurantListLocation generateRestaurantListLocation() {
        String postcode = dataset.getFixDeliveryArea().getPostcode();
        double selectedLatitude = dataset.getSelectedLatitude();
        double selectedLongitude = dataset.getSelectedLongitude();
        String formattedAddress = dataset.getCurrentFormattedAddress() == null ? postcode : dataset.getCurrentFormattedAddress();
        String formattedAddressAlternative = formattedAddress == null ? "" : formattedAddress;
        String deliveryAreaID = dataset.getFixDeliveryArea().getDeliveryAreaId();
        String deliveryAreaName = dataset.getFixDeliveryArea().getDeliveryAreaName();

        RestaurantListLocation restaurantListLocation;
        if (postcode != null) {
            if (deliveryAreaID != null) {
                // For example, postcode "1234" with area id "A7" gives a
                // PostcodeRestaurantListLocation with postcode argument "A7" and the last argument
                // "A7".
                restaurantListLocation = new PostcodeRestaurantListLocation(formattedAddressAlternative, deliveryAreaID, selectedLatitude, selectedLongitude, null, deliveryAreaID);
            } else {
                restaurantListLocation = new PostcodeRestaurantListLocation(formattedAddressAlternative, postcode, selectedLatitude, selectedLongitude, null, null);
            }
        } else {
            restaurantListLocation = new LatLonRestaurantListLocation(formattedAddressAlternative, selectedLatitude, selectedLongitude, null, deliveryAreaID, deliveryAreaName);
        }
        // Besides building the location, this writes the postcode and a new current DeliveryArea
        // into the dataset. setSelectedRestaurant calls it as well, so those fields are refreshed
        // when a menu opens.
        dataset.setCurrentPostcode(postcode);
        Country currentCountry = configRepository.getCountry().getValue();

        DeliveryArea deliveryArea = new DeliveryArea();
        deliveryArea.setId(dataset.getFixDeliveryArea().getDeliveryAreaId());
        deliveryArea.setName(dataset.getFixDeliveryArea().getDeliveryAreaName());
        dataset.setCurrentDeliveryArea(deliveryArea);
        return restaurantListLocation;
    }

    private void updateRestaurantList(RestaurantList restaurantList) {
        TakeawayLog.log("Restaurant List - get restaurants WS success");
        Location locationToCompare = new Location("manual");
        locationToCompare.setLatitude(dataset.getSelectedLatitude());
        locationToCompare.setLongitude(dataset.getSelectedLongitude());

        // Distances are added only when both coordinates are non-zero. A location with exactly 0
        // latitude or longitude counts as unset.
        if (dataset.getSelectedLongitude() != 0 && dataset.getSelectedLatitude() != 0) {
            restaurantList = restaurantList.withDistance(locationToCompare);
        }

        dataset.setRestaurantList(restaurantList);

        // The view model gets the dataset's order mode again, so its filtering matches the mode
        // after the list changes.
        viewModel.setOrderMode(dataset.getOrderMode());

        // The pending delivery area is consumed by every list result, empty ones included.
        deliveryAreaToParse = null;
        // An empty list stops here, so a pending restaurant stays pending for the next list.
        if (dataset.getRestaurantList() == null || dataset.getRestaurantList().size() == 0) {
            return;
        }

        // Items flagged as favorites are passed to the view model's favorites data.
        this.updateFavorites(restaurantList.filter(RestaurantListItem::isFavorite));

        if (restaurantIDToParse != null) {
            boolean restaurantFound = false;
            for (RestaurantListItem restaurantItem : dataset.getRestaurantList()) {
                if (restaurantItem.getId().equals(restaurantIDToParse)) {
                    restaurantFound = true;
                    // A restaurant that does not serve the active order mode is not opened. The
                    // user gets a dialog offering the other mode.
                    if (!restaurantItem.getOrderMode().isActiveOrderMode(dataset.getOrderMode())) {
                        // For example, in PICKUP mode the title key is "delivery_only", the
                        // message key is "pickup_restaurant_unavailable" with $restaurant replaced
                        // by the name, and the button names the delivery mode.
                        String onlyDeliveryOrPickupText = ((dataset.getOrderMode() == OrderMode.PICKUP) ? "delivery_only" : "pickup_only");
                        String restaurantNotAvailableText = TextProvider.get("restaurants", "restaurant",
                                ((dataset.getOrderMode() == OrderMode.PICKUP) ? "pickup_restaurant_unavailable" : "delivery_restaurant_unavailable")).replace("$restaurant", restaurantItem.getName());
                        String switchToMode = TextProvider.get("takeaway", "header",
                                ((dataset.getOrderMode() == OrderMode.PICKUP) ? "delivery" : "pickup"));
                        // The mode name inserted into the button text is lowercased for every
                        // language except DE.
                        if (configRepository.getCurrentLanguage() != Language.DE) {
                            switchToMode = switchToMode.toLowerCase();
                        }
                        String switchOrderModeButtonText = TextProvider.get("basket",
                                "switch_order_mode", "button_confirm").replace("$ordermode", (switchToMode));

                        // Selected restaurant is currently not available for the selected ordering mode. Show an error popup.
                        TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
                        dialog.setTitle("restaurants", "restaurant", onlyDeliveryOrPickupText);
                        dialog.setMessage(restaurantNotAvailableText);
                        AlertDialogExtensionsKt.setCancelButtonAsNegative(dialog);

                        Bundle extras = new Bundle();
                        extras.putString(DIALOG_DATA_RESTAURANT_ID, restaurantItem.getId());
                        // The target mode is the opposite of the current one. onDialogResult reads
                        // it to switch modes and then opens the restaurant.
                        extras.putSerializable(DIALOG_DATA_ORDERMODE, (dataset.getOrderMode() == OrderMode.DELIVERY) ? OrderMode.PICKUP : OrderMode.DELIVERY);
                        dialog.setPositiveButton(switchOrderModeButtonText, DIALOG_CALLBACK_SWITCH_ORDERMODE_AND_SELECT_RESTAURANT, extras);

                        dialog.show();
                        TakeawayLog.log("Selected restaurant not available for current ordering mode." +
                                "Show error popup.");
                    } else {
                        selectRestaurant(restaurantItem.getId());
                    }
                    // The loop stops at the first item with the pending id, so a duplicate id in
                    // the list is never looked at.
                    break;
                }
            }
            // If the restaurantID is not among the restaurant IDs; show a toast message to the user

            if (!restaurantFound) {
                // The pending id is not in this list. The user sees a toast, the order list is
                // dropped and the progress dialog is closed.
                Toast.makeText(this, getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_not_found), Toast.LENGTH_SHORT).show();
                orderListToParse = null;

                dismissProgressDialog();
            }
        }
    }

    @Override
    public void onDatasetLoaded() {
        super.onDatasetLoaded();
        // The content refreshes its logged-in state once the dataset is ready, and the list screen
        // then counts as ready for tests.
        content.notifyAuthenticationStatusChanged();
        restartIdlingResource.unlock();
    }

    @Override
    public void logoutUser() {
        super.logoutUser();
        // The content is refreshed after logout so it shows the logged-out state.
        content.notifyAuthenticationStatusChanged();
    }

    public void selectRestaurant(String restaurantId) {
        // The item comes from the view model's current data by id.
        RestaurantListItem restaurantListItem = viewModel.getRestaurantListItem(restaurantId);
        TakeawayLog.log("Restaurant List - restaurant selected :" + restaurantListItem.getName());

        // Street and house number from the intent are applied once, right before opening, then
        // cleared so a later selection does not reuse them.
        if (orderStreet != null) {
            getDataset().setCurrentStreet(orderStreet);
            orderStreet = null;
        }
        if (orderHouseNr != null) {
            getDataset().setCurrentHouseNumber(orderHouseNr);
            orderHouseNr = null;
        }

        setSelectedRestaurant(restaurantListItem);
    }

    public void setSelectedRestaurant(RestaurantListItem selectedRestaurantListItem) {
        TakeawayLog.log("Open restaurant menu screen.");
        // The order list goes to the menu only when the opened restaurant is the pending one. For
        // example, a pending id "abc" with an order list does not pass that list when restaurant
        // "xyz" is opened instead.
        String filteredOrderListToParse = null;
        if ((orderListToParse != null) && (orderListToParse.length() > 0)) {
            if ((restaurantIDToParse != null) && (restaurantIDToParse.equals(selectedRestaurantListItem.getId()))) {
                filteredOrderListToParse = orderListToParse;
            }
        }

        Intent intentForMenuCardActive = MenuCardActivity.starterIntent(this, selectedRestaurantListItem.getId(),
                generateRestaurantListLocation(), filteredOrderListToParse, selectedRestaurantListItem.getName(),
                selectedRestaurantListItem.getLogoImageUrl(), selectedRestaurantListItem.getRatingStars(),
                selectedRestaurantListItem.getRatingCount());
        // Pending values are cleared before the menu starts, so coming back to this screen does
        // not open the restaurant again.
        orderListToParse = null;
        restaurantIDToParse = null;

        Country country = configRepository.getCountry().getValue();
        DeliveryArea deliveryArea = dataset.getCurrentDeliveryArea();
        // Migration runs only when the country defines a parent postcode regex and the current
        // delivery area id does not match the lenient postcode regex.
        if (country.getParentPostcodeRegex() != null
                && deliveryArea != null && deliveryArea.getId() != null
                && !country.getLenientPostcodeRegex().matches(deliveryArea.getId())) {
            migrationFavoriteDeliveryArea.migrateFavoriteDeliveryArea(selectedRestaurantListItem.getId(), deliveryArea, country.getParentPostcodeRegex());
        }

        startActivity(intentForMenuCardActive);
        // The slide transition is applied right after startActivity so it affects this switch to
        // the menu screen.
        ActivityTransitionsKt.transitionExitSlideLeftEnterSlideLeft(this);
    }

    @Override
    public void addRemoveFavorites(Restaurant restaurant, String restaurantId) {
        super.addRemoveFavorites(restaurant, restaurantId);
        // After the base class changes a favorite, the view model is told so the list's favorite
        // state can update.
        viewModel.notifyFavoritesChanged();
    }

    private void updateFavorites(List<RestaurantListItem> favorites) {
        viewModel.updateFavoritesData(favorites);
    }

    @Override
    public void setOrderMode(OrderMode orderMode) {
        // The base class, switchOrderMode and the view model all receive the new mode, so the
        // dataset, UI and filtered list stay in step.
        super.setOrderMode(orderMode);
        switchOrderMode(orderMode);
        viewModel.setOrderMode(orderMode);
    }

    @Override
    public void onShowMapAnimationEnd() {
        super.onShowMapAnimationEnd();
        // Once the map animation ends, the map is drawn from the view model's filtered list, which
        // follows the current order mode.
        content.setMapView(viewModel.getFilteredRestaurants().getValue(), postcodeFromGeoLocation, true, false, false);
    }

    private void addInboxWelcomeMessage() {
        // The preference flag makes this run at most once per installation.
        if (Prefs.App.getAccengageWelcomeMessageLoaded().get())
            return;
        String takeawayName = getString(R.string.brand_name);
        // The placeholder [BRAND] in the message text is replaced by the brand_name string.
        String content = getString(R.string.inbox_page, R.string.inbox_welcome_section, R.string.inbox_welcome_message)
                .replace("[BRAND]", takeawayName);
        TakeawayMessage welcomeMessage = new TakeawayMessage(-1, Calendar.getInstance(), false, content,
                getString(R.string.inbox_page, R.string.inbox_welcome_section, R.string.inbox_welcome_title),
                getString(R.string.inbox_page, R.string.inbox_welcome_section, R.string.inbox_welcome_subtitle),
                true);

        // The flag is saved only when the store returns a non-negative result. A failed store
        // leaves it unset, so the next onCreate tries again.
        if(inboxRepository.storeTakeawayMessage(welcomeMessage)>=0){
            Prefs.App.getAccengageWelcomeMessageLoaded().save(true);
        }
    }

    public void updateDeviceInfoWith_GPS_ADID() {
        // Google Play Services' getAdvertisingIdInfo must not be called on the main thread, so the
        // lookup runs on a new thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(RestaurantListActivity.this);
                    String advertisingID = adInfo.getId();
                    Bundle bundle = new Bundle();
                    bundle.putString("advertising_id", advertisingID);
                    // When the lookup fails, the catch below ends the thread and the device info
                    // is left as it was.
                    A4S.get(RestaurantListActivity.this).updateDeviceInfo(bundle);
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException exception) {
                    // The advertising id is not available; the device info is not updated.
                }
            }
        }.start();
    }

    @Override
    public String getPageTag() {
        return "Service";
    }

    private void showFaqHintForEatCh() {
        try {
            // If no country is set, the NullPointerException from getValue() is caught and logged,
            // so this never fails onCreate.
            boolean showFaqFindPostcode = configRepository.getCountry().getValue().getIsoCode().equals("CH");
        } catch (NullPointerException e) {
            TakeawayLog.log(e);
        }
    }
}
