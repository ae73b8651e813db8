/*
 * Base screen that hosts one content fragment of the type parameter beside an optional drawer
 * sidebar, and that carries the shared login, error-dialog, favourite and dialog handling of its
 * subclasses. onCreate sets the layout and calls init, which runs the subclass's initContent and
 * then initDrawer. It then commits the content fragment and waits for the first layout pass to
 * call layoutLoaded, which restores a saved dialog. onPause stamps an order-flow time, and
 * onResume restarts the app at Splash when more than an hour has passed. Login and import requests
 * route their errors through showErrorDialog, which maps server error codes to dialog texts. State
 * shared across these paths lives in content, sidebar, takeawayDialog, progressDialog and
 * requestingPermissions, and the last two also drive the orientation lock.
 */
package com.telvinor.android.activity;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.InApp;
import com.adjust.sdk.Adjust;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.telvinor.android.Dataset;
import com.telvinor.android.ExtensionsKt;
import com.telvinor.android.LegacyTools;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.RestaurantListContent;
import com.telvinor.android.activity.content.TakeawayContent;
import com.telvinor.android.activity.content.inbox.InboxActivity;
import com.telvinor.android.activity.content.inbox.InboxUnreadUpdate;
import com.telvinor.android.activity.content.inbox.repository.IInboxRepository;
import com.telvinor.android.activity.dialog.CleanedTakeawayDialog;
import com.telvinor.android.activity.dialog.CountrySelectDialog;
import com.telvinor.android.activity.dialog.EmergencyDialog;
import com.telvinor.android.activity.dialog.PasswordDialog;
import com.telvinor.android.activity.dialog.TakeawayProgressDialog;
import com.telvinor.android.activity.sidebar.CreateAccountActivity;
import com.telvinor.android.activity.sidebar.LoginActivity;
import com.telvinor.android.activity.sidebar.RedesignedSidebar;
import com.telvinor.android.analytics.AnalyticsScreenName;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.analytics.consts.AnalyticsConst;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.common.tools.PermissionUtils;
import com.telvinor.android.data.VietnamDeliveryArea;
import com.telvinor.android.deprecateddata.DeliveryArea;
import com.telvinor.android.deprecateddata.EmergencyMessage;
import com.telvinor.android.ext.ContextKt;
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;
import com.telvinor.android.repositories.enums.Language;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.favorite.FavoriteRepository;
import com.telvinor.android.repositories.favorite.model.NewFavorite;
import com.telvinor.android.repositories.location.model.PostcodeNominatim;
import com.telvinor.android.repositories.location.model.SubAreaNominatim;
import com.telvinor.android.repositories.restaurant.model.Restaurant;
import com.telvinor.android.repositories.restaurant.model.RestaurantList;
import com.telvinor.android.repositories.sharedprefs.Prefs;
import com.telvinor.android.repositories.user.User;
import com.telvinor.android.repositories.user.UserInfo;
import com.telvinor.android.repositories.user.UserRepository;
import com.telvinor.android.repositories.user.UserSocialType;
import com.telvinor.android.repositories.userinfo.models.AddressFormatter;
import com.telvinor.android.repositories.userinfo.models.UserAddress;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.ImportOrderRequestParameter;
import com.telvinor.android.requests.parameters.ResendVerificationEmailRequestParameter;
import com.telvinor.android.requests.parameters.UserLoginRequestParameter;
import com.telvinor.android.requests.parser.xml.XMLUserLoginRequestParser;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.ResendVerificationEmailRequestResult;
import com.telvinor.android.requests.result.UserLoginRequestResult;
import com.telvinor.android.ui.dialog.AlertDialogExtensionsKt;
import com.telvinor.android.ui.dialog.TakeawayAlertDialog;
import com.telvinor.android.ui.widget.ViewExtensionsKt;
import com.telvinor.android.util.EmergencyMessageProcessor;
import com.telvinor.android.widget.ReceiverJobService;
import com.telvinor.android.widget.RestaurantDataProvider;
import com.telvinor.android.widget.RestaurantWidgetProvider;
import com.telvinor.android.widget.shortcuts.DynamicShortcutsManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.Tracking;
import net.hockeyapp.android.UpdateManager;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses must assign content in initContent, because addFragments and many later callbacks
 * (activity results, back presses, text resets, saved state) use it without a null check. The
 * layout from getLayoutResId must provide mainLayout, content and activityRoot.
 */
