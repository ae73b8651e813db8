/*
 * Shows the loyalty shop in a dialog: the user's point balance, or a not-logged-in message, sits
 * above a WebView that loads a bundled HTML page chosen by country and language. onCreate picks a
 * phone or tablet layout, injects ConfigRepository, binds the views and calls loadData, which
 * fills the points area through setPointsData before loading the page. The logged-in flag and the
 * raw points string travel with the dialog: onSaveInstanceState writes them next to the WebView
 * state, and restoreDialog reads them back and redraws only the points area instead of loading the
 * page again. A chrome client shows and hides the progress bar while the page loads.
 */
package com.telvinor.android.activity.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.telvinor.android.Dataset;
import com.telvinor.android.LegacyTools;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.ext.ContextKt;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.enums.Language;
import com.telvinor.android.views.TakeawayTextView;

import javax.inject.Inject;

/**
 * Dialog showing loyalty shop in a WebView.
 */
@Deprecated
public class LoyaltyShopWebViewDialog extends CleanedTakeawayDialog {
	public static final String TAG = "LOYALTY_SHOP_WEBVIEW_DIALOG"; //$NON-NLS-1$

	protected WebView webView;

	protected ProgressBar progressBar;

	protected TakeawayTextView dialogHeader;

	protected TakeawayTextView loyaltyShopPointsMessage;

	protected TakeawayTextView loyaltyShopPoints;

	private Activity activity;

	private Dataset dataset;

	/**
	 * Starts true and is not changed in this class; setPointsData uses it to pick which
	 * not-logged-in message to show.
	 */
	private boolean loyaltyPointsAvailable = true;

	private boolean loggedIn;

	@Inject
	protected ConfigRepository configRepository;

	/**
	 * Kept as the raw string it was passed in and parsed only when shown, so the saved state holds
	 * exactly what was passed in.
	 */
	private String loyalty_points;

	private AppCompatImageButton dialogCloseButton;

	/**
	 * The application must be a Dataset, because it is cast here. With this constructor alone,
	 * loggedIn stays false and only the not-logged-in message is shown.
	 */
	public LoyaltyShopWebViewDialog(FragmentActivity activity) {
		super(activity, "", true, true); //$NON-NLS-1$

		this.activity = activity;
		dataset = (Dataset) activity.getApplication();
	}
	
	public LoyaltyShopWebViewDialog(FragmentActivity activity, boolean loggedIn, String loyalty_points) {
		this(activity);
		this.loggedIn = loggedIn;
		this.loyalty_points = loyalty_points;
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (ContextKt.isTablet(activity)) {
			setContentView(R.layout.loyalty_shop_tablet);
		} else {
			setContentView(R.layout.loyalty_shop);
		}

		// Has to run before loadData below, which reads configRepository.
		TakeawayApplication.getOrderFlowComponent().inject(this);

		// fullScreen is inherited; the same value is used for both the width and the height of the
		// window.
		int dialogWidth = fullScreen ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;

		getWindow().setLayout(dialogWidth, dialogWidth);
		getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
		
		dialogHeader = findViewById(R.id.dialogHeader);
		loyaltyShopPointsMessage = findViewById(R.id.loyaltyShopPointsMessage);
		loyaltyShopPoints = findViewById(R.id.loyaltyShopPoints);

		dialogHeader.setText(dataset.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_loyalty_shop));

		webView = findViewById(R.id.webview);
		progressBar = findViewById(R.id.loading);

		webView.setWebViewClient(getWebViewClient());
		webView.setWebChromeClient(getWebChromeClient());		

		webView.setPadding(0, 0, 0, 0);
		webView.setFocusable(true);

		// Settings are applied before loadData so the first page load already uses them.
		setWebSettings(webView.getSettings());

		loadData();

