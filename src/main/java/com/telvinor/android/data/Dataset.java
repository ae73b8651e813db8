/*
 * Serves as the Android application object and the single in-memory store for state that screens
 * share: location and address fields, country and delivery-area lists, restaurants, the current
 * order, favorites, user profile, language strings and client IDs. onCreate publishes the instance
 * through the static instance() accessor, so other code can reach this state without passing a
 * Context around. Most fields are plain getters and setters; the rest pairs in-memory maps with
 * persistence in SharedPreferences, a serialized favorites file in private storage, and a hidden
 * client-ID file on external storage. Writes that change user data call requestBackup so the
 * Android backup framework is told the data changed. resetDataset clears the session state and
 * reloads the persisted pieces.
 */
package com.telvinor.android.data;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityManager;

import com.adjust.sdk.Adjust;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.cache.LruBitmapCache;
import com.novoda.imageloader.core.loader.Loader;
import com.novoda.imageloader.core.model.ImageTagFactory;
import com.telvinor.android.EventTrackerManager;
import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.requests.RequestHelper;
import com.telvinor.android.requests.XMLRequestHelper;
import com.telvinor.android.widget.RestaurantWidgetProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Dataset extends Application {

    /**
     * Passed to EventTrackerManager.createAdjustConfiguration in onCreate; being a compile-time
     * constant, changing it needs a rebuild.
     */
    public static final boolean IS_LIVE = true;
    public static final String SAVE_MAIL = "Mail";
    /**
     * File name in app-private storage that holds the Java-serialized favorites map written by
     * writeFavorites and read by readFavorites.
     */
    public static final String FAV_SAVE_FILE = "favoriterestv4.dat";
    public static final String USERDATA = "userdata";
    /**
     * The three ordering modes persisted as ints under the "ordermode" key; readOrderingMode falls
     * back to ORDER_DELIVERY when nothing is stored.
     */
    public static final int ORDER_DELIVERY = 1;
    public static final int ORDER_BOTH = 2;
    public static final int ORDER_PICKUP = 3;
    /**
     * Prefix for per-country client-ID keys in the "userdata" preferences, so country code "1" is
     * stored under "ClientID1"; the bare prefix is the legacy single-ID key that readClientIDs
     * migrates.
     */
    private static final String SAVE_CLIENTID = "ClientID";
    /**
     * Base key for the stored user profile; the suffix constants below are appended, for example
     * "userInfo" + "_token" gives "userInfo_token", and legacy per-country entries insert "_" plus
     * a country code in between.
     */
    private static final String USERINFO = "userInfo";
    private static final String USERINFO_ID = "_id";
    private static final String USERINFO_TOKEN = "_token";
    private static final String USERINFO_FIRSTNAME = "_firstname";
    private static final String USERINFO_LASTNAME = "_lastname";
    private static final String USERINFO_EMAIL = "_email";
    private static final String USERINFO_SOCIALTYPE = "_socialType";
    private static final String USERINFO_SOCIALTOKEN = "_socialToken";
    /**
     * Key in the "notifications" preferences holding the push registration token; the app-version
     * key beside it tells handleGCMRegistration whether the token must be fetched again.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Set in onCreate; before that runs, instance() returns null.
     */
    private static Dataset instance = null;
    private boolean isBasketSpecialCase = false;
    private boolean isTablet;
    private boolean is7InchTablet;
    private String systemVersion = "";
    /**
     * Filled with the package versionName by resetDataset; it stays empty until then, which
     * affects getSystemVersion and the version check in handleGCMRegistration.
     */
    String appversion = "";
    private RequestHelper requestHelper = null;
    private ImageManager imageManager = null;
    private ImageTagFactory imageTagFactory = null;
    private LruBitmapCache bitmapCache = null;
    private Tracker tracker;
    private EmergencyMessage emergencyMessage = null;
    private boolean closingApp = false;
    private boolean notificationsEnabled = false;
    private String regId = null;
    private String servertime = null;
    private String weekday = null;
    private Location currentLocation = null;
    private String geoLocationPostcode = null;
    private double selectedLatitude = 0;
    private double selectedLongitude = 0;
    private String currentFormattedAddress = null;
    private String lastEnteredLocation = null;
    private String currentpostcode = null;
    private String currentstreet = null;
    private String currentcity = null;
    private String currentHouseNumber = null;

    private DeliveryArea currentDeliveryArea = null;
    private ArrayList<DeliveryArea> deliveryAreas = null;

    private Country currentcountry = null;
    private ArrayList<Country> countrylist = null;
    private VietnamDeliveryArea currentVietnamCity = null;
    private ArrayList<VietnamDeliveryArea> cities = null;
    private VietnamDeliveryArea currentDistrict = null;
    private ArrayList<VietnamDeliveryArea> districts = null;
    private ArrayList<String> residences = null;
    private ArrayList<Restaurant> restaurantlist = null;
    /**
     * Favorites keyed by the unique id passed to addToFavorites; replaced wholesale by
     * readFavorites and setFavorites.
     */
    private HashMap<String, Favorite> favorites_list = new HashMap<String, Favorite>();
    private ArrayList<Kitchen> kitchenlist = null;
    private Restaurant currentRestaurant = null;
    private ArrayList<Bank> banks = null;
    private String bankRestaurantId;
    private Order currentOrder = null;
    private ArrayList<Order> orderHistory = null;
    private boolean orderHistoryCached;
    private boolean isReorder = false;
    /**
     * Flat map of contact and address fields keyed by the same strings used as preference keys in
     * readUserData and writeUserData.
     */
    private HashMap<String, String> user_list = new HashMap<String, String>();
    /**
     * Recent address lookups; readUserData appends up to five stored entries and
     * writeNominatimHistory saves them under indexed keys.
     */
    private ArrayList<NominatimResult> nominatimHistory = new ArrayList<NominatimResult>();
    private String email = "";
    private int orderingMode = ORDER_DELIVERY;
    private UserInfo userInfo;
    /**
     * Client IDs keyed by country code; stays null until readClientIDs runs with a country list,
     * and getClientID returns null while it is null.
     */
    private HashMap<String, String> clientIds;
    private Language currentLanguage;
    /**
     * Parsed language asset, nested as page, then section, then string name, which is the lookup
     * path getString(page, section, name) follows.
     */
    private JSONObject languageFile;

    private ArrayList<Language> languages;

    private Typeface openSansBold;
    private Typeface openSansExtraBold;
    private Typeface openSansItalic;
    private Typeface openSansRegular;

    /**
     * Filled lazily from XML resources on the first getter call and then kept for the life of the
     * process.
     */
    private Map<String, Integer> additivesMapping;
    private Map<String, Integer> allergensMapping;

    private String selectedUserAddressId;

    public static Dataset instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first so the Application context is ready before the image loader
        // reads permissions and builds its cache.
        super.onCreate();
        initImageLoader();
        // Published after initImageLoader, so code running inside initImageLoader that calls
        // instance() would still get null.
        instance = this;
        EventTrackerManager.createAdjustConfiguration(IS_LIVE);
        // The Facebook SDK is only initialized on API 15 and above; on older devices Facebook
        // calls such as the logout in logoutUserInfo run without this setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes from secondary dex files
        // can load on devices without native multidex support.
        MultiDex.install(this);
    }

    /**
     * Drops cached lists and the current location, country and delivery area, then reloads the
     * persisted user data and rebuilds the language and residence lists. With clientIds and
     * countrylist set to null, getClientID returns null and readClientIDs does nothing until a new
     * country list is supplied.
     */
    public void resetDataset() {
        clientIds = null;
        countrylist = null;
        kitchenlist = null;
        restaurantlist = null;

        // Reset User Current Location
        currentpostcode = null;
        currentstreet = null;
        currentcity = null;
        currentcountry = null;

        // Check ApplicationVersion
        try {
            // Records the SDK level and the app's versionName, which getSystemVersion and the push
            // registration check both read later.
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            systemVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);
            appversion = info.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Reset User Data
        user_list = new HashMap<String, String>();
        try {
            // readUserData also appends stored address history to nominatimHistory, and the
            // clear() a few lines down then empties that list again.
            readUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        favorites_list = new HashMap<String, Favorite>();
        deliveryAreas = null;

        currentDeliveryArea = null;
        servertime = null;
        weekday = null;
        closingApp = false;
        cities = null;
        districts = null;
        residences = null;
        currentDistrict = null;

        currentVietnamCity = null;
        nominatimHistory.clear();
        // A fresh UserInfo replaces any signed-in user in memory; loadUserInfo has to run to
        // restore a saved session.
        userInfo = new UserInfo();

        // Rebuilding languages also reloads the language JSON, so getString works straight after a
        // reset.
        resetLanguages();
        resetResidences();
    }

    /**
     * Loads favorites, user data and ordering mode in that order; an exception in one step skips
     * the steps after it, since all share a single try.
     */
    public void checkData() {
        try {
            readFavorites();
            readUserData();
            readOrderingMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSystemVersion() {
        // Joins the SDK level and app version with semicolons, and adds a third field when the
        // "preinstall" flag is set; for example SDK 23 with versionName "512" and the flag set
        // gives "23;512;preinstall".
        String versionstring = systemVersion + ";" + appversion;

        SharedPreferences preferences = getSharedPreferences("takeaway", Context.MODE_PRIVATE);
        if (preferences.getBoolean("preinstall", false)) {
            versionstring = versionstring + ";" + "preinstall";
        }

        return versionstring;
    }

    public static boolean isMarshmallow() {
        // True for API 23 and later, where dangerous permissions are granted at runtime; the
        // permission helpers at the end of the class rely on this.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public boolean isCountry(String country) {
        // Compares the current country's code string exactly; with no current country it returns
        // false rather than throwing.
        return getCurrentCountry() != null && getCurrentCountry().getCountryCode().equals(country);
    }


    public boolean isTablet() {
        return this.isTablet;
    }

    /**
     * Returns false for phones. On API 14 and later it uses the resource flag cached by setTablet;
     * on older devices it estimates the screen diagonal in inches from the metrics passed in.
     */
    public boolean is7inchTablet(DisplayMetrics metrics) {
        boolean result = false;

        if (isTablet()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                result = is7InchTablet;
            } else {
                // Pixels divided by dots per inch gives physical inches, so these are inch values
                // despite the names; for example 1024 px at 170 dpi is about 6.02 inches wide.
                float dpWidth = metrics.widthPixels / metrics.xdpi;
                float dpHeight = metrics.heightPixels / metrics.ydpi;
                double size = Math.sqrt(Math.pow(dpWidth, 2) + Math.pow(dpHeight, 2));

                // Continuing the example, a height of 600 px at 170 dpi is about 3.53 inches, the
                // diagonal comes to about 6.98, and that falls inside 6.5 to 7.5, so the device
                // counts as a 7-inch tablet.
                if ((size >= 6.5) && (size <= 7.5)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Has to be called before isTablet or is7inchTablet is relied on; until then both flags keep
     * their default of false.
     */
    public void setTablet() {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.is7InchTablet = getResources().getBoolean(R.bool.is7InchTablet);
    }

    public void initRequestHelper() {
        if ((currentcountry != null)) {
            // Whether or not a country is set, this builds an XMLRequestHelper when there is none
            // yet or the current one is a different type, and otherwise keeps the existing
            // instance.
            if (requestHelper == null || !(requestHelper instanceof XMLRequestHelper)) {
                requestHelper = new XMLRequestHelper(this);
            }
        } else {
            if (requestHelper == null || !(requestHelper instanceof XMLRequestHelper)) {
                requestHelper = new XMLRequestHelper(this);
            }
        }
    }

    public RequestHelper getRequestHelper() {
        // Lazily creates the helper, so callers never see null from here even if no country has
        // been chosen yet.
        if (requestHelper == null) {
            initRequestHelper();
        }
        return requestHelper;
    }

    public EmergencyMessage getEmergencyMessage() {
        return emergencyMessage;
    }

    public void setEmergencyMessage(EmergencyMessage emergencyMessage) {
        this.emergencyMessage = emergencyMessage;
    }

    public void initImageLoader() {
        // Without storage permission imageManager stays null; getImageDownloader tries this again
        // on each call and returns null until permission is granted.
        if (hasStoragePermission()) {
            // The settings take the shared LRU cache from getCacheHandler, so the loader and any
            // other user of that cache work on the same bitmaps.
            LoaderSettings loaderSettings = new LoaderSettings.SettingsBuilder()
                    .withDisconnectOnEveryCall(true).withCacheManager(getCacheHandler()).withAsyncTasks(true)
                    .withoutResizing(false).withDisconnectOnEveryCall(true).build(this);
            imageManager = new ImageManager(this, loaderSettings);
        }
    }

    public LruBitmapCache getCacheHandler() {
        if (bitmapCache == null) {
            // Built only once and reused by every later caller.
            bitmapCache = new LruBitmapCache(this, 30);
        }
        return bitmapCache;
    }

    public Loader getImageDownloader() {
        if (imageManager == null) {
            initImageLoader();
        }
        // Returns null rather than throwing when the loader could not be built, so callers must
        // handle a missing downloader.
        return (imageManager != null) ? imageManager.getLoader() : null;
    }

    public ImageTagFactory getTagFactory() {
        if (imageTagFactory == null) {
            imageTagFactory = ImageTagFactory.newInstance(this, android.R.color.transparent);
        }
        return imageTagFactory;
    }

    @SuppressWarnings("deprecation")
    public Typeface getTypeFace(int type) {
        // Each style loads its font file from assets only once, then returns the cached Typeface.
        // BOLD_ITALIC is mapped to the ExtraBold file, and any other value, including NORMAL, gets
        // Regular.
        if (type == android.graphics.Typeface.BOLD) {
            if (openSansBold == null) {
                openSansBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
            }
            return openSansBold;
        } else if (type == android.graphics.Typeface.BOLD_ITALIC) {
            if (openSansExtraBold == null) {
                openSansExtraBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-ExtraBold.ttf");
            }
            return openSansExtraBold;
        } else if (type == android.graphics.Typeface.ITALIC) {
            if (openSansItalic == null) {
                openSansItalic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Italic.ttf");
            }
            return openSansItalic;
        }
        if (openSansRegular == null) {
            openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        }
        return openSansRegular;
    }

    public ArrayList<Language> getLanguages() {
        return languages;
    }

    private void resetLanguages() {
        // Builds the supported list of display name and code pairs; findLanguage searches only
        // this list, so a code missing here can never become the current language.
        languages = new ArrayList<Language>();

        languages.add(new Language(getString(R.string.german), "de"));
        languages.add(new Language(getString(R.string.english), "en"));
        languages.add(new Language(getString(R.string.french), "fr"));
        languages.add(new Language(getString(R.string.dutch), "nl"));
        languages.add(new Language(getString(R.string.polish), "pl"));
        languages.add(new Language(getString(R.string.vietnamese), "vi"));

        SharedPreferences mySharedPreferences = getSharedPreferences("takeaway", Context.MODE_PRIVATE);
        String savedLanguage = mySharedPreferences.getString("language", "");


        // Selection order is the saved preference first, then the device locale's language code,
        // then English; for a device set to "fr" with nothing saved, French is chosen.
        if (savedLanguage.length() > 0 && findLanguage(savedLanguage) != null) {
            setCurrentLanguage(findLanguage(savedLanguage));
        } else {

            if (findLanguage(Locale.getDefault().getLanguage()) != null) {
                setCurrentLanguage(findLanguage(Locale.getDefault().getLanguage()));
            } else {
                setCurrentLanguage(findLanguage("en"));
            }

        }
    }

    /**
     * Linear search by exact code, returning null when nothing matches; the list is short, so the
     * repeated lookups in resetLanguages cost little.
     */
    private Language findLanguage(String languageCode) {
        for (Language language : languages) {
            if (language.getLanguageCode().equals(languageCode)) {
                return language;
            }
        }

        return null;
    }

    public Language getCurrentLanguage() {

        // Lazily runs resetLanguages when no language has been set yet, so this getter can be
        // called before resetDataset.
        if (currentLanguage == null) {
            resetLanguages();
        }

        return currentLanguage;
    }

    /**
     * Loads "languages/<code>.json" from assets and parses it into languageFile. It returns false
     * if reading or parsing fails, in which case currentLanguage and the saved preference stay
     * unchanged.
     */
    public boolean setCurrentLanguage(Language language) {

        String filePath = "languages/" + language.getLanguageCode() + ".json";
        try {

            InputStream is = getAssets().open(filePath);
            // The buffer is sized from available() and filled with a single read call, so the
            // whole file is expected to come back in one go.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");

            languageFile = JSONObjectInstrumentation.init(json);

        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }


        // Only reached after a successful parse, so currentLanguage and languageFile always
        // describe the same language.
        currentLanguage = language;

        SharedPreferences mySharedPreferences = getSharedPreferences("takeaway", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Saving the code lets resetLanguages pick this language again on the next launch, ahead
        // of the device locale.
        editor.putString("language", currentLanguage.getLanguageCode());
        editor.commit();

        return true;
    }

    /**
     * Walks page, section and string name in the loaded JSON and returns "" when any level is
     * missing or a JSON error occurs. Callers therefore get an empty string rather than null for
     * unknown keys.
     */
    public String getString(String pageName, String sectionName, String stringName) {

        if (currentLanguage == null) {
            resetLanguages();
        }

        if (languageFile != null) {
            try {

                if (languageFile.has(pageName)) {
                    JSONObject page = languageFile.getJSONObject(pageName);

                    if (page.has(sectionName)) {
                        JSONObject section = page.getJSONObject(sectionName);

                        if (section.has(stringName)) {
                            return section.getString(stringName);
                        }
                    }
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no active network, which is checked first; the
        // network must be both available and connected to count as online.
        return cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected();
    }

    public boolean checkPlayServices(Activity activity) {
        // Any result other than SUCCESS, including a service that merely needs an update, is
        // reported as false; no resolution dialog is shown.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Check if the device has a valid Registration ID and handles a new device registration or update if necessary.
     */
    public void handleGCMRegistration() {
        final SharedPreferences prefs = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        // Reads the token saved by registerGCMInBackground; an empty default means no token has
        // been saved yet.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        // Registers again when there is no saved token or when the saved app version string
        // differs from the current versionName. Otherwise the saved token is reused and handed to
        // Adjust without a network call.
        if (registrationId.length() == 0 || !appversion.equals(prefs.getString(PROPERTY_APP_VERSION, ""))) {
            registerGCMInBackground();
        } else {
            setRegId(registrationId);
            setNotificationsEnabled(true);
            Adjust.setPushToken(registrationId);
        }
    }

    private void registerGCMInBackground() {
        // The token request does network I/O, so it runs in doInBackground off the main thread;
        // this method returns before registration finishes.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    InstanceID instanceID = InstanceID.getInstance(Dataset.this);
                    // Requests a token for the sender id held in resources, with the GCM scope; an
                    // IOException skips all the storing below and leaves notifications off.
                    String registrationId = instanceID.getToken(getString(R.string.gcm_sender_id),
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                    setRegId(registrationId);
                    setNotificationsEnabled(true);
                    Adjust.setPushToken(registrationId);

                    final SharedPreferences prefs = getSharedPreferences("notifications", Context.MODE_PRIVATE);
                    // A versionName containing "X" or "E" is stored as 0. Because
                    // handleGCMRegistration compares the stored value with the versionName itself,
                    // such a build never matches and registers again on the next check.
                    final int appVersion = ((!appversion.contains("X") && !appversion.contains("E")) ? Integer
                            .parseInt(appversion) : 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PROPERTY_REG_ID, registrationId);
                    editor.putString(PROPERTY_APP_VERSION, "" + appVersion);
                    editor.commit();

                    log("Device registered");
                } catch (IOException ex) {
                    log("registration error: " + ex.getMessage());
                }

                return null;
            }
        }.execute(null, null, null);
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    /**
     * Synchronized so that two threads calling at once cannot both create a tracker; the first
     * call builds it from the id in resources.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(getString(R.string.google_analytics));
        }

        return tracker;
    }

    public void setClosingApp(boolean closingApp) {
        this.closingApp = closingApp;
    }

    public boolean isClosingApp() {
        return closingApp;
    }

    /**
     * The body is empty, so every message passed here is discarded.
     */
    public static void log(String toLog) {
    }

    public void setServerTime(String servertime) {
        this.servertime = servertime;
    }

    public String getServerTime() {
        return this.servertime;
    }

    // Weekday

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getWeekday() {
        return this.weekday;
    }

    // Current GeoLocation

    public void setCurrentGeoLocation(Location location) {
        this.currentLocation = location;
    }

    public Location getCurrentGeoLocation() {
        return this.currentLocation;
    }

    // Current GeoLocation Postcode

    public String getGeoLocationPostcode() {
        return geoLocationPostcode;
    }

    public void setGeoLocationPostcode(String geoLocationPostcode) {
        this.geoLocationPostcode = geoLocationPostcode;
    }

    public double getSelectedLatitude() {
        return selectedLatitude;
    }

    public void setSelectedLatitude(double selectedLatitude) {
        this.selectedLatitude = selectedLatitude;
    }

    public double getSelectedLongitude() {
        return selectedLongitude;
    }

    public void setSelectedLongitude(double selectedLongitude) {
        this.selectedLongitude = selectedLongitude;
    }

    // Current Formatted Address

    public void setCurrentFormattedAddress(String formattedAddress) {
        this.currentFormattedAddress = formattedAddress;
    }

    public String getCurrentFormattedAddress() {
        return this.currentFormattedAddress;
    }

    // Last Address Input by User

    public String getLastEnteredLocation() {
        return lastEnteredLocation;
    }

    public void setLastEnteredLocation(String lastEnteredLocation) {
        this.lastEnteredLocation = lastEnteredLocation;
    }

    // Current Postcode

    public void setCurrentPostcode(String postcode) {
        this.currentpostcode = postcode;
    }

    public String getCurrentPostcode() {
        return this.currentpostcode;
    }

    // Current Street

    public void setCurrentStreet(String currentstreet) {
        this.currentstreet = currentstreet;
    }

    public String getCurrentStreet() {
        return this.currentstreet;
    }

    // Current City

    public void setCurrentCity(String currentcity) {
        this.currentcity = currentcity;
    }

    public String getCurrentCity() {
        return this.currentcity;
    }

    // HouseNumber

    public String getCurrentHouseNumber() {
        return currentHouseNumber;
    }

    public void setCurrentHouseNumber(String currentHouseNumber) {
        this.currentHouseNumber = currentHouseNumber;
    }

    // Delivery Areas

    public void setDeliveryAreas(ArrayList<DeliveryArea> deliveryAreas) {
        this.deliveryAreas = deliveryAreas;
    }

    public ArrayList<DeliveryArea> getDeliveryAreas() {
        return this.deliveryAreas;
    }

    // Current Delivery Area

    public void setCurrentDeliveryArea(DeliveryArea deliveryArea) {
        this.currentDeliveryArea = deliveryArea;
    }

    public DeliveryArea getCurrentDeliveryArea() {
        return this.currentDeliveryArea;
    }

    // Countrylist

    public void setCountryList(ArrayList<Country> countrylist) {
        // Clearing empties the old list object itself, so any caller still holding that list sees
        // it empty after the swap.
        if (this.countrylist != null) {
            this.countrylist.clear();
            this.countrylist = null;
        }
        this.countrylist = countrylist;
    }

    public ArrayList<Country> getCountryList() {
        return this.countrylist;
    }

    // Current Country

    public void setCurrentCountry(Country currentcountry, TakeawayActivity activity) {
        // The request helper is checked again after the country changes; persisting and the widget
        // update happen only when both the activity and the country are non-null.
        this.currentcountry = currentcountry;
        initRequestHelper();
        if (activity != null && currentcountry != null) {
            final SharedPreferences prefs = activity.getSharedPreferences("takeaway", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            // The country code string is parsed with Float.valueOf, so it has to be numeric here;
            // the widget reads this float under the "countrycode" key.
            editor.putFloat("countrycode", Float.valueOf(currentcountry.getCountryCode()));
            editor.commit();
            updateWidget(activity);
        }
    }

    public Country getPreferredCountry(TakeawayActivity activity) {
        Country country = null;
        // Returns null when there is no activity, no country list, no saved preferred code, or
        // when no country in the current list has that code.
        if (activity != null && this.countrylist != null) {
            SharedPreferences preferences = activity.getSharedPreferences("takeaway", Context.MODE_PRIVATE);
            String preferredCountryCode = preferences.getString("preferredCountryCode", null);
            if (preferredCountryCode != null) {
                boolean gotCountry = false;
                // The gotCountry flag stops the loop at the first country whose code matches.
                for (int i = 0; i < countrylist.size() && !gotCountry; i++) {
                    if (preferredCountryCode.equals(countrylist.get(i).getCountryCode())) {
                        gotCountry = true;
                        country = countrylist.get(i);
                    }
                }
            }
        }

        return country;
    }

    public void setPreferredCountry(Country country, TakeawayActivity activity) {
        if (activity != null && country != null) {
            final SharedPreferences.Editor edit = activity.getSharedPreferences("takeaway", Context.MODE_PRIVATE).edit();
            edit.putString("preferredCountryCode", country.getCountryCode());
            // apply() writes asynchronously, unlike the commit() used elsewhere in this class, so
            // the method returns before the value reaches disk.
            edit.apply();
        }
    }

    public void removePreferredCountry(TakeawayActivity activity) {
        if (activity != null) {
            final SharedPreferences.Editor edit = activity.getSharedPreferences("takeaway", Context.MODE_PRIVATE).edit();
            edit.remove("preferredCountryCode");
            edit.apply();
        }
    }


    /**
     * Runs only on API 11 and later and needs a current country, since all three extras are read
     * from it.
     */
    public void updateWidget(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Intent updateIntent = new Intent();
            // The action is the package name followed by the provider's UPDATE_ACTION suffix,
            // which scopes the broadcast to this app's widget provider.
            updateIntent.setAction(getPackageName() + RestaurantWidgetProvider.UPDATE_ACTION);
            updateIntent.putExtra("countrykey", this.currentcountry.getCountryCode());
            updateIntent.putExtra("countryLogo", this.currentcountry.getLogoUrl());
            updateIntent.putExtra("countryUrl", this.currentcountry.getUrlName());

            final SharedPreferences prefs = activity.getSharedPreferences("takeaway", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            // The country URL is also saved to preferences, so the widget can read it later
            // without this broadcast.
            editor.putString("countryUrl", this.currentcountry.getUrlName());
            editor.commit();

            this.sendBroadcast(updateIntent);
        }
    }

    public Country getCurrentCountry() {
        return this.currentcountry;
    }

    public ArrayList<VietnamDeliveryArea> getVietnamCities() {
        return cities;
    }

    public void setVietnamCities(ArrayList<VietnamDeliveryArea> cities) {
        this.cities = cities;
    }

    public VietnamDeliveryArea getCurrentVietnamCity() {
        return currentVietnamCity;
    }

    public void setCurrentVietnamCity(VietnamDeliveryArea currentVietnamCity) {
        this.currentVietnamCity = currentVietnamCity;
    }

    public ArrayList<VietnamDeliveryArea> getVietnamDistricts() {
        return districts;
    }

    public void setVietnamDistricts(ArrayList<VietnamDeliveryArea> districts) {
        this.districts = districts;
    }

    public VietnamDeliveryArea getCurrentVietnamDistrict() {
        return currentDistrict;
    }

    public void setCurrentVietnamDistrict(VietnamDeliveryArea currentDistrict) {
        this.currentDistrict = currentDistrict;
    }

    // Restaurantlist

    public void setRestaurantList(ArrayList<Restaurant> restlist) {
        // Like setCountryList, this empties the previous list object before dropping it.
        if (restaurantlist != null) {
            restaurantlist.clear();
            restaurantlist = null;
        }
        restaurantlist = restlist;
    }

    public ArrayList<Restaurant> getRestaurantList() {
        return restaurantlist;
    }

    public ArrayList<Kitchen> getKitchenList() {
        return kitchenlist;
    }

    public void setKitchenList(ArrayList<Kitchen> kitchenlist) {
        if (this.kitchenlist != null) {
            this.kitchenlist.clear();
            this.kitchenlist = null;
        }
        this.kitchenlist = kitchenlist;
    }

    // Current Restaurant

    public Restaurant getCurrentRestaurant() {
        return currentRestaurant;
    }

    public void setCurrentRestaurant(Restaurant currentRestaurant) {
        this.currentRestaurant = currentRestaurant;
    }

    // Banks

    public void setBanks(ArrayList<Bank> banks) {
        this.banks = banks;
    }

    public ArrayList<Bank> getBanks() {
        return this.banks;
    }

    public void setBankRestaurantId(String id) {
        this.bankRestaurantId = id;
    }

    public String getBankRestaurantId() {
        return this.bankRestaurantId;
    }

    // Currentorder

    public Order getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(Order currentOrder) {
        this.currentOrder = currentOrder;
    }

    // OrderHistory

    public ArrayList<Order> getOrderHistory() {
        return orderHistory;
    }

    public void setOrderHistory(ArrayList<Order> orderHistory) {
        this.orderHistory = orderHistory;
    }

    // ReOrder

    public boolean getIsReOrder() {
        return isReorder;
    }

    public void setIsReorder(boolean isReorder) {
        this.isReorder = isReorder;
    }

    // Residences

    public ArrayList<String> getResidences() {
        return this.residences;
    }

    /**
     * Fixed residence types for the address form; resetDataset rebuilds this list each time it
     * runs.
     */
    private void resetResidences() {
        residences = new ArrayList<String>();
        residences.add("house");
        residences.add("apartment");
        residences.add("hotel");
        residences.add("office");
        residences.add("compound");
    }

    public UserInfo getUserInfo() {
        // Returns null whenever no country is selected, even if a user object is held;
        // writeClientID treats that null as "not logged in".
        return (currentcountry != null) ? userInfo : null;
    }

    public void setUserInfo(UserInfo user) {
        userInfo = user;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void requestBackup(boolean writeToExternal) {
        // dataChanged only tells the Android backup framework that data changed and a backup
        // should be scheduled; the external file copy is written only when writeToExternal is
        // true.
        final BackupManager bm = new BackupManager(this);
        bm.dataChanged();
        if (writeToExternal) {
            writeToExternal();
        }
    }

    private void writeToExternal() {
        // Needs storage permission and storage mounted read-write, and also a non-null country
        // list, because the loop reads it directly.
        if (hasStoragePermission() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String data = "";
            for (Country country : countrylist) {
                final SharedPreferences mySharedPreferences = getSharedPreferences(USERDATA, Context.MODE_PRIVATE);
                String storedClientID = mySharedPreferences.getString(SAVE_CLIENTID + country.getCountryCode(), "");
                if (storedClientID.length() > 0) {
                    // Builds "code:id;" for each country with a stored client ID, so two countries
                    // give something like "1:abc;2:def;"; countries without an ID are skipped.
                    data = data + country.getCountryCode() + ":" + storedClientID + ";";
                }
            }
            if (data.length() > 0) {
                try {
                    // The name is a dot followed by the hex hash of the app name plus "Backup",
                    // which makes it a hidden file; readFromExternal must build the identical name
                    // to find it.
                    String fileName = "." + Integer.toHexString((getString(R.string.app_name) + "Backup").hashCode()) + ".dat";
                    File file = new File(Environment.getExternalStorageDirectory(), fileName);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // The existing file is overwritten rather than appended to, so it only ever
                    // holds the latest set of IDs.
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                        osw.append(data);
                        osw.flush();
                        osw.close();
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException ex) {
                    log("FileNotFoundException " + ex.getMessage());
                } catch (UnsupportedEncodingException ex) {
                    log("UnsupportedEncodingException " + ex.getMessage());
                } catch (IOException ex) {
                    log("IOException " + ex.getMessage());
                }
            }
        }
    }

    private void readFromExternal() {
        // Storage mounted read-only is accepted without a permission check, because reading needs
        // no write access.
        if ((hasStoragePermission() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            try {
                String fileName = "." + Integer.toHexString((getString(R.string.app_name) + "Backup").hashCode()) + ".dat";
                File file = new File(Environment.getExternalStorageDirectory(), fileName);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                    BufferedReader br = new BufferedReader(isr);
                    // Only the first line is read, which matches the single line that
                    // writeToExternal writes.
                    String data = br.readLine();
                    br.close();
                    if (data != null && data.length() > 0) {
                        // Each "code:id" pair is split on ":"; pairs with an empty code or ID are
                        // skipped, and the rest go both into preferences and into the in-memory
                        // map.
                        String clientIdDatas[] = data.split(";");
                        final SharedPreferences mySharedPreferences = getSharedPreferences(USERDATA, Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = mySharedPreferences.edit();
                        for (String clientIdData : clientIdDatas) {
                            String countryCode = clientIdData.split(":")[0];
                            String clientId = clientIdData.split(":")[1];
                            if (countryCode != null && countryCode.length() > 0 && clientId != null && clientId.length() > 0) {
                                editor.putString(SAVE_CLIENTID + countryCode, clientId);
                                // clientIds must already exist at this point; readClientIDs, the
                                // only caller shown, creates it before calling this method.
                                clientIds.put(countryCode, clientId);
                            }
                        }
                        editor.commit();
                    }
                }
            } catch (FileNotFoundException ex) {
                log("FileNotFoundException " + ex.getMessage());
            } catch (UnsupportedEncodingException ex) {
                log("UnsupportedEncodingException " + ex.getMessage());
            } catch (IOException ex) {
                log("IOException " + ex.getMessage());
            }
        }
    }

    public String getClientID() {
        // Looks up the ID for the current country, so once the map exists a current country has to
        // be set before calling this.
        return (clientIds == null) ? null : clientIds.get(currentcountry.getCountryCode());
    }

    /**
     * Does nothing without a country list. Sources are tried in order: per-country preferences,
     * then the external backup file if nothing was found, then the legacy single key, which is
     * moved to the default country code. It finishes by scheduling a backup and rewriting the
     * external file.
     */
    public void readClientIDs() {
        if (countrylist != null) {
            final SharedPreferences mySharedPreferences = getSharedPreferences(USERDATA, Context.MODE_PRIVATE);

            if (clientIds == null) {
                clientIds = new HashMap<String, String>();
            }

            // reading clientIDs
            for (Country country : countrylist) {
                String storedClientID = mySharedPreferences.getString(SAVE_CLIENTID + country.getCountryCode(), "");
                if (storedClientID.length() > 0) {
                    clientIds.put(country.getCountryCode(), storedClientID);
                }
            }
            // The external file is read only when preferences held no client ID for any listed
            // country, as happens after a reinstall that wiped app data.
            if (clientIds.isEmpty()) {
                readFromExternal();
            }
            // retrieving and storing clientID from old version
            if (getClientID() == null || getClientID().length() == 0) {
                // The legacy key is removed before the value is placed in the map, so this
                // migration runs at most once; the migrated ID is kept only in memory and reaches
                // the external file through the backup call below.
                String oldClientID = mySharedPreferences.getString(SAVE_CLIENTID, "");
                if (oldClientID != null && oldClientID.length() > 0) {
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.remove(SAVE_CLIENTID);
                    editor.commit();
                    String countryCode = getString(R.string.defaultCountryCode);
                    if (clientIds == null) {
                        clientIds = new HashMap<String, String>();
                    }
                    clientIds.put(countryCode, oldClientID);
                }
            }
            // This rewrites the external file from preferences, so an ID kept only in memory by
            // the legacy migration is not included.
            requestBackup(true);
        }
    }

    public void writeClientID(String clientID) {
        // Stores an ID only when none exists for the current country and the user is not logged
        // in; an existing ID is never overwritten here.
        if (clientID != null && getClientID() == null && getCurrentCountry() != null && (getUserInfo() == null || !getUserInfo().isLoggedIn())) {
            final SharedPreferences mySharedPreferences = getSharedPreferences(USERDATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString(SAVE_CLIENTID + currentcountry.getCountryCode(), clientID);
            editor.commit();
            // Relies on readClientIDs having created the map; the ID is written to preferences and
            // memory and then backed up, including the external copy.
            clientIds.put(currentcountry.getCountryCode(), clientID);
            requestBackup(true);
        }
    }

    // UserInfo

    public void loadUserInfo() {
        // Uses the unsuffixed keys when they exist. Only when they are missing does it fall back
        // to mergeUserAccounts, which reads per-country legacy entries.
        final SharedPreferences mySharedPreferences = getSharedPreferences(USERDATA, Context.MODE_PRIVATE);
        // Read old userinfo
        if (mySharedPreferences.contains(USERINFO)) {
            UserInfo user = new UserInfo();
            user.setUserName(mySharedPreferences.getString(USERINFO, ""));
            // The presence of a saved token is what marks the session as logged in; with only a
            // user name saved, the user is loaded as logged out.
            if (mySharedPreferences.contains(USERINFO + USERINFO_TOKEN)) {
                user.setId(mySharedPreferences.getString(USERINFO + USERINFO_ID, ""));
                user.setToken(mySharedPreferences.getString(USERINFO + USERINFO_TOKEN, ""));
                user.setFirstName(mySharedPreferences.getString(USERINFO + USERINFO_FIRSTNAME, ""));
                user.setLastName(mySharedPreferences.getString(USERINFO + USERINFO_LASTNAME, ""));
                user.setEmail(mySharedPreferences.getString(USERINFO + USERINFO_EMAIL, ""));
                user.setSocialType(mySharedPreferences.getInt(USERINFO + USERINFO_SOCIALTYPE, 0));
                user.setSocialToken(mySharedPreferences.getString(USERINFO + USERINFO_SOCIALTOKEN, ""));
                user.setLoggedIn(true);
            } else {
                user.setLoggedIn(false);
            }
            userInfo = user;
        } else {
            mergeUserAccounts();
        }
    }

    /**
     * Scans every country's legacy keys. The first country with a token becomes the single
     * userInfo and is written under the unsuffixed keys, and all per-country entries, including
     * later ones, are deleted. It needs a non-null country list.
     */
    private void mergeUserAccounts() {
        final SharedPreferences mySharedPreferences = getSharedPreferences(USERDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        boolean merged = false;
        // read all userinfo
        for (Country country : countrylist) {
            // Legacy keys use the form "userInfo_<code>" plus a suffix, for example
            // "userInfo_1_token" for country code "1".
            String countryCodeSuffix = "_" + country.getCountryCode();
            if (mySharedPreferences.contains(USERINFO + countryCodeSuffix)) {
                // The merged flag means only the first country with a token wins; later logged-in
                // accounts are dropped, not combined.
                if (!merged && mySharedPreferences.contains(USERINFO + countryCodeSuffix + USERINFO_TOKEN)) {
                    UserInfo user = new UserInfo();
                    user.setUserName(mySharedPreferences.getString(USERINFO + countryCodeSuffix, ""));
                    user.setId(mySharedPreferences.getString(USERINFO + countryCodeSuffix + USERINFO_ID, ""));
                    user.setToken(mySharedPreferences.getString(USERINFO + countryCodeSuffix + USERINFO_TOKEN, ""));
                    user.setFirstName(mySharedPreferences.getString(USERINFO + countryCodeSuffix + USERINFO_FIRSTNAME, ""));
                    user.setLastName(mySharedPreferences.getString(USERINFO + countryCodeSuffix + USERINFO_LASTNAME, ""));
                    user.setEmail(mySharedPreferences.getString(USERINFO + countryCodeSuffix + USERINFO_EMAIL, ""));
                    user.setSocialType(mySharedPreferences.getInt(USERINFO + countryCodeSuffix + USERINFO_SOCIALTYPE, 0));
                    user.setSocialToken(mySharedPreferences.getString(USERINFO + countryCodeSuffix + USERINFO_SOCIALTOKEN, ""));
                    user.setLoggedIn(true);
                    userInfo = user;
                    // writeUserInfo opens its own editor and commits at once, so the unsuffixed
                    // keys are stored before the removals below are committed.
                    writeUserInfo();
                    merged = true;
                }
                editor.remove(USERINFO + countryCodeSuffix);
                editor.remove(USERINFO + countryCodeSuffix + USERINFO_ID);
                editor.remove(USERINFO + countryCodeSuffix + USERINFO_TOKEN);
                editor.remove(USERINFO + countryCodeSuffix + USERINFO_FIRSTNAME);
                editor.remove(USERINFO + countryCodeSuffix + USERINFO_LASTNAME);
                editor.remove(USERINFO + countryCodeSuffix + USERINFO_EMAIL);
                editor.remove(USERINFO + countryCodeSuffix + USERINFO_SOCIALTYPE);
                editor.remove(USERINFO + countryCodeSuffix + USERINFO_SOCIALTOKEN);
            }
        }
        editor.commit();
        requestBackup(false);
    }

    public void writeUserInfo() {
        if (userInfo != null) {
            final SharedPreferences mySharedPreferences = getSharedPreferences(USERDATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            // An empty user name leaves any stored name alone rather than clearing it.
            if (userInfo.getUserName() != null && userInfo.getUserName().length() > 0) {
                editor.putString(USERINFO, userInfo.getUserName());
            }
            // Session fields are saved only for a logged-in user with a non-empty token; otherwise
            // they are removed, so loadUserInfo will restore the user as logged out.
            if (userInfo.isLoggedIn() && userInfo.getToken() != null && userInfo.getToken().length() > 0) {
                editor.putString(USERINFO + USERINFO_ID, userInfo.getId());
                editor.putString(USERINFO + USERINFO_TOKEN, userInfo.getToken());
                editor.putString(USERINFO + USERINFO_FIRSTNAME, userInfo.getFirstName());
                editor.putString(USERINFO + USERINFO_LASTNAME, userInfo.getLastName());
                editor.putString(USERINFO + USERINFO_EMAIL, userInfo.getEmail());
                editor.putInt(USERINFO + USERINFO_SOCIALTYPE, userInfo.getSocialType());
                editor.putString(USERINFO + USERINFO_SOCIALTOKEN, userInfo.getSocialToken());
            } else {
                editor.remove(USERINFO + USERINFO_ID);
                editor.remove(USERINFO + USERINFO_TOKEN);
                editor.remove(USERINFO + USERINFO_FIRSTNAME);
                editor.remove(USERINFO + USERINFO_LASTNAME);
                editor.remove(USERINFO + USERINFO_EMAIL);
                editor.remove(USERINFO + USERINFO_SOCIALTYPE);
                editor.remove(USERINFO + USERINFO_SOCIALTOKEN);
            }
            editor.commit();
            requestBackup(false);
        }
    }

    public void logoutUserInfo() {
        if (userInfo != null) {
            // Social type 1 is the only type that triggers the SDK logout here; other types only
            // get the in-memory changes below.
            if (userInfo.getSocialType() == 1) {
                LoginManager.getInstance().logOut(); // try to logout facebook session
            }
            // Changes stay in memory; calling writeUserInfo afterwards is what removes the stored
            // token and session fields.
            userInfo.setLoggedIn(false);
            userInfo.setToken(null);
        }
    }

    // Userdata

    public void setUserData(HashMap<String, String> userdata) {
        // Empties the previous map object before swapping in the new one, so anyone still holding
        // the old map sees it empty.
        if (user_list != null) {
            user_list.clear();
            user_list = null;
        }
        user_list = userdata;
    }

    public HashMap<String, String> getUserData() {
        return this.user_list;
    }

    public void readUserData() {
        // Builds a new map in which every known field is present, holding "" when nothing is
        // stored, and also reloads the e-mail address into its own field.
        user_list = new HashMap<String, String>();
        final SharedPreferences mySharedPreferences = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        user_list.put("Name", mySharedPreferences.getString("Name", ""));
        user_list.put("Companyname", mySharedPreferences.getString("Companyname", ""));
        user_list.put("Phonenumber", mySharedPreferences.getString("Phonenumber", ""));

        email = mySharedPreferences.getString(SAVE_MAIL, "");

        user_list.put("FullAddress", mySharedPreferences.getString("FullAddress", ""));
        user_list.put("Postcode", mySharedPreferences.getString("Postcode", ""));
        user_list.put("City", mySharedPreferences.getString("City", ""));
        user_list.put("Flatnumber", mySharedPreferences.getString("Flatnumber", ""));
        user_list.put("Housename", mySharedPreferences.getString("Housename", ""));
        user_list.put("Entrance", mySharedPreferences.getString("Entrance", ""));
        user_list.put("Stock", mySharedPreferences.getString("Stock", ""));
        user_list.put("Door", mySharedPreferences.getString("Door", ""));
        user_list.put("Intercom", mySharedPreferences.getString("Intercom", ""));
        user_list.put("Accesscode", mySharedPreferences.getString("Accesscode", ""));
        user_list.put("Floor", mySharedPreferences.getString("Floor", ""));
        user_list.put("Remarks", mySharedPreferences.getString("Remarks", ""));

        // Vietnam
        user_list.put("VietnamCity", mySharedPreferences.getString("VietnamCity", ""));
        user_list.put("VietnamDistrict", mySharedPreferences.getString("VietnamDistrict", ""));
        user_list.put("Ward", mySharedPreferences.getString("Ward", ""));

        user_list.put("Residence", mySharedPreferences.getString("Residence", ""));
        user_list.put("ApartmentName", mySharedPreferences.getString("ApartmentName", ""));
        user_list.put("RoomNumber", mySharedPreferences.getString("RoomNumber", ""));

        user_list.put("BuildingName", mySharedPreferences.getString("BuildingName", ""));
        user_list.put("HotelName", mySharedPreferences.getString("HotelName", ""));

        user_list.put("CompoundName", mySharedPreferences.getString("CompoundName", ""));
        user_list.put("CompoundAdress", mySharedPreferences.getString("CompoundAdress", ""));

        // Reads five history slots. Entries are appended to the existing history, which this
        // method does not clear, and slots with an empty country are treated as unused.
        for (int i = 0; i < 5; i++) {
            NominatimResult nom = new NominatimResult();
            nom.setCountry(mySharedPreferences.getString("Nom_country_" + i, ""));
            nom.setPostalcode(mySharedPreferences.getString("Nom_postcode_" + i, ""));
            nom.setFormattedAddress(mySharedPreferences.getString("Nom_address_" + i, ""));
            nom.setLatitude(mySharedPreferences.getFloat("Nom_lat_" + i, 0));
            nom.setLongitude(mySharedPreferences.getFloat("Nom_lng_" + i, 0));
            // The type is not stored, so every restored entry is marked "postalcode" whatever type
            // it had when saved.
            nom.setType("postalcode");

            if (nom.getCountry() != null && nom.getCountry().length() > 0) {
                nominatimHistory.add(nom);
            }
        }

    }

    public void writeUserData() {
        final SharedPreferences mySharedPreferences = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // A key missing from user_list yields null, and putString with a null value removes that
        // preference, so absent fields are deleted rather than saved as empty strings.
        editor.putString("Name", user_list.get("Name"));
        editor.putString("Companyname", user_list.get("Companyname"));
        editor.putString("Phonenumber", user_list.get("Phonenumber"));
        editor.putString(SAVE_MAIL, this.email);
        editor.putString("FullAddress", user_list.get("FullAddress"));
        editor.putString("Postcode", user_list.get("Postcode"));
        editor.putString("City", user_list.get("City"));
        editor.putString("Flatnumber", user_list.get("Flatnumber"));
        editor.putString("Housename", user_list.get("Housename"));
        editor.putString("Entrance", user_list.get("Entrance"));
        editor.putString("Stock", user_list.get("Stock"));
        editor.putString("Door", user_list.get("Door"));
        editor.putString("Intercom", user_list.get("Intercom"));
        editor.putString("Accesscode", user_list.get("Accesscode"));
        editor.putString("Floor", user_list.get("Floor"));
        editor.putString("Remarks", user_list.get("Remarks"));

        // Vietnam
        editor.putString("VietnamCity", user_list.get("VietnamCity"));
        editor.putString("VietnamDistrict", user_list.get("VietnamDistrict"));
        editor.putString("Ward", user_list.get("Ward"));

        editor.putString("Residence", user_list.get("Residence"));
        editor.putString("ApartmentName", user_list.get("ApartmentName"));
        editor.putString("RoomNumber", user_list.get("RoomNumber"));

        editor.putString("BuildingName", user_list.get("BuildingName"));
        editor.putString("HotelName", user_list.get("HotelName"));

        editor.putString("CompoundName", user_list.get("CompoundName"));
        editor.putString("CompoundAdress", user_list.get("CompoundAdress"));
        editor.commit();
        requestBackup(false);
    }

    public ArrayList<NominatimResult> getNominatimHistory() {
        return nominatimHistory;
    }

    public void writeNominatimHistory() {
        final SharedPreferences mySharedPreferences = getSharedPreferences("userdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        // Writes one set of indexed keys per entry; readUserData reads only indices 0 to 4, so
        // entries past the fifth are saved but not restored.
        for (int i = 0; i < nominatimHistory.size(); i++) {
            NominatimResult nom = nominatimHistory.get(i);
            editor.putString("Nom_country_" + i, nom.getCountry());
            editor.putString("Nom_postcode_" + i, nom.getPostalcode());
            editor.putString("Nom_address_" + i, nom.getFormattedAddress());
            // Coordinates are narrowed to float for storage, so restored values keep only about
            // seven significant digits.
            editor.putFloat("Nom_lat_" + i, (float) nom.getLatitude());
            editor.putFloat("Nom_lng_" + i, (float) nom.getLongitude());
        }
        editor.commit();
        requestBackup(false);
    }

    // Favorites

    public void setFavorites(HashMap<String, Favorite> favoriteslist) {
        // Empties the previous map object before replacing it, so a caller still holding the old
        // map sees it empty.
        if (favorites_list != null) {
            favorites_list.clear();
            favorites_list = null;
        }
        favorites_list = favoriteslist;
    }

    public HashMap<String, Favorite> getFavorites() {
        return this.favorites_list;
    }

    public void addToFavorites(String unique_id, Favorite favorite) {
        // Adding with an existing id replaces that favorite; these changes stay in memory until
        // writeFavorites is called.
        favorites_list.put(unique_id, favorite);
    }

    public void removeFromFavorites(String unique_id) {
        favorites_list.remove(unique_id);
    }

    // Order mode

    public int getOrderingMode() {
        return this.orderingMode;
    }

    public void readOrderingMode() {
        final SharedPreferences mySharedPreferences = getSharedPreferences("takeaway", Context.MODE_PRIVATE);
        // Falls back to ORDER_DELIVERY when no mode has been saved yet.
        int storedOrderMode = mySharedPreferences.getInt("ordermode", ORDER_DELIVERY);
        this.orderingMode = storedOrderMode;
    }

    /**
     * Updates memory and commits to preferences at once, so readOrderingMode returns the same mode
     * after a restart.
     */
    public void setOrderingMode(int mode) {
        this.orderingMode = mode;
        final SharedPreferences mySharedPreferences = getSharedPreferences("takeaway", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("ordermode", mode);
        editor.commit();
    }

    // Read/Write Favorites

    public void readFavorites() {
        try {
            // The map is reset first, so a missing file, an I/O error or an incompatible class
            // leaves an empty favorites map rather than stale data.
            favorites_list = new HashMap<String, Favorite>();
            FileInputStream fis = openFileInput(FAV_SAVE_FILE);
            try {
                InputStream buffer = new BufferedInputStream(fis);
                ObjectInput input = new ObjectInputStream(buffer);

                // readObject returns whatever was serialized; a class or cast failure is caught
                // and the empty map set above stays in place.
                try {

                    //noinspection unchecked
                    favorites_list = (HashMap<String, Favorite>) input.readObject();

                } catch (ClassNotFoundException | ClassCastException e) {

                }
            } finally {
                // Closing the underlying file stream releases the file; the wrapping streams are
                // not closed separately.
                fis.close();
            }
        } catch (IOException e) {

        }
    }

    public void writeFavorites() {
        try {
            FileOutputStream fos = openFileOutput(FAV_SAVE_FILE, Context.MODE_PRIVATE);
            OutputStream buffer = new BufferedOutputStream(fos);
            // The whole map is written with Java serialization, so Favorite and everything it
            // references must be Serializable, and changing those classes can stop older files
            // from loading.
            ObjectOutput output = new ObjectOutputStream(buffer);
            try {
                output.writeObject(favorites_list);
            } finally {
                output.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the great-circle distance in kilometres from the selected point to the given point
     * using the haversine formula. For example, from 52.37, 4.90 to 52.09, 5.12 the result is
     * about 34.6 km.
     */
    public double calculateDistance(double lat2, double lng2) {
        Double lat1 = this.getSelectedLatitude();
        Double lng1 = this.getSelectedLongitude();

        // -1 is returned when the selected latitude or longitude is exactly 0, which here stands
        // for "no point selected".
        double distance = -1;

        if (lat1 != 0 && lng1 != 0) {

            double nRadius = 6371;// earth's mean radius in km
            double nDLat = Math.toRadians(lat2 - lat1);
            double nDLon = Math.toRadians(lng2 - lng1);
            lat1 = Math.toRadians(lat1);
            lat2 = Math.toRadians(lat2);

            // nA is the haversine of the central angle; the latitudes have already been turned
            // into radians above for the cosine terms.
            double nA = Math.pow(Math.sin(nDLat / 2), 2)
                    + Math.cos(lat1)
                    * Math.cos(lat2)
                    * Math.pow(Math.sin(nDLon / 2), 2);

            // atan2 of the root and its complement gives the central angle in radians; multiplying
            // by the radius turns it into kilometres.
            double nC = 2 * Math.atan2(Math.sqrt(nA), Math.sqrt(1 - nA));
            distance = nRadius * nC;
        }

        return distance;
    }

    public boolean hasLocationPermission() {
        // Before API 23 permissions are granted at install, so this returns true; from API 23 on,
        // both coarse and fine location must be granted.
        return !isMarshmallow() || (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public boolean hasStoragePermission() {
        // Checks only the write permission, which also covers the reads in readFromExternal;
        // initImageLoader and the external backup both depend on it.
        return !isMarshmallow() || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public boolean isAccessibilityEnabled() {
        // Reports whether any accessibility service is on, not which one.
        return ((AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
    }

    public String getSelectedUserAddressId() {
        return selectedUserAddressId;
    }

    public void setSelectedUserAddressId(String selectedUserAddressId) {
        this.selectedUserAddressId = selectedUserAddressId;
    }

    public boolean isBasketSpecialCase() {
        return isBasketSpecialCase;
    }

    public void setBasketSpecialCase(boolean basketSpecialCase) {
        isBasketSpecialCase = basketSpecialCase;
    }

    public Map<String, Integer> getAdditivesMapping() {
        if (additivesMapping == null) {
            // Loaded from the XML resource on first use and cached, so later changes to the
            // resource are only picked up after a restart.
            additivesMapping = Tools.getHashMapResource(getApplicationContext(), R.xml.additives_mapping);
        }
        return additivesMapping;
    }

    public Map<String, Integer> getAllergensMapping() {
        if (allergensMapping == null) {
            // Same lazy pattern as the additives mapping, built from its own XML resource.
            allergensMapping = Tools.getHashMapResource(getApplicationContext(), R.xml.allergens_mapping);
        }
        return allergensMapping;
    }
}
