/*
 * Shows an order right after it has been submitted. The order's restaurant and menu come from
 * SuccessPageViewModel, and showOrder then reports the transaction to analytics and conversion
 * tracking, clears the carts and hands a map position to OrderOverviewContent. That position comes
 * from geocoding the order's address on a background thread, or from the dataset's selected
 * location if geocoding gives nothing. initMap passes it to the content and runs again after a
 * permission result. Transaction tracking and conversion reporting happen only when the activity
 * starts without saved state.
 */
package com.telvinor.android.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.ViewModelProviders;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.telvinor.android.CartTools;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.content.OrderOverviewContent;
import com.telvinor.android.activity.header.SmallHeader;
import com.telvinor.android.analytics.consts.AnalyticsConst;
import com.telvinor.android.core.successpage.SuccessPageViewModel;
import com.telvinor.android.deprecateddata.Cart;
import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.deprecateddata.Product;
import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.ext.ContextKt;
import com.telvinor.android.externals.Appirater;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract;
import com.telvinor.android.repositories.restaurant.model.Restaurant;
import com.telvinor.android.ui.dialog.AlertDialogExtensionsKt;
import com.telvinor.android.ui.dialog.TakeawayAlertDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * This activity will be loaded after a successful order submission.
 *
 */
public class OrderOverviewActivity extends TakeawayActivity {

	/**
	 * Filled in by showOrder from the success page data. Null until that data arrives or when the
	 * order cannot be shown.
	 */
	private Restaurant restaurant = null;
	private Menu menu = null;
	private Order order = null;
	/** Where the order goes on the map; 0,0 until the order's address is geocoded. */
	private double latitude = 0.0;
	private double longitude = 0.0;
	
	/**
	 * True from onPause until onResume or a permission result clears it, and read by the content
	 * through getPausedState.
	 */
	private boolean isPaused = false;

	/**
	 * Created in initHeader before super.init, so addFragments can place it inside the content.
	 */
	private SmallHeader header;

	/**
	 * Set by the order flow component in onCreate and used to build SuccessPageViewModel in
	 * layoutLoaded.
	 */
	@Inject
	ViewModelInjectionFactory factory;
	
	/**
	 * Both request codes are handled alike: a grant is forwarded to the content, then the map is
	 * rebuilt without animation whether or not permission was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 105:
			case 106: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if(content != null && content instanceof OrderOverviewContent) {
						((OrderOverviewContent) content).permissionGrantedCallback(requestCode);
					}
				}
				isPaused = false;
				initMap(false);
				break;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Passes the current coordinates to the content, which may still be 0,0 if geocoding has not
	 * finished. Does nothing while finishing or while the content fragment is not added, so an
	 * early call just leaves the map as it is.
	 */
	private void initMap(boolean animateCamera) {
		if (!isFinishing()) {
			if (content.isAdded()) {
				if (order == null) {
					order = dataset.getCurrentOrder();
				}
				((OrderOverviewContent) this.content).initializeMap(latitude, longitude, animateCamera);
			}
		}
	}
	
	public boolean getPausedState() {
		return isPaused;
	}

	/** The restaurant of the order, once loaded. */
	public Restaurant getRestaurant() {
		return restaurant;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs after super.onCreate and fills factory before layoutLoaded needs it.
		TakeawayApplication.getOrderFlowComponent().inject(this);
	}
	