		// With accessibility on, the points, message, web page and progress bar are left out of
		// the accessibility tree.
		if (dataset.isAccessibilityEnabled()) {
			ViewCompat.setImportantForAccessibility(loyaltyShopPoints, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
			ViewCompat.setImportantForAccessibility(loyaltyShopPointsMessage, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
			ViewCompat.setImportantForAccessibility(webView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
			ViewCompat.setImportantForAccessibility(progressBar, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
		
		dialogCloseButton = (AppCompatImageButton) findViewById(R.id.dialogCloseButton);
		
		if (cancelable) {
			dialogCloseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {				
					close();
				}
    		});
			
    		// Updating close button accessibility
    		dialogCloseButton.setContentDescription(dataset.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_close_button) + ". " //$NON-NLS-1$
    	    		+ (dataset.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_close_hint))
    	    		);
		} else {
			// A non-cancelable dialog hides its close button and also refuses back presses and
			// touches outside, so only code can close it.
			dialogCloseButton.setVisibility(View.GONE);
			dialogCloseButton.setContentDescription(null);
			setCanceledOnTouchOutside(false);
			setCancelable(false);
		}	

		// Runs after either branch, so this comma-joined label is the description the button ends
		// up with.
		dialogCloseButton.setContentDescription(dataset.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_close_button) + ", " //$NON-NLS-1$
	    		+ dataset.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_close_hint)
	    		);
	}

	private void loadData() {
		setPointsData();

		// Country codes are matched as strings. If neither branch matches, no page is loaded and
		// only the points area is filled.
		if (!dataset.isLieferserviceDE() && configRepository.countryMatches("2")) { //$NON-NLS-1$
			// German gets the German page; any other language gets the English one.
			if (configRepository.getCurrentLanguage() == Language.DE) {
				webView.loadUrl("file:///android_asset/html/loyalty_points_lieferando_de.html"); // !LEGACY 
			} else {
				webView.loadUrl("file:///android_asset/html/loyalty_points_lieferando_en.html"); // !LEGACY 
			}
		} else if (configRepository.countryMatches("180")) { //$NON-NLS-1$
			// Polish gets the Polish page; any other language gets the English one.
			if (configRepository.getCurrentLanguage() == Language.PL) {
				webView.loadUrl("file:///android_asset/html/loyalty_points_pyszne_pl.html"); // !LEGACY 
			} else {
				webView.loadUrl("file:///android_asset/html/loyalty_points_pyszne_en.html"); // !LEGACY 
			}
		}
	}

	private void setPointsData() {
		if (loggedIn) {
			int points = 0;
			try {
				// For example, "1250" gives 1250. A null or non-numeric string such as "12a"
				// throws NumberFormatException, which is logged, and 0 is shown instead.
				points = Integer.valueOf(loyalty_points);
			} catch (NumberFormatException e) {
				TakeawayLog.log(e);
			}
			
			loyaltyShopPoints.setText(LegacyTools.getInstance().getPointsFormated(activity, points));
			loyaltyShopPoints.setVisibility(View.VISIBLE);
			loyaltyShopPointsMessage.setText(dataset.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_loyalty_points)); // !LEGACY

			// The oval icon is drawn to the left of the point count.
			VectorDrawableCompat drawable = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_oval, null);

			loyaltyShopPoints.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		} else {
			// When logged out the count is hidden and only the message remains.
			loyaltyShopPoints.setVisibility(View.GONE);

			if (loyaltyPointsAvailable) {
				loyaltyShopPointsMessage.setText(dataset.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_loyalty_points_not_loggedin)); // !LEGACY
			} else {
				loyaltyShopPointsMessage.setText(dataset.getString(R.string.takeaway_page, R.string.sidebar_section,
						R.string.loyalty_points_not_available)); // !LEGACY
			}
		}
	}

	/**
	 * Turns on JavaScript and DOM storage for the page, and turns off built-in zoom controls and
	 * the wide viewport.
	 */
	protected void setWebSettings(WebSettings settings) {
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(false);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
	}

	protected WebViewClient getWebViewClient() {
		return new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
			}
			
			// Returning false lets this WebView load every link itself instead of handing it to
			// another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			// Any load error is shown to the user as a short toast carrying the WebView's
			// description.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}
		};
	}

	protected WebChromeClient getWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// For example, progress 30 shows a hidden bar, and 100 hides it again; a visible
				// bar is left alone below 100.
				if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		};
	}	

	/**
	 * The content is set directly with setContentView in onCreate, so nothing is supplied here.
	 */
	@Override
	protected View getContent() {
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle outInstanceState) {
		super.onSaveInstanceState(outInstanceState);

		// The WebView state shares the dialog's bundle with the two keys below, which
		// restoreDialog reads back.
		webView.saveState(outInstanceState);
		
		outInstanceState.putBoolean("loggedIn", loggedIn); //$NON-NLS-1$
		outInstanceState.putString("loyalty_points", loyalty_points); //$NON-NLS-1$
	}

	/**
	 * Uses webView, so it relies on onCreate having run. With saved state, it restores the page
	 * and redraws only the points; without it, it loads everything again.
	 */
	@Override
	public void restoreDialog(Bundle savedInstanceState) {
		if (activity != null) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
				
				loggedIn = savedInstanceState.getBoolean("loggedIn"); //$NON-NLS-1$
				loyalty_points = savedInstanceState.getString("loyalty_points"); //$NON-NLS-1$
				setPointsData();
			} else {
				loadData();
			}
		}		
	}

	@Override
	public String getTag() {
		return TAG;
	}
}