@Deprecated
public abstract class TakeawayActivity<ContentType extends TakeawayContent> extends AccengageBaseActivity
		implements InboxUnreadUpdate {

	/**
	 * Set by the subclass in initContent and placed into the R.id.content container by
	 * addFragments. From then on it receives activity results, back presses, text resets and
	 * order-mode switches from this class.
	 */
	protected ContentType content;

	/**
	 * Null when the layout has no drawer_layout. onBackPressed, openDrawer, closeDrawer and
	 * initDrawer all check for that.
	 */
	protected DrawerLayout drawerLayout;
	/**
	 * Found by fragment id in initDrawer whether or not a drawer exists. The drawer listener calls
	 * it without a check, so a layout with a drawer is expected to hold this fragment too.
	 */
	protected RedesignedSidebar sidebar;
	/**
	 * Root RelativeLayout of the screen. A tap on it dismisses the keyboard, its first layout pass
	 * triggers layoutLoaded, bringToFront re-lays its children, and showTakeawayDialog posts its
	 * restore step onto it.
	 */
	protected RelativeLayout mainLayout;
	public static final int CALLBACK_REMOVE_UPDATES = 103;
	public static final int CALLBACK_CONNECTED = 102;
	public static final int CALLBACK_USE_LISTENER = 101;
	/**
	 * Compared in showErrorDialog against the error code as the string "9001". The literal 9001
	 * and 9002 in onActivityResult are activity result codes, not these constants.
	 */
	protected static final int RESTAURANT_UNAVAILABLE = 9001;
	/**
	 * Matched in showErrorDialog as the error code string "9002".
	 */
	protected static final int PRODUCT_UNAVAILABLE = 9002;
	public static final int CALLBACK_LOCATION_PERMISSION = 107;
	public static final int CALLBACK_MAP_ACTIVITY = 108;

	/**
	 * Given as the positive-button callback of the import-orders offer in loginUserSuccessful;
	 * onDialogResult answers it by sending the import request.
	 */
	public static final int DIALOG_CALLBACK_IMPORT_ORDERS = 800;
	/** The request LoginActivity and CreateAccountActivity are started with, from the checkout and the sidebar. */
	public static final int REQUEST_CODE_LOGIN = 8014;

	/**
	 * Set as the dismiss callback of the date error dialog; onDialogResult answers it by opening
	 * the system date settings and finishing this screen.
	 */
	public static final int DIALOG_CALLBACK_OPEN_DATE_SETTINGS = 90;

	/**
	 * The application object, cast in onCreate. It holds the current search location, the ordering
	 * mode and the request helper used by the requests below.
	 */
	protected Dataset dataset;

	/**
	 * At most one progress dialog at a time. onPause keeps a showing one only when its
	 * showOnResume says so, and onResume shows it again. onStop clears the field through
	 * dismissProgressDialog, so that re-show happens only after a pause that did not reach onStop.
	 */
	protected TakeawayProgressDialog progressDialog = null;
	/**
	 * The single slot for a takeaway dialog; showTakeawayDialog closes the previous occupant
	 * before filling it. onSaveInstanceState dismisses the dialog but keeps the reference, so
	 * onResume of the same instance shows it again.
	 */
	protected CleanedTakeawayDialog takeawayDialog = null;

	/**
	 * Static, so it is shared by every instance of every subclass. onPause overwrites it with the
	 * configuration-change bitmask that getChangingConfigurations reports.
	 */
	protected static int oldScreenConfiguration;
	/**
	 * Created in onCreate; it is the first receiver of every activity result in onActivityResult.
	 */
	private CallbackManager facebookCallbackManager;

	@Inject
	protected UserRepository userRepository;

	@Inject
	protected TrackingManager trackingManager;

	@Inject
	FavoriteRepository favoriteRepository;

	@Inject
	IInboxRepository inboxRepository;

	/**
	 * InboxUnreadUpdate callback. The count requested in onResume and on drawer open arrives here
	 * and is handed to updateUnreadCount.
	 */
	@Override
	public void callbackUnreadMessages(int unreadMessages) {
		updateUnreadCount(unreadMessages);
	}

	/**
	 * True while a runtime permission request is pending. It blocks a second request in
	 * requestPermissions, is written to the saved state in onSaveInstanceState, and is read back
	 * in layoutLoaded.
	 */
	private boolean requestingPermissions = false;

	public boolean isRequestingPermissions() {
		return requestingPermissions;
	}

	/**
	 * True pins the current orientation through lockOrientation; false returns the choice to the
	 * system with SCREEN_ORIENTATION_UNSPECIFIED. The flag is stored only after the orientation
	 * call.
	 */
	public void setRequestingPermissions(boolean requestState) {
		if (requestState) {
			lockOrientation();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		requestingPermissions = requestState;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every result, for any request code and whether granted or denied, clears the flag and
		// releases the orientation; grantResults is not inspected here.
		setRequestingPermissions(false);
	}

	/**
	 * The request code goes unchanged to PermissionUtils and comes back in
	 * onRequestPermissionsResult, which does not look at it.
	 */
	public void requestPermissions(int requestCode) {

		Dataset data = dataset;
		// Nothing is requested when a request is already pending or below the version checked by
		// isMarshmallow(). When location is already granted the list stays empty, so the
		// orientation is never locked.
		if (Dataset.isMarshmallow() && !isRequestingPermissions()) {

			List<String> permissions = new ArrayList<>();

			if (!hasLocationPermission()) {
				TakeawayLog.log("Restaurant List - location permission needed");
				// Coarse and fine location are asked for together, in a single system request.
				permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
				permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
			}

			if (!permissions.isEmpty()) {
				setRequestingPermissions(true);
				PermissionUtils.requestRuntimePermissions(this, permissions.toArray(new String[permissions.size()]),
						requestCode);
			}
		}
	}

	/**
	 * The order matters. requestWindowFeature must come before setContentView, as the platform
	 * requires. init must come before addFragments, which needs content. The layout listener is
	 * attached last so that layoutLoaded sees the finished layout.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the A4S SDK show push notifications and in-app messages while this screen is in
		// use.
		A4S.get(this).setPushNotificationLocked(false);
		A4S.get(this).setInAppDisplayLocked(false);

		// The Application subclass must be Dataset, or this cast throws ClassCastException.
		dataset = (Dataset) getApplication();

		facebookCallbackManager = CallbackManager.Factory.create();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutResId());

		// A subclass that changes getLayoutResId must keep a RelativeLayout with this id, since
		// the click and layout listeners below are attached to it.
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		if (getSupportActionBar() != null)
			getSupportActionBar().hide();

		// Runs initContent and initDrawer, so content and sidebar are set before the fragment
		// transaction below.
		init();

		addFragments();
		// The saved state is passed on, but the default resetLayout only brings the content
		// container to the front.
		resetLayout(savedInstanceState);

		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissKeyboard();
			}
		});

		ViewTreeObserver vto = mainLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself at its first call, so layoutLoaded runs once per
				// onCreate, after the views have been measured.
				mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				layoutLoaded(savedInstanceState);
			}

		});
		// Records the top system inset each time insets are applied. The cutout check needs API
		// 28, so below that hasDisplayCutout stays false.
		setWindowInsetListener(windowInsets -> {
			windowInsetTop = windowInsets.getSystemWindowInsetTop();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				hasDisplayCutout = (windowInsets.getDisplayCutout() != null);
			}
			return null;
		});
	}

	/**
	 * Content first, then drawer. A subclass override must still end with content assigned before
	 * addFragments runs.
	 */
	protected void init() {
		initContent();
		initDrawer();
	}

	/**
	 * Must assign content; it runs before the fragment transaction and the drawer setup.
	 */
	protected abstract void initContent();

	@LayoutRes
	protected int getLayoutResId() {
		return R.layout.takeaway_activity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result is fanned out in a fixed order: the Facebook callback manager, the sidebar
		// (when present), then content, and only after that the login handling below.
		super.onActivityResult(requestCode, resultCode, data);

		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

		if (sidebar != null) {
			sidebar.onActivityResult(requestCode, resultCode, data);
		}
		content.onActivityResult(requestCode, resultCode, data);

		// The login screen hands over to the create-account screen (9002) and back (9001), with
		// the e-mail address typed so far.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			// A successful login or account creation runs the same success flow as loginUser.
			loginUserSuccessful();
		} else if (requestCode == REQUEST_CODE_LOGIN && resultCode == 9002) {
			// Relaunching with REQUEST_CODE_LOGIN keeps the hand-over loop going, since the next
			// screen's result comes back through this same method.
			startActivityForResult(CreateAccountActivity.starterIntent(this, data.getStringExtra("prefilled_email")), REQUEST_CODE_LOGIN);
		} else if (requestCode == REQUEST_CODE_LOGIN && resultCode == 9001) {
			startActivityForResult(LoginActivity.starterIntent(this, data.getStringExtra("prefilled_email"), AnalyticsScreenName.UNDEFINED), REQUEST_CODE_LOGIN);
		}
	}

	/**
	 * Runs once after the first layout. It applies the current order mode, then rebuilds a saved
	 * dialog, but only when the country list is loaded and there is a saved state.
	 */
	protected void layoutLoaded(Bundle savedInstanceState) {

		setOrderMode(dataset.getOrderMode());

		// Without a loaded country list, nothing is restored and requestingPermissions keeps its
		// default false.
		if (configRepository.getCountryList().getValue() != null && savedInstanceState != null) {
			// The flag is set directly rather than through setRequestingPermissions, so the
			// orientation is not locked again here.
			requestingPermissions = savedInstanceState.getBoolean("requestingPermissions", false);
			// This class writes neither "dialog" nor "passwordMode", so both are expected from the
			// dialog's own onSaveInstanceState. Only the password and country-select tags are
			// rebuilt; any other tag is dropped.
			String dialog = savedInstanceState.getString("dialog");
			if (dialog != null) {
				if (dialog.equals("PASSWORD_DIALOG")) {
					PasswordDialog.Mode mode = (PasswordDialog.Mode) savedInstanceState
							.getSerializable("passwordMode");
					// The saved bundle reaches the new dialog through the restore step that
					// showTakeawayDialog posts.
					showTakeawayDialog(new PasswordDialog(this, mode), savedInstanceState);
				} else if (dialog.equals("COUNTRY_SELECT_DIALOG"))
					showTakeawayDialog(new CountrySelectDialog(this), savedInstanceState);

			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered again on every resume, together with the start of usage tracking, before the
		// timeout check below.
		registerAccengeInAppMessagesListener();
		getA4S().startActivity(this);
		Tracking.startUsage(this);
		AppEventsLogger.activateApp(this, getString(R.string.fb_app_id));

		// Written by onPause. It is null when no stamp is stored or after a reset.
		Long systemLastSeenMillis = Prefs.App.getOrderFlowTimeoutTimestamp();

		if (systemLastSeenMillis != null) {
			// one hour
			Long timeoutTimestamp = systemLastSeenMillis + 3600000L;
			Long now = System.currentTimeMillis();

			// The stamp is cleared before the comparison, so each pause is checked once; a second
			// resume with no pause in between skips the check.
			Prefs.App.resetOrderFlowTimeoutTimestamp();

			if (now > timeoutTimestamp) {
				activityOutofDate();
			}
		}

		// Brings back a dialog that onSaveInstanceState dismissed while keeping its reference.
		if (takeawayDialog != null && !takeawayDialog.isShowing())
			takeawayDialog.show();
		// The orientation is locked again, matching what showProgressDialog does when it first
		// shows the dialog.
		if (progressDialog != null && !progressDialog.isShowing()) {
			lockOrientation();
			progressDialog.show();
		}

		// Sidebar, content and every view under android.R.id.content get their texts again on each
		// resume.
		resetTexts();
		// The answer comes back through callbackUnreadMessages.
		inboxRepository.getUnreadMessagesCount(this);
	}

	/**
	 * Starts Splash and then closes this activity and the ones below it in the task that share its
	 * affinity. Being final, subclasses cannot change this restart.
	 */
	protected final void activityOutofDate() {
		TakeawayLog.log("TakeawayActivity - activityOutOfDate");
		Intent intent = new Intent(this, Splash.class);
		startActivity(intent);
		finishAffinity();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The new intent goes to the A4S SDK and to Adjust for its link data. setIntent then makes
		// later getIntent calls see it, and the sidebar is rebuilt.
		getA4S().setIntent(intent);
		Adjust.appWillOpenUrl(intent.getData(), this);

		setIntent(intent);
		if (sidebar != null)
			sidebar.setup();

	}

	@Override
	public void onPause() {
		Tracking.stopUsage(this);
		AppEventsLogger.deactivateApp(this, getString(R.string.fb_app_id));
		// The stamp that onResume compares against one hour.
		Prefs.App.setOrderFlowTimeoutTimestamp();

		// A showing dialog whose showOnResume is false is dropped here, so onResume will not bring
		// it back; a dialog that is not showing is left as it is.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog = progressDialog.showOnResume() ? progressDialog : null;
		oldScreenConfiguration = getChangingConfigurations();
		super.onPause();

		// The A4S stop call runs after super.onPause, mirroring the start call in onResume.
		getA4S().stopActivity(this);
	}

	@Override
	protected void onStop() {
		// Runs before super.onStop, so a progress dialog kept in onPause is dismissed and the
		// field emptied whenever the screen stops.
		dismissProgressDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stamp is cleared only on a real finish. A recreation for a configuration change
		// keeps it, so the new instance still checks it in onResume.
		if (isFinishing()) {
			Prefs.App.resetOrderFlowTimeoutTimestamp();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The dialog writes its own state into outState before it is dismissed, because a dialog
		// still showing would outlive the window it belongs to.
		if (takeawayDialog != null && takeawayDialog.isShowing()) {
			takeawayDialog.onSaveInstanceState(outState);
			takeawayDialog.dismiss();
		}

		// The map visibility and the permission flag are saved alongside any dialog state;
		// layoutLoaded reads the permission flag back.
		outState.putBoolean("maps_visible", content.isMapVisible());
		outState.putBoolean("requestingPermissions", requestingPermissions);

	}

	@Override
	public void onBackPressed() {
		// Back presses are consumed in order: an open drawer is closed first, then content may
		// take the press, and only after that does the keyboard close and the default handling
		// run.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
			return;
		}

		if (content.onBackPressed()) {
			return;
		}

		dismissKeyboard();
		super.onBackPressed();
	}

	/**
	 * Returns the base type; callers cast it when they need the subclass's content.
	 */
	public TakeawayContent getContent() {
		return content;
	}

	@SuppressLint("InlinedApi")
	public RedesignedSidebar getSidebar() {
		return sidebar;
	}

	/*
	 * Fragments
	 */

	protected void addFragments() {
		// executePendingTransactions runs the commit at once, so the content fragment is attached
		// before onCreate goes on to resetLayout.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content, content);
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	/**
	 * Called on each resume and on order-mode switches, and it only touches the sidebar when one
	 * exists.
	 */
	public void resetTexts() {
		if (sidebar != null)
			sidebar.setup();
		content.resetTexts();

		ViewExtensionsKt.translateTexts(findViewById(android.R.id.content));
	}

	/*
	 * Layout
	 */

	public void resetLayout(Bundle savedInstanceState) {
		bringToFront(findViewById(R.id.content));
	}

	/**
	 * bringToFront changes only the drawing order inside the view's parent. Each child of
	 * mainLayout, and mainLayout itself, is then invalidated and asked for a new layout so the new
	 * order is drawn. mainLayout must already be set.
	 */
	public void bringToFront(View view) {
		view.bringToFront();
		for (int i = 0; i < mainLayout.getChildCount(); i++) {
			mainLayout.getChildAt(i).invalidate();
			mainLayout.getChildAt(i).requestLayout();
		}

		mainLayout.invalidate();
		mainLayout.requestLayout();
	}

	/*
	 * Drawer
	 */

	boolean swipeOpen = false;

	/**
	 * LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open, while openDrawer and
	 * closeDrawer below still move it from code.
	 */
	protected void initDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawerLayout != null) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

				@Override
				public void onDrawerStateChanged(int state) {
					// swipeOpen records that a drag took place; trackOpenSideMenu reports it and
					// onDrawerClosed resets it.
					if (state == DrawerLayout.STATE_DRAGGING) {
						swipeOpen = true;
					}
				}

				@Override
				public void onDrawerSlide(View view, float slideOffset) {
					// Called for every slide step, so the keyboard is gone before the drawer
					// covers the field in focus.
					dismissKeyboard();
				}

				@Override
				public void onDrawerOpened(View view) {

					// The unread count is refreshed only when the opened drawer is the sidebar's
					// own view.
					if (view.equals(sidebar.getView())) {
						inboxRepository.getUnreadMessagesCount(TakeawayActivity.this);
					}

					trackOpenSideMenu();

					sidebar.onOpened();
				}

				@Override
				public void onDrawerClosed(View view) {
					sidebar.onClosed();
					swipeOpen = false;
				}
			});
		}

		// The sidebar fragment is looked up even when the layout has no drawer, so it may be set
		// while drawerLayout is null.
		sidebar = (RedesignedSidebar) getSupportFragmentManager().findFragmentById(R.id.sidebar);
	}

	/**
	 * Sends the open-sidebar event with the current address and whether the opening came from a
	 * drag. Nothing is sent when no tracking manager is injected.
	 */
	private void trackOpenSideMenu() {
		if (trackingManager != null) {
			trackingManager.trackOpenSidebar(AnalyticsConst.INSTANCE.getEVENT_SHOW_SIDEBAR(), getCurrentAddress(),
					swipeOpen);
		}
	}

	public void openDrawer() {
		if (drawerLayout != null) {
			drawerLayout.openDrawer(GravityCompat.START);
		}
	}

	public void closeDrawer() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(GravityCompat.START);
		}
	}

	/*
	 * Methods
	 */

	public void processEmergencyMessage(@Nullable EmergencyMessage emergencyMessage) {
		if (emergencyMessage == null) {
			return;
		}

		EmergencyMessageProcessor.Result result = EmergencyMessageProcessor.process(emergencyMessage,
				configRepository.getCurrentLanguage());

		if (result.getShowDialog()) {
			String title = result.getTitle();
			String message = result.getMessage();

			showTakeawayDialog(new EmergencyDialog(this, title, message), null);
		}
	}

	/**
	 * Sends a login built from the stored user and the current country. The tracking flag only
	 * decides whether a login event is sent; reenterPassword passes false.
	 */
	public void loginUser(final boolean tracking) {
		final User user = userRepository.getUser();

		final Country country = configRepository.getCountry().getValue();

		final UserLoginRequestParameter params = new UserLoginRequestParameter();
		params.setClientId(clientIdsRepository.getClientId());
		params.setUserName(user.getUserName());
		params.setCountry(country);
		params.setCredentials(user.getCredentials());
		params.setSocialType(user.getSocialType());
		params.setSocialToken(user.getSocialToken());

		RequestEventHandler eventHandler = new RequestEventHandler(this) {

			@Override
			public void onResult(RequestResult resultObj) {
				// The cast relies on sendUserLoginRequest delivering a UserLoginRequestResult.
				UserLoginRequestResult result = (UserLoginRequestResult) resultObj;
				UserInfo userAccount = result.getUserAccount();

				if (userAccount != null) {
					// The stored user's social token and type are copied onto the returned
					// account, so the User built from it further down keeps them.
					userAccount.setSocialToken(user.getSocialToken());
					userAccount.setSocialType(user.getSocialType().getId());

					if (result.getUserAccount().getAddresses() != null) {
						userAccount.setAddresses(result.getUserAccount().getAddresses());
					}

					// For a social login, the user name and e-mail are updated in the repository
					// before the decision below.
					if (result.isSocialLogin()) {
						userRepository.updateSocialLogin(userAccount.getUserName(), userAccount.getEmail());
					}

					if (tracking) {
						if (trackingManager != null) {
							trackingManager.trackLogin(
									AnalyticsConst.INSTANCE.getEVENT_LOGIN(),
									getCurrentAddress(),
									(userAccount.getSocialType() == UserSocialType.Facebook.getId() ? "facebook"
											: "email"),
									AnalyticsScreenName.SIDEBAR);
						}
					}

					// Verify SocialRequestMessage
					boolean showSocialMessage = LegacyTools.getInstance().checkSocialRequestMessage(
							TakeawayActivity.this, dataset, result.getSocialResult(), userAccount, country);

					// A plain login always replaces the stored user and runs the success flow. A
					// social login does so only when checkSocialRequestMessage returns true;
					// otherwise the stored user keeps its old values, apart from updateSocialLogin
					// above.
					if (!result.isSocialLogin() || showSocialMessage) {

						userRepository.update(userAccount.toUser());
						loginUserSuccessful();
					}

					// The inbox is keyed to the returned e-mail whenever an account came back,
					// even when the stored user was not replaced.
					inboxRepository.setUserId(userAccount.getEmail());

				} else {
					// No account in the result means a failed login. The toast text is looked up
					// from the page, section and key resource ids.
					Toast.makeText(getActivity(), TakeawayActivity.this.getString(R.string.takeaway_page,
							R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_SHORT).show();
				}

				// Runs on both the success and the failure path of a result; errors go to onError
				// instead.
				processEmergencyMessage(resultObj.getEmergencyMessage());
			}

			@Override
			public void onError(RequestError error) {
				// The error is logged together with the request parameters before it is mapped to
				// a dialog.
				TakeawayLog.log(new Throwable(error.getErrorMessage() + " " + params.getParameters()));
				showErrorDialog(error);
			}
		};

		dataset.getRequestHelper().sendUserLoginRequest(params, eventHandler);
	}

	/**
	 * Converts the repository error type into the request error type so that both go through the
	 * same code table; for example, the int code 5103 becomes the string "5103".
	 */
	protected void showErrorDialog(com.telvinor.android.repositories.service.RequestError error) {
		RequestError Error = new RequestError();
		Error.setErrorCode(String.valueOf(error.getErrorCode()));
		Error.setErrorMessage(error.getMessage());
		Error.setErrorStart(error.getStartMessage());
		Error.setErrorEnd(error.getEndMessage());

		showErrorDialog(Error);
	}

	/**
	 * Picks one dialog by error code. Voucher codes are tried first, then the fixed codes in
	 * order, and any code not listed falls through to a connection-error dialog showing the
	 * server's message.
	 */
	protected void showErrorDialog(RequestError error) {
		String voucherError = null;

		// processVoucherError returns null for any code outside 1301 to 1322, which lets the chain
		// below continue.
		if ((voucherError = processVoucherError(error)) != null) {

			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this).setTitle("checkout", "payment", "voucher")
					.setMessage(voucherError);
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();

		} else if (error.getErrorCode().equals("-2"))
			showConnectionErrorDialog();
		else if (error.getErrorCode().equals(Integer.toString(RequestErrorType.DATE_ERROR.getValue()))) {
			showDateErrorDialog();
		} else if (error.getErrorCode().equals("5101") || error.getErrorCode().equals(XMLUserLoginRequestParser.TOKEN_INVALID)) {
			if (userRepository.getUser().getSocialType() == UserSocialType.NotSocial) {
				logoutUser();
				showLoginErrorDialog();
			} else {
				showTakeawayDialog(new PasswordDialog(this, PasswordDialog.Mode.REENTER), null);
				Toast.makeText(getApplicationContext(),
						getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed),
						Toast.LENGTH_LONG).show();
			}
		} else if (error.getErrorCode().equals("5103")) {
			if (userRepository.getUser().isLoggedIn())
				logoutUser();
			showSessionExpiredDialog();
		} else if (error.getErrorCode().equals("5")) {
			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
			AlertDialogExtensionsKt.setLoginErrorMessage(dialog);
			dialog.setMessage("takeaway", "create_account", "verification_login_email_unverified");
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();
		} else if (error.getErrorCode().equals(String.valueOf(RESTAURANT_UNAVAILABLE))) {
			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
			dialog.setTitle("orders", "empty_state", "error_title");
			dialog.setMessage("checkout", "checkout", "order_delivery_time_error");
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();
		} else if (error.getErrorCode().equals(String.valueOf(PRODUCT_UNAVAILABLE))) {
			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
			dialog.setTitle("orders", "empty_state", "error_title");
			dialog.setMessage("checkout", "checkout", "order_products_unavailable_error");
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();
		} else if (error.getErrorCode().equals("0610")) {
			// The $start and $end placeholders are replaced with the error's start and end values.
			// String.replace throws NullPointerException on a null replacement, so these codes
			// need both values set.
			String message = TextProvider.get("checkout", "payment", "creditcard_callcenter_closed");
			message = message.replace("$start", error.getErrorStart());
			message = message.replace("$end", error.getErrorEnd());

			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this).setTitle("checkout", "payment", "creditcard")
					.setMessage(message);
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();
		} else if (error.getErrorCode().equals("1810")) {
			// Same placeholder handling as code 0610, under the PayPal title.
			String message = TextProvider.get("checkout", "payment", "paypal_callcenter_closed");
			message = message.replace("$start", error.getErrorStart());
			message = message.replace("$end", error.getErrorEnd());

			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this).setTitle("checkout", "payment", "paypal")
					.setMessage(message);
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();

		} else if (error.getErrorCode().equals("3013")) {
			// Same placeholder handling, under the Android Pay title.
			String message = TextProvider.get("checkout", "payment", "android_pay_callcenter_closed");
			message = message.replace("$start", error.getErrorStart());
			message = message.replace("$end", error.getErrorEnd());

			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this)
					.setTitle("checkout", "payment", "android_pay").setMessage(message);
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();

		} else if (error.getErrorCode().equals("3113")) {
			// Same placeholder handling, under the PayU title.
			String message = TextProvider.get("checkout", "payment", "payu_callcenter_closed");
			message = message.replace("$start", error.getErrorStart());
			message = message.replace("$end", error.getErrorEnd());

			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this).setTitle("checkout", "payment", "payu")
					.setMessage(message);
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();

		} else if (error.getErrorCode().equals("3114")) {

			// Codes 3114, 3115 and 3112 all use the PayU title, each with a fixed text and no
			// placeholders.
			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this).setTitle("checkout", "payment", "payu")
					.setMessage("checkout", "payment", "payu_network_error");
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();

		} else if (error.getErrorCode().equals("3115")) {

			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this).setTitle("checkout", "payment", "payu")
					.setMessage("checkout", "payment", "payu_unavailable_error");
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();
		} else if (error.getErrorCode().equals("3112")) {

			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this).setTitle("checkout", "payment", "payu")
					.setMessage("checkout", "payment", "payu_not_available");
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();

		} else {
			// The fallback: connection-error title with the server's message text.
			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
			AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
			dialog.setMessage(error.getErrorMessage());
			AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
			dialog.show();
		}

	}

	/**
	 * Maps voucher codes 1301 to 1322 to localised texts, or returns null. Eight codes share
	 * voucher_unknown_error. Codes 1302, 1306, 1310, 1311, 1312 and 1317 put the server's message
	 * into a placeholder; for example, 1306 with message "10.00" replaces $minimum with "10.00".
	 */
	protected String processVoucherError(RequestError error) {

		String message = null;

		if (error.getErrorCode().equals("1301"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_code_invalid);
		else if (error.getErrorCode().equals("1302"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_expired)
					.replace("$expiration", error.getErrorMessage());
		else if (error.getErrorCode().equals("1303"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_count_zero);
		else if (error.getErrorCode().equals("1304"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_credit_zero);
		else if (error.getErrorCode().equals("1305"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		else if (error.getErrorCode().equals("1306"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_minimum_error)
					.replace("$minimum", error.getErrorMessage());
		else if (error.getErrorCode().equals("1307"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		else if (error.getErrorCode().equals("1308"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		else if (error.getErrorCode().equals("1309"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_timeout);
		else if (error.getErrorCode().equals("1310"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_product_error)
					.replace("$product", error.getErrorMessage());
		else if (error.getErrorCode().equals("1311"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_restaurant_error)
					.replace("$restaurant", error.getErrorMessage());
		else if (error.getErrorCode().equals("1312"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_restaurant_error)
					.replace("$restaurant", error.getErrorMessage());
		else if (error.getErrorCode().equals("1313"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		else if (error.getErrorCode().equals("1314"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		else if (error.getErrorCode().equals("1315"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_ip_error);
		else if (error.getErrorCode().equals("1316"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_newcustomer_error);
		else if (error.getErrorCode().equals("1317"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_not_started)
					.replace("$start", error.getErrorMessage());
		else if (error.getErrorCode().equals("1318"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		else if (error.getErrorCode().equals("1319"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		else if (error.getErrorCode().equals("1320"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_already_used);
		else if (error.getErrorCode().equals("1321"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_freeze_error);
		else if (error.getErrorCode().equals("1322"))
			message = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);

		return message;
	}

	/**
	 * A generic connection-error dialog with only an OK button; both error paths use it for code
	 * "-2".
	 */
	protected void showConnectionErrorDialog() {
		TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
		AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
		AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
		dialog.show();
	}

	protected void showSessionExpiredDialog() {
		TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
		AlertDialogExtensionsKt.setSessionExpiredErrorMessage(dialog);
		AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
		dialog.show();
	}

	protected void showLoginErrorDialog() {
		TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
		AlertDialogExtensionsKt.setLoginErrorMessage(dialog);
		AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
		dialog.show();
	}

	/**
	 * The "settings" button is paired with the DIALOG_CALLBACK_OPEN_DATE_SETTINGS dismiss
	 * callback, which onDialogResult answers by opening the system date settings.
	 */
	protected void showDateErrorDialog() {

		TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
		dialog.setTitle("takeaway", "dialog", "date_incorrect_title");
		dialog.setMessage("takeaway", "dialog", "date_incorrect_message_android");
		dialog.setPositiveButton("takeaway", "sidebar", "settings");
		dialog.setDismissCallback(DIALOG_CALLBACK_OPEN_DATE_SETTINGS);
		AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
		dialog.show();
	}

	/**
	 * Clears the stored password first, then updates the sidebar's login state. A user with old
	 * orders is offered an import. For example, a count of 1 shows the singular text, and a count
	 * of 3 shows the plural text with $number replaced by "3".
	 */
	protected void loginUserSuccessful() {
		userRepository.setPassword(null);
		User user = userRepository.getUser();

		if (sidebar != null)
			sidebar.notifyAuthenticationStatusChanged();

		if (user.getOldOrdersMaxCount() > 0) {
			String message = user.getOldOrdersMaxCount() == 1
					? getString(R.string.takeaway_page, R.string.login_dialog_section,
							R.string.login_import_order_message)
					: getString(R.string.takeaway_page, R.string.login_dialog_section,
							R.string.login_import_orders_message).replace("$number",
									String.valueOf(user.getOldOrdersMaxCount()));

			TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
			dialog.setTitle("takeaway", "sidebar", "order_history_button");
			dialog.setMessage(message);
			AlertDialogExtensionsKt.setCancelButtonAsNegative(dialog);
			dialog.setPositiveButton("takeaway", "login_dialog", "import_orders_button",
					Integer.valueOf(DIALOG_CALLBACK_IMPORT_ORDERS));
			dialog.show();

			// The count is cleared right after the dialog is shown, so the offer appears once per
			// login.
			userRepository.clearOldOrdersMaxCount();
		}
	}

	@Override
	public void onDialogResult(int result, @Nullable Bundle data) {
		super.onDialogResult(result, data);

		// Only the two callbacks of this class are handled; every other result is left to the
		// super call above.
		switch (result) {
		// Callback: Open Date Settings
		case DIALOG_CALLBACK_OPEN_DATE_SETTINGS:
			TakeawayLog.log("Date settings popup click event.");
			Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
			startActivity(intent);
			// This screen finishes after starting the system settings screen.
			finish();
			break;
		// Callback: Import Orders
		case DIALOG_CALLBACK_IMPORT_ORDERS:
			final User user = userRepository.getUser();
			// The user may have logged out between the offer and the tap; in that case nothing is
			// sent.
			if (!user.isLoggedIn())
				return;

			final ImportOrderRequestParameter params = new ImportOrderRequestParameter();
			params.setClientId(clientIdsRepository.getClientId());
			params.setCountry(configRepository.getCountry().getValue());
			params.setUserName(user.getUsernameOrEmail());
			params.setCredentials(user.getCredentials());

			RequestEventHandler eventHandler = new RequestEventHandler(this) {

				@Override
				public void onResult(RequestResult result) {

					processEmergencyMessage(result.getEmergencyMessage());
				}

				@Override
				public void onError(RequestError error) {
					TakeawayLog.log(new Throwable(error.getErrorMessage() + " " + params.getParameters()));
					// -2 == errorConnection
					if (error.getErrorCode().equals("-2")) {
						showConnectionErrorDialog();
					} else if (error.getErrorCode().equals("5101") || error.getErrorCode().equals(XMLUserLoginRequestParser.TOKEN_INVALID)) {
						if (userRepository.getUser().isLoggedIn())
							logoutUser();
						showLoginErrorDialog();
					} else if (error.getErrorCode().equals("5103")) {
						if (userRepository.getUser().isLoggedIn())
							logoutUser();
						showSessionExpiredDialog();
					} else {
						TakeawayAlertDialog dialog = new TakeawayAlertDialog(TakeawayActivity.this);
						AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
						dialog.setMessage(error.getErrorMessage());
						AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
						dialog.show();
					}
				}
			};

			dataset.getRequestHelper().sendImportOrderRequest(params, eventHandler);
		}
	}

	/**
	 * The tracking id switches to the client id before the dataset logout, then any open dialog is
	 * closed and the sidebar updates its login state.
	 */
	public void logoutUser() {
		trackingManager.trackUserId(clientIdsRepository.getClientId());
		dataset.logout();

		closeTakeawayDialog();

		if (sidebar != null)
			sidebar.notifyAuthenticationStatusChanged();

	}

	/*
	 * Password
	 */

	public void reenterPassword(String password, PasswordDialog.Mode mode) {
		userRepository.setPassword(password);
		if (mode == PasswordDialog.Mode.REENTER)
			loginUser(false);
	}

	/*
	 * Addresses
	 */

	public String getAddressIdByUserInputMatch(String userEnteredstreet, String postcode, String city) {
		// Only plain spaces are removed, not tabs or other whitespace.
		postcode = postcode.replaceAll(" ", "");

		if (configRepository.getCountry().getValue() != null
				&& (configRepository.getCountry().getValue()).getParentPostcodeRegex() != null) {
			postcode = matchPostcode(postcode);
		}

		User user = userRepository.getUser();
		if (configRepository.getCountry().getValue() == null || user.getAddresses() == null || !user.isLoggedIn())
			return null;

		for (UserAddress address : user.getAddresses()) {
			Country c = configRepository.getCountry().getValue();
			boolean houseNumberInFront = CountryConfigurationsKt.hasHouseNumberInFront(c);
			AddressFormatter formatter = new AddressFormatter();
			// The street line is built in the country's house-number order, so the input must use
			// the same order to match.
			String addressLine = formatter.format(houseNumberInFront, address.getStreet(), address.getHouseNumber());

			// The saved postcode is trimmed, has its spaces removed and goes through the same
			// country pattern as the input.
			String zipCode = address.getPostcode().trim().replaceAll(" ", "");
			if ((configRepository.getCountry().getValue()).getParentPostcodeRegex() != null)
				zipCode = matchPostcode(zipCode);
			// Only the saved city is trimmed; the entered city is compared as given.
			String addressCity = address.getCity().trim();

			boolean compareAddressLine = addressLine.equalsIgnoreCase(userEnteredstreet);
			boolean compareZipCode = zipCode.equalsIgnoreCase(postcode);
			boolean compareCity = addressCity.equalsIgnoreCase(city);

			if (compareAddressLine && compareZipCode && compareCity)
				return address.getAddressId();
		}
		return null;
	}

	/**
	 * Keeps only the part of the postcode that the country's parent pattern matches from the first
	 * character on; any other postcode comes back unchanged. With a pattern of four digits,
	 * "1234AB" becomes "1234", while "AB1234" stays as it is because its match starts at index 2.
	 * The current country must not be null.
	 */
	public String matchPostcode(String postcode) {

		Country country = configRepository.getCountry().getValue();
		// When null, it means that no processing of postcode is required
		if (country.getParentPostcodeRegex() != null) {

			String regex = country.getParentPostcodeRegex().toString();

			// The pattern is compiled again on every call from the country's stored value.
			Pattern pattern = Pattern.compile(regex);
			if (pattern != null && postcode != null) {
				Matcher m = pattern.matcher(postcode);
				// Filter out false positives
				if (m.find() && m.start() == 0 && m.group().length() > 0) {
					postcode = m.group();

				}
			}
		}

		return postcode;
	}

	/*
	 * Methods for Restaurants
	 */

	public void addRemoveFavorites(final Restaurant restaurant, String screenName) {
		// Works as a toggle. A known id takes the remove branch and any other id the add branch;
		// both then schedule the widget job, rebuild the dynamic shortcuts from getFavorites and
		// show a toast.
		if (favoriteRepository.containsBlocking(restaurant.id)) { // restaurant is already in favorites, so remove it
			// The removal runs on the calling thread, as addBlocking in the other branch does, so
			// the shortcuts below and the callers' favourites no longer hold the restaurant.
			favoriteRepository.removeBlocking(restaurant.id);
			// The widget job carries no favourite on delete, only the restaurant id.
			prepareWidgetAction(".widget.DELETE", restaurant.id, null);
			DynamicShortcutsManager.updateDynamicShortcuts(this, getFavorites(), configRepository.getCountry().getValue());
			trackingManager.trackUnfavoriteRestaurant(AnalyticsConst.INSTANCE.getEVENT_REMOVE_RESTAURANT_FROM_FAVORITES(), getCurrentAddress());

			Toast.makeText(this, TextProvider.get("takeaway", "favorite_dialog", "favorite_removed"), Toast.LENGTH_SHORT)
					.show();
		} else {
			String postalCode = "";
			DeliveryArea currentZoneCode = null;

			// Postcode and delivery area are recorded only when the country is unknown or not
			// polygon-only; otherwise the postcode stays "" and the area null.
			if (configRepository.getCountry().getValue() == null
					|| !CountryConfigurationsKt.isPolygonOnly(configRepository.getCountry().getValue())) {
				postalCode = dataset.getCurrentPostcode();
				currentZoneCode = dataset.getCurrentDeliveryArea() != null ? dataset.getCurrentDeliveryArea() : null;
			}

			String formattedAddress = "";
			if (dataset.getCurrentFormattedAddress() != null && !dataset.getCurrentFormattedAddress().isEmpty()) {
				formattedAddress = dataset.getCurrentFormattedAddress();
			} else {
				// With street "Main 1" and city "Town" the address becomes "Main 1 Town". With a
				// null street it falls back to the postcode, which may be "".
				String city = (dataset.getCurrentCity() != null && dataset.getCurrentCity().length() > 0) ? " " + dataset.getCurrentCity()
						: "";
				formattedAddress = (dataset.getCurrentStreet() != null) ? dataset.getCurrentStreet() + city : postalCode;
			}

			// Cuisines are joined with bare commas, without spaces.
			String cuisinesString = TextUtils.join(",", restaurant.getCuisines());

			// The polygon status is stored by its enum ordinal, so reordering that enum changes
			// the meaning of favourites already stored.
			final NewFavorite favorite = new NewFavorite(
					restaurant.id,
					restaurant.name,
					restaurant.getPolygonStatus().ordinal(),
					restaurant.getLogoImageUrl(),
					restaurant.getFormattedAddress(true),
					postalCode,
					formattedAddress,
					dataset.getSelectedLatitude(),
					dataset.getSelectedLongitude(),
					currentZoneCode,
					(configRepository.getCountry().getValue()).getCountryInternalCode(),
					cuisinesString,
					System.currentTimeMillis());
			// The insert runs on the calling thread before the shortcuts are rebuilt, so
			// getFavorites below already contains it.
			favoriteRepository.addBlocking(favorite);
			prepareWidgetAction(".widget.INSERT", restaurant.id, favorite);
			DynamicShortcutsManager.updateDynamicShortcuts(this, getFavorites(), configRepository.getCountry().getValue());
			if (trackingManager != null) {
				trackingManager.trackFavoriteRestaurant(AnalyticsConst.INSTANCE.getEVENT_ADD_RESTAURANT_TO_FAVORITES(), getCurrentAddress());
			}

			Toast.makeText(this, TextProvider.get("takeaway", "favorite_dialog", "favorite_added"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hands a favourite change to the widgets through a JobScheduler job. The extras hold the full
	 * action (package name plus suffix), every widget id of RestaurantWidgetProvider, the
	 * restaurant id and, for inserts, the serialised favourite.
	 */
	public void prepareWidgetAction(String action, String id, NewFavorite newFavorite) {
		JobInfo jobInfo;
		Context context = this.getApplicationContext();

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, RestaurantWidgetProvider.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

		PersistableBundle bundle = new PersistableBundle();
		bundle.putString("action", getPackageName() + action);
		bundle.putIntArray("keys", appWidgetIds);
		bundle.putString("id", id);
		if (newFavorite != null) {
			bundle.putString("favoriteString", RestaurantDataProvider.serializeFavorite(newFavorite));
		}

		ComponentName serviceComponent = new ComponentName(context, ReceiverJobService.class);
		// The job id is fixed at 17. JobScheduler replaces a still-pending job that has the same
		// id, so only the latest call's extras are kept while a job waits.
		jobInfo = new JobInfo.Builder(17, serviceComponent).setExtras(bundle).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();

		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		jobScheduler.schedule(jobInfo);
	}

	/*
	 * Methods for TakeawayDialog
	 */
	public void showTakeawayDialog(CleanedTakeawayDialog dialog, final Bundle savedInstanceState) {
		// The && binds tighter than ||, so the test reads: finishing, or (a dialog is showing and
		// its tag is EMERGENCY_DIALOG).
		if (isFinishing()
				|| takeawayDialog != null && takeawayDialog.isShowing()
						&& takeawayDialog.getTag().equals("EMERGENCY_DIALOG")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			return;
		}

		if (takeawayDialog != null && takeawayDialog.isShowing())
			closeTakeawayDialog();

		takeawayDialog = dialog;
		takeawayDialog.show();

		// The restore is posted so that it runs after the dialog has been shown. It reads the
		// field when it runs, so a dialog that replaced this one in the meantime receives the
		// bundle; a fresh dialog receives null.
		mainLayout.post(new Runnable() {

			@Override
			public void run() {
				if (isFinishing() || takeawayDialog == null)
					return;

				takeawayDialog.restoreDialog(savedInstanceState);
			}
		});

	}

	/**
	 * Passes the close on to the dialog and then reports getPageTag() to setCrashlyticsTracking;
	 * the field itself is left set.
	 */
	public void closeTakeawayDialog() {
		if (takeawayDialog != null)
			takeawayDialog.close();

		dataset.setCrashlyticsTracking(getPageTag());
	}

	/**
	 * Clears the slot as well as the dialog, so onResume has nothing to show again.
	 */
	public void dismissTakeawayDialog() {
		if (takeawayDialog != null && takeawayDialog.isShowing())
			takeawayDialog.dismiss();

		takeawayDialog = null;
		dataset.setCrashlyticsTracking(getPageTag());
	}

	/*
	 * Methods for TakeawayProgressDialog
	 */

	public void showProgressDialog(final String title, final String text, final View.OnClickListener listener) {
		if (isFinishing())
			return;

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		lockOrientation();

		progressDialog = new TakeawayProgressDialog(this, title, text, listener);
		progressDialog.show();
	}

	/**
	 * The dialog is touched only while the activity is not destroyed. The orientation is released
	 * only when a showing dialog was dismissed, and the field is always cleared.
	 */
	public void dismissProgressDialog() {
		if (!isActivityDestroyed()) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
		}
		progressDialog = null;
	}

	/*
	 * Helper methods
	 */

	public String getString(final int page, final int section, final int key) {
		return dataset.getString(getString(page), getString(section), getString(key));
	}

	public boolean hasLocationPermission() {
		return dataset.hasLocationPermission();
	}

	/**
	 * Hides the keyboard through the focused view's window token and then clears that focus;
	 * nothing happens when no view has focus.
	 */
	public void dismissKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null && getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			getCurrentFocus().clearFocus();
		}
	}

	/**
	 * The view takes focus first, because the input method is asked to show for that view;
	 * SHOW_IMPLICIT is only a request that may be ignored.
	 */
	public void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Stops the restaurant list's search for the device's position while it runs; the old header
	 * calls it when its suggestions close. The list has only that one request, so none is named.
	 */
	public void cancelLocationRequest(Object request) {
		if (content instanceof RestaurantListContent) {
			((RestaurantListContent) content).cancelLocationRequest();
		}
	}

	/**
	 * Lists the restaurants of a city picked in the old header, searched as a postcode: a city of
	 * several districts gives the list's delivery area picker.
	 */
	public void getVietnamDeliveryArea(VietnamDeliveryArea city) {
		if (content instanceof RestaurantListContent) {
			((RestaurantListContent) content).updateSearchLocation(new PostcodeNominatim(dataset.getCurrentCountry().getIsoCode(), city.getNodeId(), city.getNodeName()));
		}
	}

	/**
	 * Lists the restaurants of a district picked in the old header, searched as a picked delivery
	 * area of a postcode. A search from the position and a restaurant to open are not offered here.
	 */
	public void searchForVietnamDistrict(VietnamDeliveryArea city, VietnamDeliveryArea district, boolean fromGeoLocation, String restaurantId) {
		if (content instanceof RestaurantListContent) {
			((RestaurantListContent) content).updateSearchLocation(new SubAreaNominatim(dataset.getCurrentCountry().getIsoCode(), district.getNodeId(), district.getNodeName(), city.getNodeName(), null, null));
		}
	}

	/**
	 * Turns the display rotation and the current orientation into one fixed orientation. For
	 * example, rotation 90 in landscape gives LANDSCAPE, and rotation 270 in landscape gives
	 * REVERSE_LANDSCAPE. A portrait screen at rotation 90 becomes REVERSE_PORTRAIT. An unknown
	 * rotation uses the plain orientations.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void lockOrientation() {

		final int orientation = getResources().getConfiguration().orientation;

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final int rotation = windowManager.getDefaultDisplay().getRotation();

		switch (rotation) {

		case Surface.ROTATION_0:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;

		case Surface.ROTATION_90:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			break;

		case Surface.ROTATION_180:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			break;

		case Surface.ROTATION_270:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;

		default:
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;

		}
	}

	/**
	 * Returns null when no country is loaded. Otherwise it formats with the country's ISO code and
	 * default language together with the current language.
	 */
	public String getCurrencyString(BigDecimal value) {
		if (configRepository.getCountry().getValue() == null)
			return null;

		return ExtensionsKt.asCurrencyString(
				value,
				(configRepository.getCountry().getValue()).getIsoCode(),
				(configRepository.getCountry().getValue()).getDefaultLanguage(),
				configRepository.getCurrentLanguage());
	}

	/**
	 * German, French and English each get their locale's number format, and any other language
	 * gets the device default; 12345 becomes "12.345" in German and "12,345" in English.
	 */
	public String getPointsFormated(int points) {
		Language language = configRepository.getCurrentLanguage();
		NumberFormat format = language == Language.DE ? NumberFormat.getInstance(Locale.GERMAN)
				: language == Language.FR ? NumberFormat.getInstance(Locale.FRENCH)
						: language == Language.EN ? NumberFormat.getInstance(Locale.ENGLISH)
								: NumberFormat.getInstance();

		return format.format(points);
	}

	/**
	 * Scales a bitmap so its height equals the dimension resource, using the tablet dimension on
	 * tablets, and keeps the aspect ratio. A 200x100 image with a 48px dimension gets bounds
	 * 0,0,96,48. The height is a double so that 150/100 yields 1.5, not 1. The resource must be a
	 * bitmap drawable.
	 */
	public BitmapDrawable createScaledBitmap(int imageResourceId, int resourseId, int tabletResourceId) {
		resourseId = ContextKt.isTablet(this) ? tabletResourceId : resourseId;

		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(imageResourceId);
		double height = drawable.getIntrinsicHeight();
		drawable.setBounds(0, 0,
				(int) (drawable.getIntrinsicWidth() / (height)
				* getResources().getDimensionPixelSize(resourseId)),
				(getResources().getDimensionPixelSize(resourseId)));
		return drawable;
	}

	/**
	 * Once the dataset has loaded, the sidebar updates its login state.
	 */
	@Override
	public void onDatasetLoaded() {
		super.onDatasetLoaded();
		if (sidebar != null)
			sidebar.notifyAuthenticationStatusChanged();
	}

	/**
	 * Subclasses return their page tag. closeTakeawayDialog and dismissTakeawayDialog report it to
	 * setCrashlyticsTracking, so the default reports null.
	 */
	public String getPageTag() {
		return null;
	}

	/**
	 * Only passes the notification on to the base class.
	 */
	@Override
	public void postParseNotification(long id, @NotNull String bodyFirebaseNotification,
			@NotNull String bodyParseNotification) {
		super.postParseNotification(id, bodyFirebaseNotification, bodyParseNotification);
	}

	/*
	 * HockeyApp
	 */

	private void checkForHockeyAppUpdates() {
		UpdateManager.register(this, getString(R.string.hockeyapp_id));
	}

	/**
	 * Registers this screen with HockeyApp's crash manager under the same id.
	 */
	private void checkForHockeyAppCrashes() {
		CrashManager.register(this, getString(R.string.hockeyapp_id));
	}

	/**
	 * Set by the inset listener that onCreate installs; it stays 0 until insets are first applied.
	 */
	private int windowInsetTop = 0;
	/**
	 * Stays false below API 28 and until insets are first applied.
	 */
	private boolean hasDisplayCutout;
	/**
	 * Every listener passed to setWindowInsetListener; the one platform listener calls them in the
	 * order they were added.
	 */
	private List<Function1<WindowInsets, Unit>> insetListeners = new ArrayList<>();

	public int getWindowInsetTop() {
		return windowInsetTop;
	}

	public boolean hasDisplayCutout() {
		return hasDisplayCutout;
	}

	/*
	 * Order Mode
	 */

	public void setOrderMode(final OrderMode mode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				content.clearPolyline();
			}
		});
	}

	/**
	 * The dataset takes the new mode at once on the calling thread; the texts and the content then
	 * follow on the UI thread.
	 */
	protected void switchOrderMode(OrderMode mode) {
		TakeawayLog.log("Ordering mode switched to mode :" + mode.getType());

		dataset.setOrderingMode(mode);
		runOnUiThread(() -> {
			resetTexts();
			content.onSwitchOrderingMode(mode);
		});
	}

	/*
	 * Accessibility
	 */

	public boolean isAccessibilityEnabled() {
		return dataset.isAccessibilityEnabled();
	}

	/*
	 * Country
	 */

	public void resetForSetCountry() {
		boolean pickupEnabled = configRepository.getCountry().getValue() != null
				&& (configRepository.getCountry().getValue()).getPickupEnabled();

		dataset.setCurrentPostcode(null);
		dataset.setCurrentDeliveryArea(null);
		dataset.setCurrentFormattedAddress(null);
		dataset.setCurrentStreet(null);
		dataset.setCurrentCity(null);
		dataset.setCurrentHouseNumber(null);
		dataset.setRestaurantList(new RestaurantList());
		dataset.setOrderingMode(pickupEnabled ? dataset.getOrderMode() : OrderMode.DELIVERY);

		if (sidebar != null)
			sidebar.setup();
	}

	/*
	 * Resend e-mail verification
	 */
	public void resendEmailVerification(final String email) {
		final ResendVerificationEmailRequestParameter params = new ResendVerificationEmailRequestParameter();
		params.setEmail(email);
		String countryCode = configRepository.getCountry().getValue() == null ? ""
				: (configRepository.getCountry().getValue()).getCountryInternalCode();
		params.setCountryCode(countryCode);

		String siteCode = configRepository.getCountry().getValue() == null ? ""
				: (configRepository.getCountry().getValue()).getSitecode() + "";
		params.setSiteCode(siteCode);
		params.setLanguageCode(configRepository.getCurrentLanguage().getIso());

		RequestEventHandler eventHandler = new RequestEventHandler(this) {

			@Override
			public void onResult(RequestResult resultObj) {
				ResendVerificationEmailRequestResult result = (ResendVerificationEmailRequestResult) resultObj;
				if (!result.isSuccess()) {
					Toast.makeText(TakeawayActivity.this,
							TakeawayActivity.this.getString(R.string.takeaway_page, R.string.create_account_section,
									R.string.create_account_error_service_not_available),
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(RequestError error) {
				TakeawayLog.log(new Throwable(error.getErrorMessage() + " " + params.getParameters()));
				Toast.makeText(TakeawayActivity.this,
						TakeawayActivity.this.getString(R.string.takeaway_page, R.string.create_account_section,
								R.string.create_account_error_service_not_available),
						Toast.LENGTH_LONG).show();
			}
		};

		dataset.getRequestHelper().sendVerificationEmailRequest(params, eventHandler);
	}

	/*
	 * Inbox
	 */

	public void startInboxActivity() {
		closeDrawer();

		Intent intent = new Intent(getApplicationContext(), InboxActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
	}

	/*
	 * In App
	 */

	private void registerAccengeInAppMessagesListener() {
		A4S.get(TakeawayActivity.this).setInAppInflatedCallback(new A4S.Callback<InApp>() {
			@Override
			public void onResult(InApp data) {
				accengageHelper.processAccengageInAppMessage(data);
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Log.w("ErrorAccengage: ", errorMessage);
			}
		});
	}

	/**
	 * Shows the count in the sidebar and, when the content is the restaurant list, in its header.
	 */
	public void updateUnreadCount(int unreadCount) {
		if (sidebar != null) {
			sidebar.setInboxMessageCount(unreadCount);
		}

		if (content instanceof RestaurantListContent) {
			((RestaurantListContent) content).setInboxUnreadCount(unreadCount);
		}
	}

	public boolean checkEmailAddress(String email) {
		if (userRepository.getUser().isLoggedIn()) {
			return true;
		}
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * Empty hook; subclasses override it to act when the map animation ends.
	 */
	public void onShowMapAnimationEnd(){

	}

	/**
	 * Used by dismissProgressDialog so that a destroyed window is not touched.
	 */
	public boolean isActivityDestroyed() {
		return isDestroyed();
	}

	/**
	 * Adds the listener and installs one platform listener on activityRoot again. Since that
	 * listener walks the whole list, every earlier listener still runs; the insets are returned
	 * unconsumed, so child views still receive them.
	 */
	public void setWindowInsetListener(Function1<WindowInsets, Unit> listener) {
		insetListeners.add(listener);
		findViewById(R.id.activityRoot).setOnApplyWindowInsetsListener((view, windowInsets) -> {
			for (kotlin.jvm.functions.Function1<WindowInsets, Unit> listeners : insetListeners) {
				listeners.invoke(windowInsets);
			}
			return windowInsets;
		});
	}

	/**
	 * Loads, on the calling thread, the favourites stored under the current country's internal
	 * code; the shortcut updates use it, and it needs a loaded country.
	 */
	private List<NewFavorite> getFavorites() {
		return favoriteRepository.getBlocking((configRepository.getCountry().getValue()).getCountryInternalCode());
	}

	/**
	 * Looks the id up by itself, on the calling thread.
	 */
	public boolean isFavoriteRestaurant(String restaurantId) {
		return favoriteRepository.containsBlocking(restaurantId);
	}


}