	@Override
   public void onStart() {
      super.onStart();

      //used to distinguish screen rotations
      if ((oldScreenConfiguration & 0x80) != 128) {
         trackingManager.trackOrderOverviewPage(AnalyticsConst.INSTANCE.getEVENT_SHOW_ORDER_OVERVIEW(), getCurrentAddress());
      }
      // -1 has every bit set, so the 0x80 test on -1 gives 128, and a later onStart skips the page
      // event unless something assigns oldScreenConfiguration again.
      oldScreenConfiguration = -1;
   }
	
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}
	
	/**
	 * The header comes before the content, which init() creates.
	 */
	@Override
	protected void init() {
		initHeader();
		super.init();
	}

	protected void initHeader() {
		this.header = new SmallHeader();
	}

	/**
	 * The header goes at the top of the content, which holds the place for it.
	 */
	@Override
	protected void addFragments() {
		super.addFragments();
		content.getChildFragmentManager().beginTransaction().replace(R.id.orderOverviewHeader, header).commitNow();
	}

	/**
	 * Every cast to OrderOverviewContent in this class relies on this being the content type.
	 */
	@Override
	protected void initContent() {
		this.content = new OrderOverviewContent();
	}
	
	/**
	 * The popup flag is stored under the key that layoutLoaded reads back, so the two keys must
	 * stay equal.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("popup_visible", ((OrderOverviewContent) this.content).isPopupVisible());
	}

	@Override
	protected void layoutLoaded(Bundle savedInstanceState) {
		super.layoutLoaded(savedInstanceState);
		
		boolean showPopup = true;
		
		if (ContextKt.isTablet(this)) {
			header.resetSearchTexts("", "", null);
		}
		
		// On restore the popup keeps its saved visibility, and the rating prompt is relaunched
		// only if it was the open dialog. A fresh start resets the header layout and always calls
		// Appirater.
		if (savedInstanceState != null) {
			showPopup = savedInstanceState.getBoolean("popup_visible");
			
			if (savedInstanceState.getString("dialog") != null) {
				String dialogTag = savedInstanceState.getString("dialog");
				if (dialogTag.equals("APPRATER_DIALOG")) {
					Appirater.appLaunched(this);
				}
			}
		} else {
			this.header.setLayoutMode(0, false);
			
			Appirater.appLaunched(this);
		}

		// The order names its restaurant by id: the restaurant and its menu are loaded as the
		// success page loads them, and the order is shown once they are here.
		final boolean popupVisible = showPopup;
		if (dataset.getCurrentOrder() != null) {
			// The ViewModel outlives configuration changes, so init and loadMenu run once per
			// order screen. Each restore only observes the data it already holds.
			SuccessPageViewModel viewModel = ViewModelProviders.of(this, factory).get(SuccessPageViewModel.class);
			// The observer calls showOrder each time the data is emitted, so showOrder may run
			// more than once.
			viewModel.getSuccessPageData().observe(this, data -> showOrder(savedInstanceState, popupVisible, data));
			if (!viewModel.getInitialized()) {
				viewModel.init();
				viewModel.loadMenu(dataset.getCurrentOrder().getRestaurantId());
			}
		} else {
			showOrder(savedInstanceState, popupVisible, null);
		}
	}

	/**
	 * data is null only when there is no current order. The || then stops before
	 * data.getRestaurant() is called, and the activity leaves through goToMain.
	 */
	private void showOrder(Bundle savedInstanceState, boolean showPopup, SuccessPageViewModel.SuccessPageData data) {
		if (dataset.getCurrentOrder() == null || data.getRestaurant() == null) {
			this.goToMain();
			this.header.toggleDeliverySwitchButton(false);
			return;
		}
		
		this.order = dataset.getCurrentOrder();
		this.restaurant = data.getRestaurant();
		this.menu = data.getMenu();

		if (savedInstanceState == null) {
			// The delivery method is the order mode's number. A non-numeric method string throws
			// NumberFormatException. The cart holds the ordered products, at the location the order
			// was placed from; the delivery costs are what the location adds to the total.
			OrderMode orderMode = OrderMode.getValue(Integer.parseInt(order.getDeliveryMethod()));
			Cart cart = new Cart();
			cart.getProductList().addAll(order.getProducts());
			List<DiscountAbstract> discounts = this.menu.getDiscounts(Calendar.getInstance());
			BigDecimal totalPriceWithVoucherDiscounts = CartTools.calculateOrderTotal(this.restaurant, getIntent().getParcelableExtra("restaurantlist_location"), cart, orderMode, discounts, this.menu.getPlasticBag(), true, -1);
			// The same cart is totalled with and without the location, and only the location side
			// changes. For example, totals of 25.50 and 23.00 give delivery costs of 2.50.
			BigDecimal deliveryCosts = totalPriceWithVoucherDiscounts.subtract(CartTools.calculateOrderTotal(this.restaurant, null, cart, orderMode, discounts, this.menu.getPlasticBag(), true, -1));
			// The currency code comes from a locale built from the country's first language and
			// its ISO code, for example Locale("de", "DE") gives EUR.
			String currency = NumberFormat.getCurrencyInstance(new Locale(dataset.getCurrentCountry().getLanguages().get(0).getIso(), dataset.getCurrentCountry().getIsoCode())).getCurrency().getCurrencyCode();

			// Counts list entries, so a product listed twice counts twice.
			int productQuantity = order.getProducts().size();
			int plasticBagQuantity;

			// The restaurant adds one bag to an order in the bag's order modes.
			if (this.menu.getPlasticBag() != null && this.menu.getPlasticBag().getOrderMode().isActiveOrderMode(orderMode)) {
				plasticBagQuantity = 1;
			} else {
				plasticBagQuantity = 0;
			}
			trackingManager.trackOrderItemQuantity(AnalyticsConst.INSTANCE.getEVENT_ORDER_ITEM_QUANTITY(), getCurrentAddress(), productQuantity, plasticBagQuantity);

			// The delivery method number is compared with 3 to get the flag passed to tracking.
			trackingManager.trackTransaction(AnalyticsConst.INSTANCE.getEVENT_TRANSACTION(), getCurrentAddress(), Integer.parseInt(order.getDeliveryMethod()) == 3, order.getOrderId(), totalPriceWithVoucherDiscounts, deliveryCosts, currency, createItemsForGtm(currency), getIntent().getBooleanExtra("extra_is_reorder", false));

			// Removed after use so that a later run of showOrder in this activity reads the
			// reorder flag as false.
			getIntent().removeExtra("extra_is_reorder");
			String currentcountry = this.dataset.getCurrentCountry().getCountryInternalCode();

			// One conversion is reported for each known internal country code, and any other code
			// reports none.
			if (currentcountry != null) {
				if (currentcountry.equals("1"))
					AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID_1", "YOUR_CONVERSION_LABEL_1", "1.000000", true);
				else if (currentcountry.equals("2"))
					AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID_2", "YOUR_CONVERSION_LABEL_2", "1.000000", true);
				else if (currentcountry.equals("3"))
					AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID_3", "YOUR_CONVERSION_LABEL_3", "1.000000", true);
				else if (currentcountry.equals("4"))
					AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID_4", "YOUR_CONVERSION_LABEL_4", "1.000000", true);
				else if (currentcountry.equals("5"))
					AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID_5", "YOUR_CONVERSION_LABEL_5", "1.000000", true);
				else if (currentcountry.equals("6"))
					AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID_6", "YOUR_CONVERSION_LABEL_6", "1.000000", true);
				else if (currentcountry.equals("8"))
					AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID_8", "YOUR_CONVERSION_LABEL_8", "1.000000", true);
				else if (currentcountry.equals("239"))
					AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID_239", "YOUR_CONVERSION_LABEL_239", "1.000000", true);
			}

			// Without an order number the user is warned by dialog, but the screen still
			// continues.
			if (order.getOrderNumber() == null) {
				AlertDialogExtensionsKt.setOkButtonAsPositive(new TakeawayAlertDialog(this).setTitle(getString(R.string.takeaway_page), getString(R.string.dialog_section), getString(R.string.dialog_notification_title)).setMessage(getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_missing_ordernumber))).show();
			}
		}
		
		if (this.dataset.getRestaurantList() != null) {
			// Clear the cart and voucher of every restaurant
			this.dataset.clearCarts();
		}

		((OrderOverviewContent) this.content).initializePopup(showPopup);
		
		// Without Play services no map is set up, and the map button is hidden instead.
		if (dataset.checkPlayServices()) {
		
			// Geocoding runs only while both coordinates are still 0,0. Once a position has been
			// found, a later call goes straight to initMap.
			if (latitude == 0.0 && longitude == 0.0) {
				// Geocoder lookups block, so they run on a separate thread, and only the map
				// update returns to the UI thread.
				Thread thread = new Thread() {
					public void run() {
						double myLat = 0;
						double myLong = 0;
	
						Geocoder geocoder = new Geocoder(OrderOverviewActivity.this, new Locale(OrderOverviewActivity.this.dataset.getCurrentLanguage().getIso()));
						List<Address> possibleAddresses = new ArrayList<Address>();
	
						try {
							//Gather part of the address for searching with the geocoder
							String searchString = OrderOverviewActivity.this.order.getAddress().getFormattedAddress(OrderOverviewActivity.this.dataset.getCurrentCountry().getCountryInternalCode(), true);
	
							if (OrderOverviewActivity.this.dataset.isCountry("239")) {
								searchString += " " + OrderOverviewActivity.this.order.getAddress().getVietnamDistrict().getNodeName();
							} else {
								searchString += ", " + OrderOverviewActivity.this.order.getAddress().getPostcode();
							}
							//Add countrylocal
							searchString += ", " + OrderOverviewActivity.this.dataset.getCurrentCountry().getIsoCode();
	
							// Asks for up to 10 matches. A null result or an IOException leaves an
							// empty list, which leads to the fallback below.
							possibleAddresses = geocoder.getFromLocationName(searchString, 10);
							if (possibleAddresses == null) {
								possibleAddresses = new ArrayList<Address>();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
	
						// Takes the first match that has both coordinates. Later matches are
						// ignored even if closer.
						for (Address possibleAddress : possibleAddresses) {
							if (possibleAddress.hasLatitude() && possibleAddress.hasLongitude()) {
								myLat = possibleAddress.getLatitude();
								myLong = possibleAddress.getLongitude();
								break;
							}
						}
	
						// A match lying exactly at 0,0 is treated like no match.
						if (myLat == 0 && myLong == 0) {
							//Fall back to the selected location
							myLat = OrderOverviewActivity.this.dataset.getSelectedLatitude();
							myLong = OrderOverviewActivity.this.dataset.getSelectedLongitude();
						}
	
						OrderOverviewActivity.this.latitude = myLat;
						OrderOverviewActivity.this.longitude = myLong;
	
						// The result is dropped if the activity is already finishing. The
						// coordinates are still stored.
						if (!OrderOverviewActivity.this.isFinishing()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									initMap(savedInstanceState == null);
								}
							});
						}
					}
				};
	
				thread.start();
			} else {
				// A known position is reused. The camera is animated only when the activity was
				// not restored.
				initMap(savedInstanceState == null);
			}
		} else {
			((OrderOverviewContent) this.content).hideMapButton();
		}
		
		// The delivery switch is turned off on both the success path and the early-exit path.
		this.header.toggleDeliverySwitchButton(false);
	}
	
	@Override
	public void onResume() {
		this.isPaused = false;
		super.onResume();
		dataset.setCrashlyticsTracking(getPageTag());
		// With no country list loaded, the activity is treated as out of date.
		if (configRepository.getCountryList().getValue() == null) {
			activityOutofDate();
		}
		
	}
	
	/**
	 * Builds one analytics item for each run of adjacent equal products. For [A, A, B, A] this
	 * gives A with quantity 2, B with 1 and then A with 1 again, so equal products that are not
	 * adjacent stay separate.
	 */
	private ArrayList<Map<String, String>> createItemsForGtm(String currency) {
		ArrayList<Map<String, String>> items = new ArrayList<Map<String,String>>();
		if (this.order.getProducts() != null) {
			for (int i = 0; i < this.order.getProducts().size(); i++) {
				Product p = this.order.getProducts().get(i);
				int count = 1;
				// The inner loop moves i forward past each duplicate, so the outer i++ lands on
				// the next different product.
				while(i + 1 < this.order.getProducts().size()) {
					Product q = this.order.getProducts().get(i + 1);
					if (q.equals(p)) {
						i++;
						count++;
					} else {
						break;
					}
				}
				HashMap<String, String> currentItem = new HashMap<String, String>();
				currentItem.put("name", p.getName());
				currentItem.put("category", p.getCategoryName());
				// Every item is sent with a null price, and the total goes separately through
				// trackTransaction.
				currentItem.put("price", null);
				currentItem.put("currency", currency);
				currentItem.put("quantity", count + "");
				items.add(currentItem);
			}
		}
		return items;
	}
	
	@Override
	public void addRemoveFavorites(Restaurant r, String unique_id) {
		super.addRemoveFavorites(r, unique_id);
		
		((OrderOverviewContent) this.content).setFavoriteButton();
	}
	
	@Override
	protected void loginUserSuccessful() {
		super.loginUserSuccessful();
		((OrderOverviewContent) this.content).toggleRegisterButton();
	}
	
	@Override
	public void logoutUser() {
		super.logoutUser();
		((OrderOverviewContent) this.content).toggleRegisterButton();
	}
	
	/**
	 * The content refreshes its food tracker text for every notification, even one about another
	 * order.
	 */
	@Override
	public void postParseNotification(long id, String notificationMessage, String orderId) {
		super.postParseNotification(id, notificationMessage, orderId);
		// The message is this order's food tracker status when it is about this order.
		if (order != null && orderId.equals(order.getOrderId())) {
			order.setFoodTrackerMessage(notificationMessage);
		}
		((OrderOverviewContent) this.content).setFoodTrackerMessage();
	}
	
	/**
	 * Opens a tweet about the order in a non-browser app if any can take it. Does nothing when
	 * there is no current country or when URL encoding fails.
	 */
	public void tweetOrder() {
		if (dataset.getCurrentCountry() != null) {
			Country country = dataset.getCurrentCountry();

			String tweetMessage = getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_tweet_message);
			String url = "www." + country.getPlatformName().toLowerCase(Locale.ENGLISH);

			tweetMessage = tweetMessage.replace("$restaurant", restaurant.getName());
			tweetMessage = tweetMessage.replace("$url", url);
			tweetMessage = tweetMessage.replace("$twitter", country.getTwitterAccount() != null ? country.getTwitterAccount() : "");
			// Over 140 characters, the short text replaces it, and that text fills in only the URL
			// and the account.
			if (tweetMessage.length() > 140) {
				tweetMessage = getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_tweet_message_short);
				tweetMessage = tweetMessage.replace("$url", url);
				tweetMessage = tweetMessage.replace("$twitter", country.getTwitterAccount() != null ? country.getTwitterAccount() : "");
			}

			String tweetUrl = null;
			try {
				tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", Tools.urlEncode(tweetMessage));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (tweetUrl != null) {
				Uri uri = Uri.parse(tweetUrl);
				Intent tweetIntent = new Intent(Intent.ACTION_VIEW, uri);

				List<Intent> tweetIntentOptions = new ArrayList<Intent>();
				List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(tweetIntent, 0);
				// No handler at all shows a failure dialog. If only browsers can handle the
				// intent, the plain intent is started instead of a chooser.
				if (!resInfo.isEmpty()) {
					for (ResolveInfo info : resInfo) {
						String packageName = info.activityInfo.packageName;
						
						boolean isBrowser = false;
						if (packageName.contains(".browser")) {
							// A browser is recognised by ".browser" in its package name or by a
							// match in R.array.browser_packages.
							isBrowser = true; // browsers are left out of the app choice
						} else {
							String[] browserPackages = getResources().getStringArray(R.array.browser_packages);
							for (String browserPackage : browserPackages) {
								if (packageName.equals(browserPackage)) {
									isBrowser = true;
									break;
								}
							}
						}
						if (isBrowser == false) {
							Intent tweetIntentOption = new Intent(Intent.ACTION_VIEW, uri);
							tweetIntentOption.setPackage(packageName);
							tweetIntentOptions.add(tweetIntentOption);
						}
					}
					// The first app becomes the chooser's target and the rest go in as extra
					// initial intents. For example, three apps give one target and two extras.
					if (tweetIntentOptions.size() > 0) {
						Intent chooserIntent = Intent.createChooser(tweetIntentOptions.remove(0), getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_select_twitter_app));
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, tweetIntentOptions.toArray(new Parcelable[] {}));
						startActivity(chooserIntent);
					} else {
						startActivity(tweetIntent);
					}
				} else {
					AlertDialogExtensionsKt.setOkButtonAsPositive(new TakeawayAlertDialog(this).setTitle(getString(R.string.takeaway_page), getString(R.string.dialog_section), getString(R.string.dialog_notification_title)).setMessage(getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_tweet_fail))).show();
				}
			}
		}
	}
	
	/**
	 * Order mode changes are ignored on this screen.
	 */
	@Override
	public void setOrderMode(OrderMode mode) {
		
	}
	
	/**
	 * The current order is cleared first, so a later showOrder or a restore here takes the exit
	 * path again.
	 */
	public void goToMain() {
		dataset.setCurrentOrder(null);
		if (!isFinishing()) {
			activityOutofDate();
		}
	}
	
	/**
	 * Back never returns to the previous screen and always goes through goToMain.
	 */
	@Override
	public void onBackPressed() {
		this.goToMain();
	}
	
	/**
	 * Also set as the crash tracking tag in onResume.
	 */
	@Override
	public String getPageTag() {
		return "Success";
	}
}
