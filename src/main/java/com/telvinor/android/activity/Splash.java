/*
 * Shows the launch screen while the app configuration loads, then hands over to the next activity.
 * onCreate runs a one-time cleanup, starts a performance trace, injects dependencies, obtains the
 * SplashViewModel, connects to the install referrer service and observes three LiveData streams.
 * When loading finishes, the trace stops and the restaurant list, or an own-app intent passed in
 * extras, is started. This activity then finishes and two favorite migrations run. A configuration
 * error opens either a date-settings prompt or a connection error dialog with retry, whose results
 * come back as integer codes through onDialogResult.
 */
package com.telvinor.android.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Window;

import androidx.lifecycle.ViewModelProviders;

import com.ad4screen.sdk.A4S;
import com.adjust.sdk.Adjust;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.telvinor.android.Dataset;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.dialog.EmergencyDialog;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.common.performance.FirebaseTrace;
import com.telvinor.android.common.performance.Trace;
import com.telvinor.android.core.splash.SplashViewModel;
import com.telvinor.android.database.MigrationFavorite;
import com.telvinor.android.database.MigrationFavoriteDeliveryArea;
import com.telvinor.android.deprecateddata.EmergencyMessage;
import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType;
import com.telvinor.android.repositories.service.RequestError;
import com.telvinor.android.repositories.sharedprefs.Prefs;
import com.telvinor.android.ui.dialog.AlertDialogExtensionsKt;
import com.telvinor.android.ui.dialog.TakeawayAlertDialog;
import com.telvinor.android.util.EmergencyMessageProcessor;

import java.io.File;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("deprecation")
public class Splash extends AccengageBaseActivity implements InstallReferrerStateListener {

    /**
     * Callback codes passed to dialogs and returned through onDialogResult; the three values must
     * stay distinct for the switch there to route them.
     */
    private final static int DIALOG_CALLBACK_OPEN_DATE_SETTINGS = 9001;

    private final static int DIALOG_CALLBACK_CLOSE_APP = 9002;

    private final static int DIALOG_CALLBACK_RETRY = 9003;

    /**
     * Set in onCreate and stays null if building the client throws a SecurityException.
     */
    private InstallReferrerClient mReferrerClient;

    @Inject
    public ViewModelInjectionFactory factory;

    @Inject
    public MigrationFavorite migrationFavorite;
    @Inject
    MigrationFavoriteDeliveryArea migrationFavoriteDeliveryArea;

    private SplashViewModel viewModel;
    private Trace splashLoadingTrace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final String fixedParameterFileName = "google_bug_154855417";
        final String fixedParameter = "fixed";

        // Delete the corrupted Google Maps database file once per installation.
        SharedPreferences sharedPreferences = getSharedPreferences(fixedParameterFileName, MODE_PRIVATE);
        // The flag is written after the attempt whether or not the delete succeeded, so the
        // deletion is tried only on the first launch that reaches this code.
        if (!sharedPreferences.contains(fixedParameter)) {
            try {
                File googleMapsCorruptedDbFile = new File(getFilesDir(), "ZoomTables.data");
                if (!googleMapsCorruptedDbFile.delete()) {
                    TakeawayLog.log("Unable to delete corrupted Google maps database file");
                }
            } catch (NullPointerException e) {
                TakeawayLog.log(e);
            }

            sharedPreferences.edit().putBoolean(fixedParameter, true).apply();
        }

        // The trace starts before super.onCreate so it covers the whole startup, and it is stopped
        // only in closeSplashScreen.
        splashLoadingTrace = new FirebaseTrace("splash_loading");
        splashLoadingTrace.start();
        super.onCreate(savedInstanceState);
        // Injection must come before the ViewModel lookup, since factory is one of the injected
        // fields.
        TakeawayApplication.getOrderFlowComponent().inject(this);
        viewModel = ViewModelProviders.of(this, factory).get(SplashViewModel.class);

        TakeawayLog.log("Splash screen onCreate()");
        Prefs.App.resetOrderFlowTimeoutTimestamp();

        // Start Dataset load, ignore result.
        getDataset().load();

        // Return no title for this activity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Setup results from the install referrer service arrive through
        // onInstallReferrerSetupFinished. A SecurityException while building or connecting is only
        // logged, and startup continues.
        try {
            mReferrerClient = InstallReferrerClient.newBuilder(this).build();
            mReferrerClient.startConnection(this);
        } catch (SecurityException e) {
            TakeawayLog.log(e);
        }

        // lock in app and push notifications
        A4S.get(this).setPushNotificationLocked(true);
        // Push notifications and in-app messages from A4S are both locked while the splash is
        // shown.
        A4S.get(this).setInAppDisplayLocked(true);

