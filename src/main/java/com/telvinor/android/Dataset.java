package com.telvinor.android;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Pair;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.multidex.MultiDex;

import com.ad4screen.sdk.A4S;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.VietnamDeliveryArea;
import com.telvinor.android.deprecateddata.Cart;
import com.telvinor.android.deprecateddata.DeliveryArea;
import com.telvinor.android.deprecateddata.FixDeliveryArea;
import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.ext.ContextKt;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase;
import com.telvinor.android.repositories.enums.Language;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim;
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository;
import com.telvinor.android.repositories.restaurant.model.RestaurantList;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.repositories.sharedprefs.Prefs;
import com.telvinor.android.repositories.user.User;
import com.telvinor.android.repositories.user.UserSocialType;
import com.telvinor.android.requests.RequestHelper;
import com.telvinor.android.requests.XMLRequestHelper;
import com.telvinor.android.widget.ReceiverJobService;
import com.telvinor.android.widget.shortcuts.DynamicShortcutsManager;

import io.fabric.sdk.android.Fabric;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Datamodel class to represent a connection point between all activities and all information, including
 * network states and collected data
 */
public class Dataset extends TakeawayApplication {
    /**
     * Assigned in onCreate after the TLS setup. It is null before then and in the A4S process.
     */
    private static Dataset instance = null;
    private RequestHelper requestHelper = null;

    private double selectedLatitude = 0.;
    private double selectedLongitude = 0.;

    private String currentFormattedAddress = null;
    private String currentpostcode = null;
    private String currentstreet = null;
    private String currentcity = null;
    private String currentHouseNumber = null;
    private String currentPlaceReference;
    private Order currentOrder = null;
    private DeliveryArea currentDeliveryArea = null;
    private ArrayList<DeliveryArea> deliveryAreas = null;

    /**
     * Final, so the same instance is returned for the life of the process.
     */
    private final FixDeliveryArea fixDeliveryArea = new FixDeliveryArea();

    private RestaurantList restaurantlist = null;

    private List<LocationHistoryNominatim> nominatimHistory = new ArrayList<>();
    private LiveData<List<LocationHistoryNominatim>> nominatimSource;
    private final Observer<List<LocationHistoryNominatim>> nominatimObserver = item -> {
        if (item != null) {
            nominatimHistory.clear();
            nominatimHistory.addAll(item);
        }
    };
    private OrderMode orderMode = OrderMode.DELIVERY;
    private List<VietnamDeliveryArea> vietnamCities = null;
    private List<VietnamDeliveryArea> vietnamDistricts = null;

    /**
     * Keyed by service area. The map handed out by getCarts is this same instance, so changes
     * through it affect every caller.
     */
    private Map<String, Cart> cartMap = new HashMap<>();

    /**
     * setProductRemarkMap replaces any earlier list for the same product id. getProductRemarkMap
     * returns this live map.
     */
    private final Map<String, List<Pair<String, String>>> productRemarkMap = new HashMap<>();

    public static Dataset instance() {
        return instance;
    }

    private LocationHistoryRepository locationHistoryRepository;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (A4S.isInA4SProcess(this)) {
            return;
        }
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onLowMemory() {
        if (A4S.isInA4SProcess(this)) {
            return;
        }
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        if (A4S.isInA4SProcess(this)) {
            return;
        }
        super.onTerminate();
    }

    /**
     * Every lifecycle hook returns before calling super when running in the A4S process. None of
     * the setup below runs there, and instance stays null in that process.
     */
    @Override
    public void onCreate() {
        TakeawayLog.log("Dataset::onCreate()");
        if (A4S.isInA4SProcess(this)) {
            return;
        }
        super.onCreate();

        // ProviderInstaller throws when Play services are missing or need repair. That, and any
        // TLS context failure, is only logged, and startup continues.
        try {
            // Make TLSv1.2 available through the Google Play services security provider.
            // It can always be called; it does nothing if not needed
            ProviderInstaller.installIfNeeded(this);
            SSLContext sc;
            sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, null, null);
            sc.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
            TakeawayLog.log(e);
        }

