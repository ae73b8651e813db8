package com.telvinor.android.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.telvinor.android.CartTools;
import com.telvinor.android.EventTrackerManager;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.OrderOverviewContent;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.activity.header.SmallHeader;
import com.telvinor.android.data.Country;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.Product;
import com.telvinor.android.data.Restaurant;
import com.telvinor.android.data.UserInfo;
import com.telvinor.android.externals.Appirater;
import com.telvinor.android.externals.Tools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This activity will be loaded after a successful order submission.
 *
 */
public class OrderOverviewActivity extends TakeawayActivity {

	private Restaurant restaurant = null;
	private Order order = null;
	
	private boolean isPaused = false;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 105:
			case 106: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The callback runs only for the first result, and only when content is an
					// OrderOverviewContent.
					if(content != null && content instanceof OrderOverviewContent) {
						((OrderOverviewContent) content).permissionGrantedCallback(requestCode);
					}
				}
				// Runs whether or not permission was granted. The permission dialog paused the
				// activity, so the flag is reset before the map is redrawn without animation.
				isPaused = false;
				initMap(false);
				break;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Does nothing while finishing or while the content fragment is not added. The order is taken
	 * from the dataset if not yet set.
	 */
	private void initMap(boolean animateCamera) {
		if (!isFinishing()) {
			if (content.isAdded()) {
				if (order == null) {
					order = dataset.getCurrentOrder();
				}
				((OrderOverviewContent) this.content).initializeMap(order.getLatitude(), order.getLongitude(), animateCamera);
			}
		}
	}
	
	public boolean getPausedState() {
		return isPaused;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
   public void onStart() {
      super.onStart();

      //used to distinguish screen rotations
      if ((oldScreenConfiguration & 0x80) != 128) {
         EventTrackerManager.trackOrderOverviewPage();
      }
      // -1 has every bit set, so a later onStart skips the page tracking unless
      // oldScreenConfiguration is changed again before then.
      oldScreenConfiguration = -1;
   }
	
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}
	
	@Override
	protected void initHeader() {
		this.header = new SmallHeader();
	}

	@Override
	protected void initContent() {
		this.content = new OrderOverviewContent();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in layoutLoaded so the popup keeps its state across recreation.
		outState.putBoolean("popup_visible", ((OrderOverviewContent) this.content).isPopupVisible());
	}

	@Override
	protected void layoutLoaded(Bundle savedInstanceState) {
		super.layoutLoaded(savedInstanceState);
		
		boolean showPopup = true;
		
		if (isTablet()) {
			header.resetSearchTexts("", "", null);
		}
		
		if (savedInstanceState != null) {
			showPopup = savedInstanceState.getBoolean("popup_visible");
			
			// A rater dialog open before recreation is rebuilt by calling appLaunched again.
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
		
		// Without a current order and its restaurant, this screen cannot be shown.
		if (dataset.getCurrentOrder() == null || dataset.getCurrentOrder().getRestaurant() == null) {
			this.goToMain();
			this.header.toggleDeliverySwitchButton(false);
			return;
		}
		
		this.order = dataset.getCurrentOrder();
		this.restaurant = this.order.getRestaurant();

		// Tracking, conversion reports and the missing-number dialog run only on first creation,
		// so a recreated activity does not report the same order twice.
		if (savedInstanceState == null) {
			// Delivery method "0" is passed as 1 and any other value as 3. A non-numeric method
			// string throws NumberFormatException.
			BigDecimal totalPriceWithVoucherDiscounts = CartTools.countTotalForTracking(this.restaurant, Integer.parseInt(order.getDeliveryMethod()) == 0 ? 1 : 3, true);
			BigDecimal deliveryCosts = CartTools.countTotalDeliveryCosts(this.restaurant.getDeliveryCosts(), totalPriceWithVoucherDiscounts);
			// The currency comes from the country's first supported language plus its local code.
			// An empty language list throws here.
			String currency = NumberFormat.getCurrencyInstance(new Locale(dataset.getCurrentCountry().getSupportedLanguages().get(0), dataset.getCurrentCountry().getCountryLocal())).getCurrency().getCurrencyCode();

			BigDecimal totalDiscount = CartTools.countTotalDiscount(this.restaurant, new ArrayList<>(), getDataset().getOrderingMode());
			// The plastic bag count is based on the total after discount, not on the
			// voucher-adjusted tracking total.
			BigDecimal total = CartTools.countTotalPrice(this.restaurant, getDataset().getOrderingMode()).subtract(totalDiscount);

			int productQuantity = order.getProducts().size();
			int plasticBagQuantity;

			if (this.restaurant.getPlasticBag() != null) {
				plasticBagQuantity = this.restaurant.getPlasticBag().getNumberOfBags(total, productQuantity);
			} else {
				plasticBagQuantity = 0;
			}
			EventTrackerManager.trackOrderItemQuantity(productQuantity, plasticBagQuantity);

			EventTrackerManager.trackTransaction(Integer.parseInt(order.getDeliveryMethod()) == 3, order, totalPriceWithVoucherDiscounts, deliveryCosts, currency, createItemsForGtm(currency), dataset.getIsReOrder());

			// Cleared after reporting so later orders are not tracked as reorders.
			dataset.setIsReorder(false);
			String currentcountry = this.dataset.getCurrentCountry().getCountryCode();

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

			if (order.getOrderNumber() == null) {
				this.showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_missing_ordernumber),null, null), null);
			}
		}
		
		// Runs on every layout load, including after recreation. Only the current order keeps the
		// ordered products from here on.
		if (this.dataset.getRestaurantList() != null) {
			// Clear the cart and voucher of every restaurant
			for(Restaurant r : this.dataset.getRestaurantList()) {
				r.setCart(new ArrayList<Product>());
				r.setVoucher(null);
			}
		}

		((OrderOverviewContent) this.content).initializePopup(showPopup);
		
		if (dataset.checkPlayServices(this)) {
		
			// A position of exactly 0,0 is treated as having no coordinates. Geocoder blocks on
			// I/O, so lookup runs off the main thread.
			if (order.getLatitude() == 0.0 && order.getLongitude() == 0.0) {
				Thread thread = new Thread() {
					public void run() {
						double myLat = 0;
						double myLong = 0;
	
						Geocoder geocoder = new Geocoder(OrderOverviewActivity.this, new Locale(OrderOverviewActivity.this.dataset.getCurrentLanguage().getLanguageCode()));
						List<Address> possibleAddresses = new ArrayList<Address>();
	
						try {
							//Gather part of the address for searching with the geocoder
							String searchString = OrderOverviewActivity.this.order.getAddress().getFormattedAddress(OrderOverviewActivity.this.dataset.getCurrentCountry().getCountryCode(), true);
	
							if (OrderOverviewActivity.this.dataset.isCountry("239")) {
								searchString += " " + OrderOverviewActivity.this.order.getAddress().getVietnamDistrict().getNodeName();
							} else {
								searchString += ", " + OrderOverviewActivity.this.order.getAddress().getPostcode();
							}
							//Add countrylocal
							searchString += ", " + OrderOverviewActivity.this.dataset.getCurrentCountry().getCountryLocal();
	
							// At most 10 candidates. The first one with both latitude and
							// longitude is used.
							possibleAddresses = geocoder.getFromLocationName(searchString, 10);
						} catch (IOException e) {
							e.printStackTrace();
						}
	
						for (Address possibleAddress : possibleAddresses) {
							if (possibleAddress.hasLatitude() && possibleAddress.hasLongitude()) {
								myLat = possibleAddress.getLatitude();
								myLong = possibleAddress.getLongitude();
								break;
							}
						}
	
						// A geocoded point at exactly 0,0 also falls back to the selected
						// location.
						if (myLat == 0 && myLong == 0) {
							//Fall back to the selected location
							myLat = OrderOverviewActivity.this.dataset.getSelectedLatitude();
							myLong = OrderOverviewActivity.this.dataset.getSelectedLongitude();
						}
	
						OrderOverviewActivity.this.order.setLatitude(myLat);
						OrderOverviewActivity.this.order.setLongitude(myLong);
	
						if (!OrderOverviewActivity.this.isFinishing()) {
							// The map is touched only on the UI thread, and not at all once the
							// activity is finishing.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The camera animates only when the activity was not restored
									// from saved state.
									initMap(savedInstanceState == null);
								}
							});
						}
					}
				};
	
				thread.start();
			} else {
				initMap(savedInstanceState == null);
			}
		} else {
			((OrderOverviewContent) this.content).hideMapButton();
		}
		
		this.header.toggleDeliverySwitchButton(false);
	}
	
	@Override
	public void onResume() {
		this.isPaused = false;
		super.onResume();
		setNewRelicTracking(getPageTag());
		// A null country list means app data was lost, so this screen cannot continue.
		if (dataset.getCountryList() == null) {
			activityOutofDate();
		}
		
	}
	
	/**
	 * Merges only runs of adjacent equal products into one item, so a cart [A, A, B, A] yields
	 * A×2, B×1, A×1. The price is always null.
	 */
	private ArrayList<Map<String, String>> createItemsForGtm(String currency) {
		ArrayList<Map<String, String>> items = new ArrayList<Map<String,String>>();
		if (this.restaurant.getCart() != null) {
			for (int i = 0; i < this.restaurant.getCart().size(); i++) {
				Product p = this.restaurant.getCart().get(i);
				int count = 1;
				while(i + 1 < this.restaurant.getCart().size()) {
					Product q = this.restaurant.getCart().get(i + 1);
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
	protected void loginUserSuccessfull(UserInfo userInfo) {
		super.loginUserSuccessfull(userInfo);
		((OrderOverviewContent) this.content).toggleRegisterButton();
	}
	
	@Override
	public void logoutUser() {
		super.logoutUser();
		((OrderOverviewContent) this.content).toggleRegisterButton();
	}
	
	@Override
	public void parseFoodTrackerNotification(String notificationMessage) {
		super.parseFoodTrackerNotification(notificationMessage);
		((OrderOverviewContent) this.content).setFoodTrackerMessage();
	}
	
	public void tweetOrder() {
		if (dataset.getCurrentCountry() != null) {
			Country country = dataset.getCurrentCountry();

			String tweetMessage = getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_tweet_message);
			String url = "www." + country.getUrlName().toLowerCase(Locale.ENGLISH);

			tweetMessage = tweetMessage.replace("$restaurant", restaurant.getName());
			tweetMessage = tweetMessage.replace("$url", url);
			tweetMessage = tweetMessage.replace("$twitter", country.getTwitterAccount() != null ? country.getTwitterAccount() : "");
			// Over 140 characters, the short message is used. It has no $restaurant placeholder.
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
				if (!resInfo.isEmpty()) {
					for (ResolveInfo info : resInfo) {
						String packageName = info.activityInfo.packageName;
						
						boolean isBrowser = false;
						// Any package containing ".browser", or listed in browser_packages, is
						// left out of the choice.
						if (packageName.contains(".browser")) {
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
					if (tweetIntentOptions.size() > 0) {
						// The first app becomes the chooser's main intent and the rest are added
						// as initial intents.
						Intent chooserIntent = Intent.createChooser(tweetIntentOptions.remove(0), getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_select_twitter_app));
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, tweetIntentOptions.toArray(new Parcelable[] {}));
						startActivity(chooserIntent);
					} else {
						// Only browsers can handle the link, so it is opened without a chooser.
						startActivity(tweetIntent);
					}
				} else {
					this.showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(R.string.foodtracker_page, R.string.popup_section, R.string.popup_tweet_fail), null, null), null);
				}
			}
		}
	}
	
	/**
	 * Ordering mode changes are ignored on this screen.
	 */
	@Override
	public void setOrderingMode(int mode, boolean showNotification) {
		
	}
	
	/**
	 * The current order is cleared first, so returning here afterwards goes through the
	 * missing-order branch.
	 */
	public void goToMain() {
		dataset.setCurrentOrder(null);
		if (!isFinishing()) {
			activityOutofDate();
		}
	}
	
	@Override
	public void onBackPressed() {
		this.goToMain();
	}
	
	@Override
	public String getPageTag() {
		return "Success";
	}
}