        TakeawayLog.log("Splash - load getCountriesData request");
        viewModel.loadConfiguration();
        // Fires with the accengage ids once configuration has loaded. The dataset is marked loaded
        // and the profile updated before the next screen starts, and the favorite migrations run
        // with those ids after this activity has already called finish.
        viewModel.getLoadingFinished().observe(this, accengageIds -> {
            onCountriesLoaded();
            closeSplashScreen();
            migrationFavorite.startMigration();
            migrationFavoriteDeliveryArea.migrateFavoritesPostcode(accengageIds);

        });
        // Observers are registered after loadConfiguration; LiveData still delivers a value set
        // before observation once the observer becomes active.
        viewModel.getConfigError().observe(this, this::handleConfigRequestError);
        viewModel.getEmergencyMessage().observe(this, message ->
            processEmergencyMessage(new EmergencyMessage(message)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        A4S.get(this).stopActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        A4S.get(this).startActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TakeawayLog.log("Splash screen: onNewIntent() event. Open Adjust url.");
        A4S.get(this).setIntent(intent);
        Adjust.appWillOpenUrl(intent.getData(), this);
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    /**
     * Only an OK result with a client present reads the referrer; the other codes are just logged.
     */
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {

        try {
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    if (mReferrerClient != null) {
                        TakeawayLog.log("InstallReferrer connected");
                        mReferrerClient.getInstallReferrer();
                    }
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    TakeawayLog.log("InstallReferrer not supported");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    TakeawayLog.log("Unable to connect to the service");
                    break;
                default:
                    TakeawayLog.log("ResponseCode not found.");
                    break;
            }
        } catch (RemoteException e) {
            TakeawayLog.log(e);
        } finally {
            // The connection is closed once the setup result has been handled.
            if (mReferrerClient != null) {
                mReferrerClient.endConnection();
            }
        }
    }

    /**
     * Runs the base class's dataset-loaded handling, then updates the profile through the
     * inherited accengageHelper.
     */
    private void onCountriesLoaded() {
        onDatasetLoaded();
        accengageHelper.updateAccengageProfile();
    }

    private void closeSplashScreen() {
        splashLoadingTrace.stop();
        TakeawayLog.log("Splash screen: closeSplashScreen()");

        // CLEAR_TASK is set only on the default RestaurantListActivity intent. When an extras
        // intent replaces it, that intent keeps its own flags minus the URI grant flags.
        Intent intent = new Intent(this, RestaurantListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent extrasIntent = getIntent().getParcelableExtra("intent_extras");
        // An Intent passed under intent_extras is launched only if it resolves to an activity in
        // this app's package; otherwise the restaurant list opens.
        if (extrasIntent != null && isOwnActivityIntent(extrasIntent)) {
            TakeawayLog.log("Splash screen: launch intent from extras");
            // Clearing the four URI grant flags keeps the forwarded intent from passing read,
            // write, persistable or prefix URI permissions to its target.
            extrasIntent.setFlags(extrasIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            intent = extrasIntent;
        }
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_up, R.anim.anim_static);
        finish();
    }

    /**
     * Returns false when no activity resolves for the intent, and true only when the resolved
     * component's package equals this app's package name.
     */
    private boolean isOwnActivityIntent(Intent target) {
        ComponentName component = target.resolveActivity(getPackageManager());
        return component != null && getPackageName().equals(component.getPackageName());
    }

    private void handleConfigRequestError(RequestError requestError) {
        TakeawayLog.log("Splash - getCountriesData request error :" + requestError.getErrorCode());
        // Only the DATE_ERROR code leads to the date settings prompt; every other error code shows
        // the connection error dialog.
        if (requestError.getErrorCode() == RequestErrorType.DATE_ERROR.getValue()) {
            startDateSettings();
        } else {
            TakeawayLog.log("handleConfigRequestError: " + requestError.getErrorCode() + " - " + requestError.getMessage());
            showConnectionError();
        }
    }

    private void startDateSettings() {
        // The dialog's dismiss callback is DIALOG_CALLBACK_OPEN_DATE_SETTINGS. Dismissing it
        // routes to onDialogResult, which opens the system date settings and finishes the splash.
        TakeawayAlertDialog dateErrorDialog =
            new TakeawayAlertDialog(this)
                .setTitle("takeaway", "dialog", "date_incorrect_title")
                .setMessage("takeaway", "dialog", "date_incorrect_message_android")
                .setDismissCallback(DIALOG_CALLBACK_OPEN_DATE_SETTINGS);
        AlertDialogExtensionsKt.setOkButtonAsPositive(dateErrorDialog);
        dateErrorDialog.show();
    }

    @Override
    public void onDialogResult(int result, @Nullable Bundle args) {
        // Codes other than the three constants are ignored.
        switch (result) {
            case DIALOG_CALLBACK_OPEN_DATE_SETTINGS:
                TakeawayLog.log("Date settings popup click event.");
                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                finish();
                break;
            case DIALOG_CALLBACK_CLOSE_APP:
                finish();
                break;
            case DIALOG_CALLBACK_RETRY:
                // Retrying reuses the observers registered in onCreate, so a successful reload
                // still reaches closeSplashScreen. While offline, the same dialog is shown again
                // without sending a request.
                if (Dataset.isOnline(this)) {
                    viewModel.loadConfiguration();
                } else {
                    showConnectionError();
                }
                break;
        }
    }

    private void showConnectionError() {
        TakeawayAlertDialog connectionErrorDialog = new TakeawayAlertDialog(this);
        AlertDialogExtensionsKt.setConnectionErrorMessage(connectionErrorDialog);
        // The OK button and cancelling both close the app through DIALOG_CALLBACK_CLOSE_APP; only
        // the neutral retry button leads to another load attempt.
        AlertDialogExtensionsKt.setOkButtonAsPositive(connectionErrorDialog, DIALOG_CALLBACK_CLOSE_APP);
        connectionErrorDialog.setCancelCallback(DIALOG_CALLBACK_CLOSE_APP);
        AlertDialogExtensionsKt.setRetryButtonAsNeutral(connectionErrorDialog, DIALOG_CALLBACK_RETRY);
        connectionErrorDialog.show();
    }

    private void processEmergencyMessage(EmergencyMessage emergencyMessage) {
        // The processor decides from the message and the ViewModel's language whether a dialog is
        // needed, and supplies its title and text.
        EmergencyMessageProcessor.Result result = EmergencyMessageProcessor.process(emergencyMessage,
            viewModel.getLanguage());
        if (result.getShowDialog()) {
            new EmergencyDialog(this, result.getTitle(), result.getMessage()).show();
        }

    }
}