        instance = this;
        createAdjustConfiguration();

        FacebookSdk.sdkInitialize(getApplicationContext());
        locationHistoryRepository = new LocationHistoryRepository(
                LocationHistoryDatabase.Companion.getInstance(this));
        Fabric.with(this, new Crashlytics());

        // If a country is already set, LiveData delivers it to updateCountry right away, inside
        // onCreate. Keep this call after instance and the other setup above. The observer is never
        // removed, so it lasts as long as the process.
        configRepository.getCountry().observeForever(this::updateCountry);
    }

    /**
     * @param base Defines the application's context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must come right after super.attachBaseContext so secondary dex classes can load
        // before onCreate and anything it touches.
        MultiDex.install(this);
    }

    public void load() {
        try {
            // An exception here skips readOrderingMode, which leaves orderMode at its previous
            // value (DELIVERY on a fresh start). Both steps' failures are logged and swallowed.
            loadNominatimResults();
            readOrderingMode();
        } catch (Exception e) {
            TakeawayLog.log(e);
        }
    }

    public static boolean isMarshmallow() {
        // True from API 23 on, where dangerous permissions are granted at runtime.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    public boolean isCountry(String code) {
        Country country = configRepository.getCountry().getValue();
        // False while no country has been loaded yet.
        return country != null && country.getCountryInternalCode().equals(code);
    }

    public boolean isLieferandoCountry() {
        return isCountry("2") && !isLieferserviceDE();
    }

    public boolean isPizzaDe() {
        return isCountry("2") && isPizzaDeBuild();
    }

    public boolean isLieferheldDe() {
        return isCountry("2") && isLieferheldBuild();
    }

    public boolean isDeliveryHero() {
        return isPizzaDe() || isLieferheldDe();
    }

    /**
     * Checking has a side effect. The first call that qualifies saves the current time and returns
     * true, and every later call returns false while that timestamp stays above zero. Calling this
     * only to inspect the state uses up the single true result.
     */
    public boolean isDeliveryHeroFirstMigrationAppStartup() {
        if (isDeliveryHero()) {
            if (Prefs.App.getDeliveryHeroFirstMigrationTimestamp().get() > 0) {
                return false;
            } else {
                Prefs.App.getDeliveryHeroFirstMigrationTimestamp().save(System.currentTimeMillis());
                return true;
            }
        }

        return false;
    }

    public boolean isLieferserviceDE() {
        return true;
    }

    public boolean isLieferheldBuild() {
        return false;
    }

    public boolean isPizzaDeBuild() {
        return false;
    }

    public boolean isFoodArenaBuild() {
        return false;
    }

    public boolean isLieferando() {
        return false;
    }

    public void initRequestHelper() {
        if (configRepository.getCountry().getValue() != null) {
            // An existing XMLRequestHelper is kept. The tablet flag is fixed when the helper is
            // created.
            if (requestHelper == null || !(requestHelper instanceof XMLRequestHelper)) {
                requestHelper = new XMLRequestHelper(this, ContextKt.isTablet(this));
            }
        } else if (requestHelper == null || !(requestHelper instanceof XMLRequestHelper)) {
            requestHelper = new XMLRequestHelper(this, ContextKt.isTablet(this));
        }
    }

    /**
     * @return The {@link XMLRequestHelper} to use for all data requests in the application
     */
    public RequestHelper getRequestHelper() {
        // Created lazily on first use if onCreate's country observer has not already done so.
        if (requestHelper == null) {
            initRequestHelper();
        }
        return requestHelper;
    }

    /**
     * @param key    the key of the string resource to be retrieved
     * @param table  the name of the translation file containing the string
     * @param prefix a prefix to be added to the string's key
     * @return the string resource itself
     * @see TextProvider
     * @deprecated Use {@link TextProvider#get(String, String, String)} directly instead.
     */
    public @NonNull
    @Deprecated
    String getString(String key, String table, String prefix) {
        return TextProvider.get(key, table, prefix);
    }

    /**
     * @param table  the translation table of the string
     * @param id     the id of the string resource
     * @param prefix a prefix to be added to the string's key
     * @return the string resource itself
     * @see TextProvider
     * @deprecated Use {@link TextProvider} directly instead.
     */
    public @NonNull
    @Deprecated
    String getString(int table, int id, int prefix) {
        return TextProvider.get(this, table, id, prefix);
    }

    /**
     * @param key the key of the string resource to be retrieved
     * @return the string resource proper for accessibility text
     */
    @Deprecated
    public String getAAString(String key) {
        return TextProvider.getAA(key);
    }

    /**
     * Checks if the application is online
     *
     * @param context The application's context
     * @return true if the application is online, false otherwise
     */
    public static boolean isOnline(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs an active network that is both available and connected. No active network gives
        // false.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * @return true if Google Play services are available, false otherwise
     */
    public boolean checkPlayServices() {
        // Any status other than SUCCESS counts as unavailable, including states Play services
        // could recover from.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * @return The user's currently selected latitude
     */
    public double getSelectedLatitude() {
        return selectedLatitude;
    }

    /**
     * @param selectedLatitude The latitude with which to updated the current one
     */
    public void setSelectedLatitude(double selectedLatitude) {
        this.selectedLatitude = selectedLatitude;
    }

    /**
     * @return The user's currently selected longitude
     */
    public double getSelectedLongitude() {
        return selectedLongitude;
    }

    /**
     * @param selectedLongitude The longitude with which to updated the current one
     */
    public void setSelectedLongitude(double selectedLongitude) {
        this.selectedLongitude = selectedLongitude;
    }

    /**
     * @param currentFormattedAddress go set as the user's currently formatted address
     */
    public void setCurrentFormattedAddress(String currentFormattedAddress) {
        this.currentFormattedAddress = currentFormattedAddress;
    }

    /**
     * @return The user's currently formatted address
     */
    public String getCurrentFormattedAddress() {
        return currentFormattedAddress;
    }

    /**
     * @param currentpostcode The postcode to set as the user's current one
     */
    public void setCurrentPostcode(String currentpostcode) {
        this.currentpostcode = currentpostcode;
    }

    /**
     * @return The user's current postcode
     */
    public String getCurrentPostcode() {
        return currentpostcode;
    }

    /**
     * @param currentstreet The street to set as the user's current one
     */
    public void setCurrentStreet(String currentstreet) {
        this.currentstreet = currentstreet;
    }

    /**
     * @return The user's current street
     */
    public String getCurrentStreet() {
        return currentstreet;
    }

    /**
     * @param currentcity The city to set as the user's current one
     */
    public void setCurrentCity(String currentcity) {
        this.currentcity = currentcity;
    }

    /**
     * @return The user's current city
     */
    public String getCurrentCity() {
        return currentcity;
    }

    /**
     * @return The current housenumber set by the user
     */
    public String getCurrentHouseNumber() {
        return currentHouseNumber;
    }

    /**
     * @param currentHouseNumber The current housenumber set by the user
     */
    public void setCurrentHouseNumber(String currentHouseNumber) {
        this.currentHouseNumber = currentHouseNumber;
    }

    /**
     * @return The application's available delivery areas
     */
    public ArrayList<DeliveryArea> getDeliveryAreas() {
        return deliveryAreas;
    }

    /**
     * @param currentDeliveryArea the current delivery area
     */
    public void setCurrentDeliveryArea(DeliveryArea currentDeliveryArea) {
        this.currentDeliveryArea = currentDeliveryArea;
    }

    public DeliveryArea getCurrentDeliveryArea() {
        return currentDeliveryArea;
    }

    /**
     * @param country the new country; re-initializes the request helper, sets the country for requests,
     *                updates the widget and the shortcuts and clears the country-related data
     **/
    protected void updateCountry(Country country) {
        initRequestHelper();

        // A null country only re-creates the request helper. A non-null one also clears the carts
        // and selected coordinates through dataCleanUp.
        if (country != null) {
            // If the name map has no EN entry, the log line ends with "null".
            TakeawayLog.log("Set current country to :" + country.getName().getMap().get(Language.EN.getIso()));
            com.telvinor.android.repositories.cleanup.general.requests.RequestHelper.setCurrentCountryIsoCode(country.getIsoCode());
            updateWidget(country);
            DynamicShortcutsManager.updateDynamicShortcuts(this, Collections.emptyList(), country);
            dataCleanUp();
        }
    }

    private void updateWidget(@NonNull Country country) {
        // These extras reach ReceiverJobService through its JobParameters, so the key names must
        // match on both sides.
        final PersistableBundle data = new PersistableBundle();
        data.putString("action", getPackageName() + ".widget.UPDATE");
        data.putString("countrykey", country.getCountryInternalCode());
        data.putString("countryLogo", country.getLogoUrl());
        data.putString("countryUrl", country.getPlatformName());

        final ComponentName receiverComponent = new ComponentName(this, ReceiverJobService.class);

        // The job id is fixed, and scheduling with the id of a pending job replaces that job.
        // Repeated country changes therefore leave at most one pending widget update. The job
        // waits for any network connection.
        final JobInfo jobInfo = new JobInfo.Builder(17, receiverComponent)
                .setExtras(data)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();

        final JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);

        // Stores the platform name, the same value sent as the "countryUrl" extra.
        Prefs.App.getCountryUrl().save(country.getPlatformName());
    }

    /**
     * @param restaurantlist sets this list as the current one. This must contain the list of restaurants
     *                       associated with the user's current search criteria.
     */
    public void setRestaurantList(RestaurantList restaurantlist) {
        this.restaurantlist = restaurantlist;
    }

    /**
     * @return The currently loaded list of restaurants
     */
    public RestaurantList getRestaurantList() {
        return restaurantlist;
    }

    /**
     * @param id the ID
     * @return The item from the given id pair.
     */
    @Deprecated
    public RestaurantListItem getRestaurantItem(String id) {
        // The restaurant list must have been set to a non-null list first. Returns the first item
        // with a matching id, or null if none matches.
        for (RestaurantListItem item : restaurantlist) {
            if (item.getId().equals(id)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Method invoked whenever a user logs out or should be logged out of the application (e.g.
     * intent deep-linking across different platform flavors)
     */
    public void logout() {

        // Only Facebook users also have the Facebook SDK session logged out. The stored user is
        // removed for everyone.
        if (userRepository.getUser().getSocialType() == UserSocialType.Facebook) {
            LoginManager.getInstance().logOut();
        }

        userRepository.removeUser();
    }

    /**
     * Load the Nominatim results of the current country from the location history repository
     */
    public void loadNominatimResults() {

        // The country must already be loaded, because getValue() is dereferenced directly. Every
        // emission from the repository replaces the contents of nominatimHistory.
        if (nominatimSource != null) {
            nominatimSource.removeObserver(nominatimObserver);
        }
        nominatimSource = locationHistoryRepository.get(configRepository.getCountry().getValue().getIsoCode(), 5);
        nominatimSource.observeForever(nominatimObserver);
    }

    /**
     * @return all the previously entered addresses of the user
     */
    public List<LocationHistoryNominatim> getNominatimHistory() {
        return NominatimHistoryTools.nonNull(nominatimHistory);
    }

    /**
     * @param nominatimLocation adds the specified nominatim location.
     */
    public void addNominatimHistory(LocationHistoryNominatim nominatimLocation) {
        NominatimHistoryTools.writeNominatimHistory(locationHistoryRepository, nominatimLocation);
    }

    /**
     * @return The current place reference result of the geocoding request for geolocation purposes
     */
    public String getCurrentPlaceReference() {
        return currentPlaceReference;
    }

    /**
     * @param currentPlaceReference is the current place reference result of the geocoding request for geolocation purposes
     */
    public void setCurrentPlaceReference(String currentPlaceReference) {
        this.currentPlaceReference = currentPlaceReference;
    }

    /**
     * @return The order whose online payment is under way, handed from the checkout to the payment page
     */
    public Order getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(Order currentOrder) {
        this.currentOrder = currentOrder;
    }

    /**
     * @return The {@link OrderMode} currently cached in the dataset
     */
    public OrderMode getOrderMode() {
        return orderMode;
    }

    /**
     * Retrieves the currently saved {@link OrderMode} from the shared preferences and stores it on the
     * current dataset for future use
     */
    public void readOrderingMode() {
        orderMode = OrderMode.getValue(Prefs.App.getOrderMode().get());
    }

    /**
     * @param orderingMode The order mode to set. Will be saved in the shared preferences and cached in the dataset
     */
    public void setOrderingMode(OrderMode orderingMode) {
        orderMode = orderingMode;
        // The cache is updated before the preference, and the mode is stored by its int type.
        // readOrderingMode maps it back with OrderMode.getValue.
        Prefs.App.getOrderMode().save(orderingMode.getType());
    }

    @Override
    public boolean hasLocationPermission() {
        // Below API 23 permissions are granted at install, so this is true there. From API 23 both
        // coarse and fine location must be granted.
        return (!isMarshmallow() || (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    /** The chosen country, or null while none is chosen (the legal pages, the drawer's mail). */
    public Country getCurrentCountry() {
        return configRepository.getCountry().getValue();
    }

    public Language getCurrentLanguage() {
        return configRepository.getCurrentLanguage();
    }

    // Nothing in this version fills the Vietnam cities and districts: both lists stay null.
    public List<VietnamDeliveryArea> getVietnamCities() {
        return vietnamCities;
    }

    public List<VietnamDeliveryArea> getVietnamDistricts() {
        return vietnamDistricts;
    }

    /**
     * @return true if Explore by Touch is enabled, which means accessibility text for Android
     * should be used, false otherwise.
     */
    public boolean isAccessibilityEnabled() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(
            Context.ACCESSIBILITY_SERVICE);
        // A missing AccessibilityManager counts as disabled. Both accessibility and Explore by
        // Touch must be on.
        return accessibilityManager != null &&
                accessibilityManager.isEnabled() &&
                accessibilityManager.isTouchExplorationEnabled();
    }


    /**
     * @return product remark map keyed by product id
     */
    public Map<String, List<Pair<String, String>>> getProductRemarkMap() {
        return productRemarkMap;
    }

    /**
     * Adds product remarks with

     * @param productId    the id of the product to add the remark to
     * @param remarkIdList the Ids of the remarks to be included
     */
    public void setProductRemarkMap(String productId, List<Pair<String, String>> remarkIdList) {
        productRemarkMap.put(productId, remarkIdList);
    }

    /**
     * Sets a series of TAGS on Crashlytics with the application's specifics.
     *
     * @param currentPage for the crashed page
     */
    public void setCrashlyticsTracking(String currentPage) {
        Crashlytics.setString("currentPage", currentPage);
        Crashlytics.setString("currentLanguage", Prefs.App.getLanguage().get("no language"));
        Crashlytics.setString("xmlVersion", "5.27");

        Country country = configRepository.getCountry().getValue();
        Crashlytics.setString("currentCountry", (country == null) ? "no country code" : country.getIsoCode().toUpperCase());

        // Do not save user location for certain countries
        if (!isCountry("184")
            && !isCountry("45")
        ) {
            String postcode = (getCurrentPostcode() == null) ? "no postcode" : getCurrentPostcode();
            Crashlytics.setString("currentPostcode", postcode);
            Crashlytics.setDouble("currentLat", getSelectedLatitude());
            Crashlytics.setDouble("currentLng", getSelectedLongitude());
        }

        Crashlytics.setInt("currentOrderMethod", getOrderMode().getType());

        User user = userRepository.getUser();

        // Anonymous sessions are identified by the client id, or "no client id" when it is null.
        // Logged-in sessions use the user id.
        if (!user.isLoggedIn()) {
            String client_id = clientIdsRepository.getClientId();
            Crashlytics.setUserIdentifier(client_id == null ? "no client id" : client_id);
            Crashlytics.setBool("logged in", false);
        } else {
            Crashlytics.setUserIdentifier(user.getId());
            Crashlytics.setBool("logged in", true);
            Crashlytics.setString("logged in type", user.getSocialType() == UserSocialType.NotSocial ? "email" : "social");
        }

        // This key is only ever set to true here, never to false.
        if (isAccessibilityEnabled()) {
            Crashlytics.setBool("accessibility enabled", true);
        }
    }

    public void setExtraCrashlyticsTracking(String key, String value) {
        Crashlytics.setString(key, value);
    }

    /**
     * @return The cart for the given key, created if there is none yet
     * @param serviceArea the key of the cart
     */
    public Cart getCart(@NonNull String serviceArea) {
        // Never returns null. A missing key, or a key mapped to null through setCart, gets a new
        // empty Cart that is stored and returned.
        if (cartMap.get(serviceArea) == null) {
            cartMap.put(serviceArea, new Cart());
        }

        return cartMap.get(serviceArea);
    }

    /**
     * @param cart sets the specified cart as the user's current cart
     */
    public void setCart(String serviceArea, Cart cart) {
        cartMap.put(serviceArea, cart);
    }

    /**
     * Clears all carts of the application.
     */
    public void clearCarts() {
        cartMap.clear();
    }


    /**
     * @return All the carts in the java heap
     */
    public Map<String, Cart> getCarts() {
        return cartMap;
    }

    /**
     * Clears the carts and the selected coordinates.
     */
    public void dataCleanUp() {
        // Only carts and coordinates are reset to 0.0. Address strings, delivery areas, product
        // remarks and order mode keep their values.
        cartMap.clear();
        setSelectedLatitude(0.d);
        setSelectedLongitude(0.d);
    }

    /**
     * Initializes the adjust environment
     */
    private void createAdjustConfiguration() {

        // The environment is always "production". The ASSERT log level keeps SDK logging to that
        // level only.
        AdjustConfig config = new AdjustConfig(this, getString(R.string.adjust_id), "production");
        config.setLogLevel(LogLevel.ASSERT);

        // verify data integrity in validation
        try {
            // If any of these five values is not a valid long, setAppSecret is skipped entirely
            // and Adjust starts without an app secret.
            long secretId = Long.parseLong(getString(R.string.adjust_secret_id));
            long info1 = Long.parseLong(getString(R.string.adjust_secret_1));
            long info2 = Long.parseLong(getString(R.string.adjust_secret_2));
            long info3 = Long.parseLong(getString(R.string.adjust_secret_3));
            long info4 = Long.parseLong(getString(R.string.adjust_secret_4));

            config.setAppSecret(secretId, info1, info2, info3, info4);
        } catch (NumberFormatException ex) {
            TakeawayLog.log(ex);
        }

        // Adjust is started before the lifecycle callbacks are registered. No activity exists yet
        // during Application.onCreate, so none are missed.
        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Forwards activity resume and pause to Adjust, and reports each created activity's intent
     * data. savedInstanceState is not checked, so a recreated activity reports its intent again.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                Adjust.appWillOpenUrl(intent.getData(), activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * @return the fix delivery area
     */
    public FixDeliveryArea getFixDeliveryArea() {
        return fixDeliveryArea;
    }

}
