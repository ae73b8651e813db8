/*
 * Finds the device's current position for the takeaway screen and hands it to the activity through
 * updateWithLocation, or falls back to manual location entry when none can be had. getGeoLocation
 * is the entry point: it reuses a fresh, precise cached fix, or it picks the Play services fused
 * client or the platform LocationManager according to useLocationApi. Each path first tries a
 * recent last-known fix and then requests live updates, with a timer that ends the attempt when it
 * runs out. The running and isUpdatingLocation flags are shared by all callbacks, timers and
 * dialogs so that one request runs at a time and a location is delivered at most once. Permission
 * requests go through the activity and come back through permissionGrantedCallback with codes 101,
 * 102 or 103.
 */
package com.telvinor.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.data.Dataset;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Maximum age in milliseconds for a stored or last-known fix to be reused; a fix taken 45 s
     * ago passes, one taken 70 s ago does not.
     */
    public static int LOC_AGE_LIMIT = 60 * 1000;
    /**
     * Timeout for the fused (Play services) path, measured from the moment the client starts
     * connecting.
     */
    public static int LOC_TIMEOUT_LIMIT = 20 * 1000;
    /**
     * Accuracy radius in metres a cached fix in getGeoLocation must not exceed to be reused
     * without a new request.
     */
    public final static int FINE_DISTANCE = 200; //m
    /**
     * Accuracy radius in metres below which a fresh fix from either listener or a last-known fix
     * is accepted; a 500 m fix passes here although it would fail FINE_DISTANCE.
     */
    private static final int COARSE_DISTANCE = 2000;

    private static final long MIN_TIME_BW_UPDATES = (long) 100;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; //in metres
    /**
     * Timeout in milliseconds for the LocationManager path, started after updates have been
     * requested.
     */
    private static final int TIMEOUT = 25 * 1000;
    /**
     * True from getGeoLocation's start until a stop, failure or timeout; while set, further
     * getGeoLocation calls do nothing. A successful delivery leaves it set until
     * stopLocationRequest runs.
     */
    private boolean running = false;
    private boolean performInBackground = false;
    /**
     * isUpdatingLocation becomes true when a location is handed to the activity and is cleared
     * only by stopLocationRequest, so late fixes and timeout fallbacks skip their work.
     */
    private boolean updateRestaurantList = false, isUpdatingLocation = false;
    private TakeawayActivity activity;
    private Dataset dataset;
    private GoogleApiClient mGoogleApiClient;
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    private com.google.android.gms.location.LocationListener locationListenerGMS = null;
    /**
     * java.util.Timer cannot be rescheduled once cancelled, so a new instance is created before
     * each schedule call.
     */
    private Timer timeoutTimer = new Timer();
    /**
     * Chooses the fused Play services path over LocationManager; decided once, when the helper is
     * built.
     */
    private boolean useLocationApi = false;

    public LocationHelper(TakeawayActivity activity) {
        this.activity = activity;
        dataset = activity.getDataset();
        if (activity.getDataset().checkPlayServices(activity)) {
            useLocationApi = true;
        }
    }

    /**
     * Builds both listeners together; callers create them only when the listener they need is
     * still null, so each listener is reused across requests.
     */
    private void createLocationListeners() {
        //android location manager
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // getAccuracy is a radius in metres; fixes at or above COARSE_DISTANCE are ignored
                // and updates keep coming until the timeout.
                if (location.getAccuracy() < COARSE_DISTANCE) {
                    if (locationManager != null && locationListener != null) {
                        // Removing updates is done only with location permission; otherwise code
                        // 103 is requested and permissionGrantedCallback removes them once it is
                        // granted.
                        if (activity == null || activity.hasLocationPermission()) {
                            removeUpdatesCallback();
                        } else {
                            activity.requestPermissions(103);
                        }
                    }

                    // Only the first accepted fix is delivered; the timer is cancelled so its
                    // fallback cannot run afterwards.
                    if (!isUpdatingLocation && activity != null) {
                        isUpdatingLocation = true;
                        if (!performInBackground) {
                            activity.dismissProgressDialog();
                        }
                        dataset.setCurrentGeoLocation(location);
                        activity.updateWithLocation(location.getLatitude(), location.getLongitude(), updateRestaurantList, "");
                        timeoutTimer.cancel();
                    }
                }
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }


            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
                switch (status) {
                    case LocationProvider.AVAILABLE:
                        break;
                    case LocationProvider.OUT_OF_SERVICE:
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                }
            }
        };

        //google play services
        locationListenerGMS = new com.google.android.gms.location.LocationListener() {
            // Same acceptance rule as the platform listener, but updates are stopped by
            // disconnecting the fused client instead of removing them.
            public void onLocationChanged(Location location) {
                if (location.getAccuracy() < COARSE_DISTANCE) {
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && locationListenerGMS != null) {
                        mGoogleApiClient.disconnect();
                    }
                    if (!isUpdatingLocation && activity != null) {
                        isUpdatingLocation = true;
                        if (!performInBackground) {
                            activity.dismissProgressDialog();
                        }
                        dataset.setCurrentGeoLocation(location);
                        activity.updateWithLocation(location.getLatitude(), location.getLongitude(), updateRestaurantList, "");
                        timeoutTimer.cancel();
                    }
                }
            }
        };
    }

    /**
     * Fallback when no position is available: warns the user, zeroes the selected coordinates and
     * moves the header toward manual entry, with a different header layout when the current
     * country is "239".
     */
    private void NoLocationFoundAction() {
        Toast.makeText(activity, activity.getString(R.string.takeaway_page, R.string.location_section, R.string.location_problem), Toast.LENGTH_LONG).show();
        dataset.setSelectedLatitude(0);
        dataset.setSelectedLongitude(0);
        activity.dismissKeyboard();
        activity.checkCurrentCountry();
        if (!dataset.isCountry("239")) {
            activity.getHeader().focusLocationText();
        } else {
            activity.getHeader().setLayoutMode(2, true);
        }
    }

    /**
     * Starts the LocationManager path directly when permission is held; otherwise request code 101
     * resumes it through permissionGrantedCallback.
     */
    private void useLocationListeners() {
        if (activity == null || activity.hasLocationPermission()) {
            useLocationListenersCallback();
        } else {
            activity.requestPermissions(101);
        }
    }

    /**
     * Expects locationManager to be set; every caller checks it or reaches this after the
     * LocationManager path has assigned it.
     */
    private void removeUpdatesCallback() {
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Builds and connects the fused client, then arms a LOC_TIMEOUT_LIMIT timer. The connection
     * callback first tries the last fused location and only asks for live updates when that fix is
     * missing, too coarse or too old.
     */
    private void onConnectedCallback() {
        final GoogleApiClient.ConnectionCallbacks connectionCallback;
        connectionCallback = new GoogleApiClient.ConnectionCallbacks() {

            @Override
            public void onConnected(Bundle bundle) {
                if (activity == null) return;
                Location loc = LocationServices.FusedLocationApi
                        .getLastLocation(mGoogleApiClient);
                Date date = new Date();

                // A last fix is rejected when null, at least 2000 m inaccurate, or at least 60 s
                // old; only then are live updates needed.
                if (loc == null || loc.getAccuracy() >= COARSE_DISTANCE || date.getTime() - loc.getTime() >= LOC_AGE_LIMIT) {
                    locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                    // With neither GPS nor network provider enabled no update could arrive, so the
                    // attempt ends now instead of waiting for the timeout.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        timeoutTimer.cancel();
                        running = false;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // The UI fallback runs only while the activity is still alive and
                                // both its header and content fragments are attached, since it
                                // touches both.
                                if (activity != null && !activity.isFinishing() && activity.getHeader().isAdded() && activity.getContent().isAdded()) {
                                    if (updateRestaurantList) {
                                        if (!performInBackground) {
                                            activity.dismissProgressDialog();
                                        }
                                        NoLocationFoundAction();
                                    } else {
                                        activity.getHeader().removeGPSNominatim();
                                    }
                                }
                            }
                        });
                        return;
                    }
                    if (locationListenerGMS == null) {
                        createLocationListeners();
                    }
                    // Interval 0 with high accuracy asks for fixes as fast as the fused provider
                    // can give them; the listener stops them after the first acceptable one.
                    LocationRequest locRequest = LocationRequest.create();
                    locRequest.setFastestInterval(0);
                    locRequest.setInterval(0).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    if (mGoogleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi
                                .requestLocationUpdates(mGoogleApiClient,
                                        locRequest, locationListenerGMS);
                    }
                } else {
                    // The last known fix is good enough, so it is used without starting updates
                    // and the client is disconnected right away.
                    if (updateRestaurantList) {
                        dataset.removePreferredCountry(activity);
                    }
                    mGoogleApiClient.disconnect();
                    if (!isUpdatingLocation) {
                        if (!performInBackground) {
                            activity.dismissProgressDialog();
                        }
                        isUpdatingLocation = true;
                        dataset.setCurrentGeoLocation(loc);
                        activity.updateWithLocation(loc.getLatitude(), loc.getLongitude(), updateRestaurantList, "");
                        timeoutTimer.cancel();
                    } else {
                        running = false;
                        timeoutTimer.cancel();
                    }
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                // Reconnecting after a suspension makes onConnected run again, which repeats the
                // last-location check.
                mGoogleApiClient.connect();
            }
        };

        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(connectionCallback)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        if (!mGoogleApiClient.isConnecting() || !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        // Replaces any timer cancelled by an earlier request, since a cancelled Timer rejects new
        // tasks.
        timeoutTimer = new Timer();
        try {
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mGoogleApiClient.unregisterConnectionCallbacks(connectionCallback);
                    if (locationListenerGMS != null && mGoogleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi.removeLocationUpdates(
                                mGoogleApiClient, locationListenerGMS);
                    }
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // The fallback is skipped when a location arrived in the meantime,
                                // because isUpdatingLocation is then true.
                                if (activity != null && !isUpdatingLocation) {
                                    if (!performInBackground) {
                                        activity.dismissProgressDialog();
                                    }
                                    if (updateRestaurantList) {
                                        // Header handling depends on a known current country; with
                                        // none set, only the timeout toast is shown.
                                        if (dataset.getCurrentCountry() != null) {
                                            if (!dataset.isCountry("239")) {
                                                activity.getHeader().focusLocationText();
                                            } else {
                                                activity.dismissKeyboard();
                                                activity.getHeader().setLayoutMode(2, true);
                                            }
                                        }

                                        Toast.makeText(activity, activity.getString(R.string.takeaway_page, R.string.location_section, R.string.location_timeout), Toast.LENGTH_SHORT).show();
                                    } else {
                                        activity.getHeader().removeGPSNominatim();
                                    }
                                }
                            }
                        });
                    }
                    running = false;
                    mGoogleApiClient.disconnect();
                }
            }, LOC_TIMEOUT_LIMIT);
        } catch (IllegalStateException e) {
            if (mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.registerConnectionCallbacks(connectionCallback);
            }
            if (locationListenerGMS != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, locationListenerGMS);
            }
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (activity != null && !isUpdatingLocation) {
                            if (!performInBackground) {
                                activity.dismissProgressDialog();
                            }
                            if (updateRestaurantList) {
                                if (dataset.getCurrentCountry() != null) {
                                    if (!dataset.isCountry("239")) {
                                        activity.getHeader().focusLocationText();
                                    } else {
                                        activity.dismissKeyboard();
                                        activity.getHeader().setLayoutMode(2, true);
                                    }
                                }

                                Toast.makeText(activity, activity.getString(R.string.takeaway_page, R.string.location_section, R.string.location_timeout), Toast.LENGTH_SHORT).show();
                            } else {
                                activity.getHeader().removeGPSNominatim();
                            }
                        }
                    }
                });
                mGoogleApiClient.disconnect();
                running = false;
            }
        }
    }

    /**
     * Tries a recent last-known fix from every provider, then requests GPS and network updates on
     * the main looper with a TIMEOUT fallback and a cancellable progress dialog.
     */
    private void useLocationListenersCallback() {
        if (activity != null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationListener == null) {
                createLocationListeners();
            }
            //use the first recent last known location of any provider
            List<String> list = locationManager.getAllProviders();
            // Takes the first provider whose last fix is younger than LOC_AGE_LIMIT, whatever its
            // accuracy; the accuracy check comes after the loop.
            for (String provider : list) {
                Location loc = locationManager.getLastKnownLocation(provider);
                if (loc != null) {
                    Date date = new Date();
                    if (date.getTime() - loc.getTime() < LOC_AGE_LIMIT) {
                        dataset.setCurrentGeoLocation(loc);
                        break;
                    }
                }
            }
            // getGeoLocation has cleared the stored location before this path starts, so at this
            // point it holds the fix found by the loop or null.
            Location loc = dataset.getCurrentGeoLocation();
            // A recent fix under 2000 m is delivered without requesting updates; a recent but
            // coarser one stays stored while live updates are requested.
            if (loc != null && loc.getAccuracy() < COARSE_DISTANCE) {
                if (!isUpdatingLocation) {
                    isUpdatingLocation = true;
                    activity.updateWithLocation(dataset.getCurrentGeoLocation().getLatitude(), dataset.getCurrentGeoLocation().getLongitude(), updateRestaurantList, "");
                    timeoutTimer.cancel();
                }
                return;
            }
            // Set when either provider is enabled, not only GPS; updates are requested from both
            // so the first acceptable fix from either wins.
            boolean gpsProviderFound = false;
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsProviderFound = true;
                // Passing the main looper makes onLocationChanged run on the UI thread, where it
                // can touch the activity directly.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener,
                        Looper.getMainLooper());
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                gpsProviderFound = true;
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener,
                        Looper.getMainLooper());
            }

            // No enabled provider means no update can come, so the no-location handling runs now
            // and no timer is armed.
            if (!gpsProviderFound) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (activity != null && !activity.isFinishing() && activity.getHeader().isAdded() && activity.getContent().isAdded()) {
                            timeoutTimer.cancel();
                            running = false;
                            if (updateRestaurantList) {
                                NoLocationFoundAction();
                            } else {
                                activity.getHeader().removeGPSNominatim();
                            }
                        }
                    }
                });
                return;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The cancel button stops the platform updates and returns the user to manual
                    // location entry.
                    if (!performInBackground && activity != null) {
                        activity.dismissProgressDialog();
                        OnClickListener clickTimeout = new OnClickListener() {
                            public void onClick(View v) {
                                locationManager.removeUpdates(locationListener);
                                activity.dismissProgressDialog();
                                activity.getHeader().focusLocationText();
                            }
                        };
                        // The progress dialog is shown only when permission is held.
                        if (activity.hasLocationPermission()) {
                            activity.showProgressDialog(activity.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_loading_title), activity.getString(R.string.takeaway_page, R.string.location_section, R.string.location_gps_cancel_message), clickTimeout);
                        }
                    }
                }
            });

            timeoutTimer = new Timer();
            try {
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        locationManager.removeUpdates(locationListener);
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (activity != null && !isUpdatingLocation) {
                                        if (!performInBackground) {
                                            activity.dismissProgressDialog();
                                        }
                                        if (updateRestaurantList) {
                                            activity.getHeader().focusLocationText();
                                            Toast.makeText(activity, activity.getString(R.string.takeaway_page, R.string.location_section, R.string.location_timeout), Toast.LENGTH_SHORT).show();
                                        } else {
                                            activity.getHeader().removeGPSNominatim();
                                        }
                                    }
                                }
                            });
                        }
                        running = false;
                    }
                }, TIMEOUT);
            } catch (IllegalStateException e) {
                locationManager.removeUpdates(locationListener);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (activity != null && !isUpdatingLocation) {
                            if (!performInBackground) {
                                activity.dismissProgressDialog();
                            }
                            if (updateRestaurantList) {
                                activity.getHeader().focusLocationText();
                                Toast.makeText(activity, activity.getString(R.string.takeaway_page, R.string.location_section, R.string.location_timeout), Toast.LENGTH_SHORT).show();
                            } else {
                                activity.getHeader().removeGPSNominatim();
                            }
                        }
                    }
                });
                running = false;
            }
        }
    }

    /**
     * Called by the fused client when it cannot connect; the attempt ends without trying the
     * LocationManager path.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        timeoutTimer.cancel();
        running = false;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (activity != null && !activity.isFinishing() && activity.getHeader().isAdded() && activity.getContent().isAdded()) {
                    if (updateRestaurantList) {
                        if (!performInBackground) {
                            activity.dismissProgressDialog();
                        }
                        NoLocationFoundAction();
                    } else {
                        activity.getHeader().removeGPSNominatim();
                    }
                }
            }
        });
    }

    /**
     * Resumes after a permission prompt: 101 continues the LocationManager path, 102 the fused
     * path, and 103 removes pending platform updates. A denied 101 or 102 leads to the no-location
     * fallback; a denied 103 and any other code do nothing.
     */
    public void permissionGrantedCallback(int requestCode, boolean permissionGranted) {
        switch (requestCode) {
            case 101:
                if (permissionGranted) {
                    useLocationListenersCallback();
                } else {
                    NoLocationFoundAction();
                }
                break;
            case 102:
                if (permissionGranted) {
                    onConnectedCallback();
                } else {
                    NoLocationFoundAction();
                }
                break;
            case 103:
                if (permissionGranted) {
                    removeUpdatesCallback();
                }
                break;
        }
    }

    /**
     * activity and dataset are cleared before stopping, so stopLocationRequest removes platform
     * updates without asking for permission, and posted UI runnables that check the activity skip
     * their work.
     */
    public void destroy() {
        activity = null;
        dataset = null;
        stopLocationRequest();
    }

    /**
     * Starts one location attempt unless one is already running or the helper has been destroyed.
     * performInBackground suppresses progress dialogs, and updateRestaurantList is passed to the
     * activity and selects which fallback runs on failure.
     */
    public void getGeoLocation(boolean performInBackground, boolean updateRestaurantList) {
        if (!running && activity != null) {
            running = true;
            this.performInBackground = performInBackground;
            this.updateRestaurantList = updateRestaurantList;
            Date date = new Date();
            Location loc = dataset.getCurrentGeoLocation();
            // Reuse requires the stored fix to be younger than 60 s and within 200 m; for example
            // a 30 s old fix with 500 m accuracy is discarded and a new one requested.
            if (loc == null || date.getTime() - loc.getTime() >= LOC_AGE_LIMIT
                    || loc.getAccuracy() > FINE_DISTANCE) {
                // Clearing the stored fix lets the LocationManager path tell a fix found by its
                // own last-known scan from an old one.
                dataset.setCurrentGeoLocation(null);
                if (useLocationApi) {
                    if (!performInBackground) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (activity != null) {
                                    activity.dismissProgressDialog();
                                    OnClickListener clickTimeout = new OnClickListener() {
                                        public void onClick(View v) {
                                            // The cancel button ends the fused attempt completely:
                                            // updates removed, client disconnected, timer
                                            // cancelled and running cleared.
                                            if (mGoogleApiClient.isConnected() && locationListenerGMS != null) {
                                                LocationServices.FusedLocationApi.removeLocationUpdates(
                                                        mGoogleApiClient, locationListenerGMS);
                                            }
                                            mGoogleApiClient.disconnect();
                                            timeoutTimer.cancel();
                                            running = false;
                                            activity.dismissProgressDialog();
                                            if (dataset.getCurrentCountry() != null) {
                                                if (!dataset.isCountry("239")) {
                                                    activity.getHeader().focusLocationText();
                                                } else {
                                                    activity.dismissKeyboard();
                                                    activity.getHeader().setLayoutMode(2, true);
                                                }
                                            }
                                        }
                                    };
                                    if (activity.hasLocationPermission()) {
                                        activity.showProgressDialog(activity.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_loading_title), activity.getString(R.string.takeaway_page, R.string.location_section, R.string.location_gps_cancel_message), clickTimeout);
                                    }
                                }
                            }
                        });
                    }

                    // Without permission, request code 102 resumes the fused path through
                    // permissionGrantedCallback.
                    if (!activity.hasLocationPermission()) {
                        activity.requestPermissions(102);
                        return;
                    } else {
                        onConnectedCallback();
                        return;
                    }
                } else {
                    useLocationListeners();
                    return;
                }
            } else if (!isUpdatingLocation) {
                isUpdatingLocation = true;
                if (!performInBackground) {
                    activity.dismissProgressDialog();
                }
                activity.updateWithLocation(dataset.getCurrentGeoLocation().getLatitude(), dataset.getCurrentGeoLocation().getLongitude(), this.updateRestaurantList, "");
                timeoutTimer.cancel();
            }
        }
    }

    /**
     * Tears down listeners and the timer only while a request is running and nothing has been
     * delivered yet. Both flags are reset in every case, which re-enables getGeoLocation.
     */
    public void stopLocationRequest() {
        if (running && !isUpdatingLocation) {
            if (locationListenerGMS != null) {
                if (mGoogleApiClient.isConnected() && locationListenerGMS != null) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(
                            mGoogleApiClient, locationListenerGMS);
                }
                mGoogleApiClient.disconnect();
            }

            // Removing platform updates needs permission when an activity is present; otherwise
            // code 103 asks for it and permissionGrantedCallback finishes the removal.
            if (locationManager != null && locationListener != null) {
                if (activity == null || activity.hasLocationPermission()) {
                    removeUpdatesCallback();
                } else {
                    activity.requestPermissions(103);
                }
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
        }
        isUpdatingLocation = false;
        running = false;
    }
}
