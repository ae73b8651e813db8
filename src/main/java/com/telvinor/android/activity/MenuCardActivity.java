/*
 * Shows one restaurant's menu, keeps that restaurant's cart in step with it, and hosts two bottom
 * sheets: food information and restaurant details. The menu is requested by the restaurant_id
 * intent extra and arrives through MenuViewModel LiveData, which onCreate observes for errors,
 * emergency messages, the menu and the restaurant. Each restaurant emission passes a delivery-area
 * (polygon) check and then processRestaurant. That method turns any cart already held for the
 * restaurant into the orderListToParse string and empties the cart. initialize then has reorder
 * rebuild the cart from the current menu. Error and polygon dialogs report back through request
 * codes handled in onDialogResult.
 */
package com.telvinor.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.telvinor.android.CartTools;
import com.telvinor.android.Dataset;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.basket.BasketActivity;
import com.telvinor.android.activity.content.MenuCardContent;
import com.telvinor.android.activity.content.aboutrestaurant.RestaurantBottomSheetFragment;
import com.telvinor.android.activity.content.foodinformation.FoodInformationFragment;
import com.telvinor.android.analytics.CurrentAddress;
import com.telvinor.android.analytics.consts.AnalyticsConst;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.core.menu.MenuViewModel;
import com.telvinor.android.deprecateddata.Cart;
import com.telvinor.android.deprecateddata.Order;
import com.telvinor.android.deprecateddata.Product;
import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct;
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType;
import com.telvinor.android.repositories.deliveryarea.DeliveryAreaResult;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.enums.PolygonStatus;
import com.telvinor.android.repositories.location.model.RestaurantListLocation;
import com.telvinor.android.repositories.menu.model.Category;
import com.telvinor.android.repositories.menu.model.FoodInformationProvider;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.menu.model.products.Addition;
import com.telvinor.android.repositories.menu.model.products.AdditionGroup;
import com.telvinor.android.repositories.menu.model.products.ProductGroup;
import com.telvinor.android.repositories.menu.model.products.ProductSize;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListParameters;
import com.telvinor.android.repositories.restaurant.model.Restaurant;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.repositories.time.ServerTimeRepository;
import com.telvinor.android.ui.activity.ActivityTransitionsKt;
import com.telvinor.android.ui.behavior.TakeawayBottomSheetBehaviour;
import com.telvinor.android.ui.dialog.AlertDialogExtensionsKt;
import com.telvinor.android.ui.dialog.TakeawayAlertDialog;
import com.telvinor.android.util.CartProductsConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * The Menu card activity.
 */
public class MenuCardActivity extends TakeawayActivity<MenuCardContent> implements IBasketHolder {

    /**
     * Placeholder inside the localized "restaurant closed" text; reorder and addProductToCart
     * replace it with the restaurant name before showing the toast.
     */
    private static final String RESTAURANT_TAG = "$restaurant";
    /**
     * The menu that comes from API.
     */
    private Menu menu;
    /**
     * The selected restaurant.
     */
    private Restaurant restaurant;
    /**
     * The Order list to parse.
     */
    private String orderListToParse = null;
    /**
     * Indicates whether menu has been loaded or not.
     */
    private boolean menuLoaded = false;
    /**
     * Set to true whenever an error dialog is shown, so onResume shows the connection error dialog
     * again after the activity returns. Only the DIALOG_CALLBACK_FINISH branch clears it, just
     * before finishing.
     */
    private boolean menuLoadingError = false;
    /**
     * The three codes are handed to dialogs through setDismissCallback and come back as
     * requestCode in onDialogResult. They only need to be distinct from each other.
     */
    private static final int DIALOG_CALLBACK_FINISH = 33;
    private static final int DIALOG_CALLBACK_BACK_TO_RESTAURANT_LIST = 35;
    private static final int DIALOG_CALLBACK_BACK_TO_RESTAURANT_LIST_ADDRESS = 37;
    /**
     * Snapshot of the dataset order mode, taken in onCreate. onResume compares it with the current
     * mode to see whether the mode changed while the screen was away, and if so rebuilds the menu
     * list.
     */
    private OrderMode orderMode;
    /**
     * Both are created in setupFoodInformationFragment, which runs only once a restaurant has been
     * emitted. Until then they are null, which is why onBackPressed checks bottomSheet for null.
     */
    private FoodInformationFragment foodInformationFragment;
    private BottomSheetBehavior<View> bottomSheet;
    /**
     * Anchor view of the last food information request. When that sheet hides while accessibility
     * is on, focus is announced back on this view.
     */
    private View lastFocusedView;
    private MenuViewModel viewModel;
    /**
     * Restaurant details sheet. On a fresh start setupRestaurantBottomSheetFragment creates it;
     * after recreation restoreState looks it up again by its tag.
     */
    private RestaurantBottomSheetFragment restaurantBottomSheetFragment;
    private TakeawayBottomSheetBehaviour<View> restaurantBottomSheetBehaviour;
    private View menuCardRestaurantBottomSheetHolder;
    /**
     * Read from the intent in onCreate. It is used for the restaurant list lookup, order total
     * calculation and delivery area resolution in addProductToCart.
     */
    private RestaurantListLocation restaurantListLocation;



    /**
     * The three injected fields are only filled by the inject call in onCreate, so nothing may use
     * them before that call.
     */
    @Inject
    public ViewModelInjectionFactory factory;

    @Inject
    protected RestaurantListRepository restaurantListRepository;

    @Inject
    ServerTimeRepository serverTimeRepository;

    /**
     * Both fields start out null. Later code treats null as "not set up yet", for example onResume
     * and restoreState.
     */
    public MenuCardActivity() {
        this.lastFocusedView = null;
        this.restaurantBottomSheetFragment = null;
    }


    /**
     * Only restaurant_id and restaurantlist_location are required. The other extras may be null;
     * order_list is read in layoutLoaded on a fresh start to seed a reorder.
     */
    public static Intent starterIntent(@NonNull Context context,
                                       @NonNull String restaurantId,
                                       @NonNull RestaurantListLocation restaurantListLocation,
                                       @Nullable String orderList,
                                       @Nullable String restaurantName,
                                       @Nullable String restaurantLogoUrl,
                                       @Nullable Float restaurantRating,
                                       @Nullable Integer restaurantRatingCount) {
        // The Float and Integer arguments are objects, so Java chooses the Serializable putExtra
        // overload instead of unboxing. A null rating or count is therefore stored as null and
        // does not throw.
        return new Intent(context, MenuCardActivity.class)
                .putExtra("restaurant_id", restaurantId)
                .putExtra("restaurantlist_location", restaurantListLocation)
                .putExtra("order_list", orderList) // optional
                .putExtra("restaurant_name", restaurantName) // optional
                .putExtra("restaurant_logo_url", restaurantLogoUrl) // optional
                .putExtra("restaurant_rating", restaurantRating) // optional
                .putExtra("restaurant_rating_count", restaurantRatingCount); // optional
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must come right after super and before the factory is used to build the view
        // model.
        super.onCreate(savedInstanceState);
        TakeawayApplication.getOrderFlowComponent().inject(this);
        TakeawayLog.log("MCA onCreate", getIntent());

        viewModel =
                ViewModelProviders.of(this, factory).get(MenuViewModel.class);
        // Taken before the restart check, so orderMode is set even when onCreate returns early.
        orderMode = dataset.getOrderMode();

        // When restartApp returns true, the rest of setup is skipped: no observers are registered
        // and no bottom sheets are configured.
        if (restartApp()) {
            return;
        }

        restaurantListLocation = getIntent().getParcelableExtra("restaurantlist_location");

        // Branch order matters. A null error, a connection error or a null message all lead to the
        // connection dialog. MENU_INVALID sends the user back to the restaurant list.
        // UNSPECIFIED_ERROR with an empty message also uses the connection dialog, and only the
        // remaining errors show their server message. Each dialog branch ends the activity once
        // dismissed.
        viewModel.getRequestError().observe(this, requestError -> {
            if (requestError == null ||
                    requestError.getErrorCode() == RequestErrorType.CONNECTION_ERROR.getValue() ||
                    requestError.getMessage() == null) {
                showConnectionError();
            } else if (requestError.getErrorCode() == RequestErrorType.MENU_INVALID.getValue()) {
                Intent intent = new Intent(this, RestaurantListActivity.class);
                // CLEAR_TOP makes an existing restaurant list instance come back to the front with
                // the activities above it removed, instead of a second list being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ActivityTransitionsKt.transitionExitSlideLeftEnterSlideLeft(this);
            } else if (requestError.getErrorCode() == RequestErrorType.UNSPECIFIED_ERROR.getValue() && (requestError.getMessage() == null || requestError.getMessage().isEmpty())) {
                showConnectionError();
            } else {
                showRequestError(requestError.getMessage());
            }
        });

        // The view model's message is wrapped in the older EmergencyMessage type that
        // processEmergencyMessage takes; null emissions are ignored.
        viewModel.getEmergencyMessage().observe(this, emergencyMessage -> {
            if (emergencyMessage != null) {
                com.telvinor.android.deprecateddata.EmergencyMessage message =
                        new com.telvinor.android.deprecateddata.EmergencyMessage(emergencyMessage);
                processEmergencyMessage(message);
            }
        });

        // Only stores the menu and runs isValid against the current order mode. Its return value
        // is not used, and the list is not redrawn here; that happens when the restaurant arrives
        // or on resume.
        viewModel.getMenu().observe(this, menu -> {
            if (menu != null) {
                this.menu = menu;
                this.menu.isValid(dataset.getOrderMode());
            }
        });

        // Drives the main flow. It refreshes the details sheet, then runs processRestaurant, which
        // loads the list and rebuilds the cart, but only when the polygon check passes. After that
        // it rebuilds the food sheet and the basket. The menu is read from the field, so if it has
        // not arrived yet initialize logs an IllegalStateException and skips the list.
        viewModel.getRestaurant().observe(this, restaurant -> {
            if (restaurant != null) {
                this.restaurant = restaurant;
                if (restaurantBottomSheetFragment != null) {
                    restaurantBottomSheetFragment.setInfoTabs(restaurant, menu);
                }
                // A false result means a polygon dialog may be up, and the menu is not processed.
                // Its dismissal leads through onDialogResult back to the restaurant list.
                if (checkRestaurantPolygonStatus()) {
                    processRestaurant();
                    content.updateView();
                }
                setupFoodInformationFragment();
                updateBasket();

                // Looks up this restaurant in the cached restaurant list for the same location.
                // Only when it is found is the menu page tracked and the list's cuisines copied
                // onto the restaurant.
                RestaurantListItem restaurantListItem = restaurantListRepository.findItem(new RestaurantListParameters(restaurantListLocation, null, null), this.restaurant.getId());
                if (restaurantListItem != null) {
                    trackingManager.trackMenuPage(AnalyticsConst.INSTANCE.getEVENT_SHOW_MENU(), getCurrentAddress(), restaurantListItem);
                    this.restaurant.setCuisines(restaurantListItem.getCuisines());
                }
            }
        });

        // The behaviour is set up on every creation, but the fragment only on a fresh start. After
        // recreation the fragment manager restores the fragment itself, and restoreState finds it
        // again by tag.
        setupRestaurantBottomSheet();
        if (savedInstanceState == null) setupRestaurantBottomSheetFragment();
    }

    /**
     * Handles the dismissal of the dialogs created in this class. Request codes it does not know
     * are ignored.
     */
    @Override
    public void onDialogResult(int requestCode, @Nullable Bundle data) {
        switch (requestCode) {
            case DIALOG_CALLBACK_FINISH:
                menuLoadingError = false;
                finish();
                break;
            // The status is forced to POLYGON_DELIVERY and the street cleared before leaving, so
            // the next check of this restaurant object passes. The list is then opened with
            // isPostcodeChanged false.
            case DIALOG_CALLBACK_BACK_TO_RESTAURANT_LIST:
                TakeawayLog.log("Set polygon status to delivery");
                restaurant.setPolygonStatus(PolygonStatus.POLYGON_DELIVERY);
                dataset.setCurrentStreet(null);
                openRestaurantListScreen(false);
                break;
            // Same reset as above, but the list is started directly with showAddressDialog set and
            // without a transition animation.
            case DIALOG_CALLBACK_BACK_TO_RESTAURANT_LIST_ADDRESS:
                TakeawayLog.log("Set polygon status to delivery");
                restaurant.setPolygonStatus(PolygonStatus.POLYGON_DELIVERY);
                dataset.setCurrentStreet(null);
                Intent intent = new Intent(this, RestaurantListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("showAddressDialog", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * Update basket.
     */
    public void updateBasket() {
        // The id is read from the intent rather than from restaurant, so this works before the
        // restaurant has loaded. onResume still calls it only once both restaurant and menu are
        // present.
        String restaurantId = this.getIntent().getStringExtra("restaurant_id");
        Cart cart = dataset.getCart(restaurantId);
        content.updateBasket(cart);
    }

    private void showConnectionError() {
        // The flag is set before the dialog is shown so that onResume can bring the dialog back.
        // Dismissing it goes to DIALOG_CALLBACK_FINISH, which clears the flag and finishes.
        menuLoadingError = true;
        TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
        AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
        AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
        dialog.setDismissCallback(DIALOG_CALLBACK_FINISH);
        dialog.show();
    }

    /**
     * Same flow as the connection dialog, but the server message is shown as-is under a localized
     * error title.
     */
    private void showRequestError(String error) {
        menuLoadingError = true;
        TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
        dialog.setTitle("orders", "empty_state", "error_title");
        dialog.setMessage(error);
        dialog.setDismissCallback(DIALOG_CALLBACK_FINISH);
        dialog.show();
    }

    /**
     * Returns true only for NO_POLYGON and POLYGON_DELIVERY. POLYGON_NO_DELIVERY and
     * POLYGON_NO_COORDINATES each show a dialog whose dismissal routes to a different
     * onDialogResult branch. Any other status returns false without a dialog. It requires
     * restaurant to be non-null.
     */
    private boolean checkRestaurantPolygonStatus() {
        if ((restaurant.getPolygonStatus() == PolygonStatus.NO_POLYGON) || (restaurant.getPolygonStatus() == PolygonStatus.POLYGON_DELIVERY)) {
            TakeawayLog.log("Process restaurant data");
            return true;
        }
        if (restaurant.getPolygonStatus() == PolygonStatus.POLYGON_NO_DELIVERY) {
            TakeawayLog.log("Restaurant is polygon but has no delivery");
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(this).setTitle("takeaway", "polygon", "delivery_address").setMessage("takeaway", "polygon", "no_delivery").setDismissCallback(DIALOG_CALLBACK_BACK_TO_RESTAURANT_LIST);
            AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
            dialog.show();
        } else if (restaurant.getPolygonStatus() == PolygonStatus.POLYGON_NO_COORDINATES) {
            TakeawayLog.log("Set polygon status to delivery");
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(this).setTitle("takeaway", "polygon", "delivery_address").setMessage("takeaway", "polygon", "address_invalid").setDismissCallback(DIALOG_CALLBACK_BACK_TO_RESTAURANT_LIST_ADDRESS);
            AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
            dialog.show();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        dataset.setCrashlyticsTracking(getPageTag());

        // A null country list is taken as missing app configuration; in that case
        // activityOutofDate runs instead of refreshing the screen.
        if (configRepository.getCountryList().getValue() != null) {
            content.updateView();

            if (menuLoadingError) {
                TakeawayLog.log("Show menu loading error dialog.");
                TakeawayAlertDialog dialog = new TakeawayAlertDialog(this);
                AlertDialogExtensionsKt.setConnectionErrorMessage(dialog);
                AlertDialogExtensionsKt.setOkButtonAsPositive(dialog);
                dialog.setDismissCallback(DIALOG_CALLBACK_FINISH);
                dialog.show();
            }
        } else {
            TakeawayLog.log("Activity out of date");
            activityOutofDate();
        }

        // The details tabs are refreshed only while that sheet is expanded, so the tabs on screen
        // reflect a restaurant or menu that changed while the activity was paused.
        if (restaurantBottomSheetFragment != null
                && restaurantBottomSheetBehaviour != null
                && restaurantBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED
        ) {
            restaurantBottomSheetFragment.setInfoTabs(restaurant, menu);
        }

        // Both must be loaded because the basket view is built from the cart for this restaurant.
        // Before loading, the restaurant observer refreshes the basket itself.
        if (this.restaurant != null && menu != null) {
            updateBasket();
        }

        // If the order mode changed elsewhere, for example from delivery to pickup, the products
        // are reloaded for the new mode and the snapshot updated, so the next resume does not
        // rebuild again.
        if (orderMode != dataset.getOrderMode()) {
            setMenuList();
            orderMode = dataset.getOrderMode();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //init
        oldScreenConfiguration = -1;
    }

    @Override
    protected void initContent() {
        // After recreation the fragment manager already holds the restored MenuCardContent under
        // this tag. Reusing it keeps its state and avoids attaching a second copy.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MenuCardContent");
        if (fragment instanceof MenuCardContent) {
            content = (MenuCardContent) fragment;
        } else {
            content = new MenuCardContent();
        }
    }

    @Override
    protected void addFragments() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content, content, "MenuCardContent");
        transaction.commit();
        // Runs the replace right away so content is attached before later setup steps call into
        // it.
        manager.executePendingTransactions();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        TakeawayLog.log("save instance " + menuLoaded + orderListToParse);
        bundle.putBoolean("menu_loaded", menuLoaded);
        // An empty list is not saved, because restoreState treats any non-null value as a request
        // to open the basket.
        if (orderListToParse != null && orderListToParse.length() > 0) {
            bundle.putString("orderListToParse", orderListToParse);
        }
        // Saved as false when the behaviour was never set up, so restore only reopens a sheet that
        // was really expanded.
        bundle.putBoolean("is_restaurant_bottom_sheet_visible", restaurantBottomSheetBehaviour != null && restaurantBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED);
        if (restaurantBottomSheetFragment != null) {
            bundle.putInt("bottom_sheet_selected_item", restaurantBottomSheetFragment.getSelectedTabPosition());
        }
    }

    @Override
    protected void layoutLoaded(Bundle savedInstanceState) {
        super.layoutLoaded(savedInstanceState);

        // Without a country list nothing is loaded here. onResume will then treat the activity as
        // out of date.
        if (configRepository.getCountryList().getValue() != null)
        {
            // Restore the saved state or load the menu card
            if (savedInstanceState != null) {
                TakeawayLog.log("restoreState tabs");
                restoreState(savedInstanceState);
            } else {
                // On a fresh start the optional order_list extra becomes the pending reorder. It
                // is applied once the restaurant arrives, in processRestaurant and initialize.
                this.orderListToParse = this.getIntent().getStringExtra("order_list");
                loadMenuCard();
            }
        }
    }

    /**
     * The menu and restaurant are not in the bundle; they only come back through the view model
     * observers. If those have not delivered yet, initialize logs an error and the details sheet
     * is not reopened.
     */
    private void restoreState(Bundle bundle) {
        this.orderListToParse = bundle.getString("orderListToParse");

        this.menuLoaded = bundle.getBoolean("menu_loaded");

        // A restored order list means a reorder was still pending, so the basket is opened once
        // the cart has been rebuilt.
        initialize(this.orderListToParse != null);

        restaurantBottomSheetFragment = (RestaurantBottomSheetFragment) getSupportFragmentManager().findFragmentByTag("restaurantBottomSheetFragment");
        if (this.restaurantBottomSheetFragment != null && this.restaurant != null && this.menu != null) {
            this.restaurantBottomSheetFragment.setInfoTabs(this.restaurant, this.menu);
            boolean isVisible = bundle.getBoolean("is_restaurant_bottom_sheet_visible");
            if (isVisible) {
                openRestaurantBottomSheetFragment(bundle.getInt("bottom_sheet_selected_item"));
            }
        }
    }

    /**
     * Back handling in order of priority: close the food sheet, then close the details sheet, then
     * go to the restaurant list if the current postcode differs from the fixed delivery area's
     * postcode, and only otherwise do the default back with a slide-out.
     */
    @Override
    public void onBackPressed() {
        TakeawayLog.log("Pressed back");
        //Just close bottom sheet if its in expanded mode
        if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        } else if (restaurantBottomSheetBehaviour != null && restaurantBottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // Hideable is set again before hiding, so the sheet can reach STATE_HIDDEN even if it
            // was made non-hideable elsewhere.
            restaurantBottomSheetBehaviour.setHideable(true);
            restaurantBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (dataset.getCurrentPostcode() != null && !dataset.getCurrentPostcode().equals(dataset.getFixDeliveryArea().getPostcode())) {
            //back to restaurant list
            openRestaurantListScreen(true);
        } else {
            super.onBackPressed();
            ActivityTransitionsKt.transitionExitSlideRightEnterSlideRight(this);
        }
    }

    /**
     * Initialize the menu card.
     *
     * @param openBasket Whether to open basket screen or not.
     */
    private void initialize(boolean openBasket) {
        boolean showReorderError = false;
        if (isReorder()) {
            boolean success = reorder();
            if (!success) {
                showReorderError = true;
            }
        }

        TakeawayLog.log("Set tab");

        if (openBasket) {
            TakeawayLog.log("Show basket");
        }

        // Both are needed: setMenuList reads the restaurant's legal info and header image, and
        // setSortedCategoryNames reads the menu's categories.
        if (menu != null && restaurant != null) {
            setMenuList();
            setSortedCategoryNames();
        } else {
            TakeawayLog.log(new IllegalStateException("tried to initialize menu page without menu or restaurant (menu = " + menu + ", restaurant = " + restaurant + ")"));
        }

        content.updateView();

        // Uses server time for the country rather than the device clock. The basket is not opened
        // while the restaurant is closed in the current order mode, even when openBasket is true.
        Calendar now = serverTimeRepository.getServerTime(configRepository.getCountry().getValue());
        if (openBasket && restaurant != null && !restaurant.isClosed(now, dataset.getOrderMode())) {
            showBasket(showReorderError);
        }
    }

    public Restaurant getRestaurantInstance() {
        return restaurant;
    }

    public Menu getMenuInstance() {
        return menu;
    }

    /**
     * Show basket.
     *
     * @param showReorderError boolean to show errors for reorder.
     */
    public void showBasket(boolean showReorderError) {
        TakeawayLog.log("Show basket from menu");
        Intent intent = new Intent(this, BasketActivity.class);
        intent.putExtra("show_reorder_error", showReorderError);
        intent.putExtra("restaurant_id", restaurant.getId());
        RestaurantListLocation restaurantListLocation = getIntent().getParcelableExtra("restaurantlist_location");
        intent.putExtra("restaurantlist_location", restaurantListLocation);
        // CLEAR_TOP brings back a basket that is already in the back stack instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ActivityTransitionsKt.transitionExitToScrimEnterSlideUp(this);
    }


    /**
     * Check whether it is reorder or not.
     *
     * @return true if it is reorder, otherwise false.
     */
    private boolean isReorder() {
        return menuLoaded && orderListToParse != null && orderListToParse.length() > 0;
    }

    /**
     * Load menu card.
     */
    private void loadMenuCard() {
        String restaurantId = getIntent().getStringExtra("restaurant_id");
        TakeawayLog.log("Load menu card for " + restaurantId);
        viewModel.loadMenu(restaurantId);
    }

    /**
     * Sets the dataset order mode from the restaurant's mode when it is delivery or pickup. A
     * non-empty cart is turned into an order string, its remarks are stored, and the cart is
     * emptied so that reorder rebuilds it against the current menu. Example: a cart with two
     * products becomes a formatted order and an empty cart, and the basket is not opened. With an
     * empty cart and an order_list extra the basket is opened; with neither, it is not.
     */
    private void processRestaurant() {
        TakeawayLog.log("Process restaurant");
        if (restaurant.getOrderMode().getType() == OrderMode.DELIVERY.getType()) {
            dataset.setOrderingMode(OrderMode.DELIVERY);
        } else if (restaurant.getOrderMode().getType() == OrderMode.PICKUP.getType()) {
            dataset.setOrderingMode(OrderMode.PICKUP);
        }
        // Must be set before initialize, because isReorder checks it.
        menuLoaded = true;
        boolean openBasket = true;
        if (!dataset.getCart(restaurant.getId()).getProductList().isEmpty()) {
            Order order = new Order();
            order.setProducts(dataset.getCart(restaurant.getId()).getProductList());
            // This replaces any order_list from the intent, so the products already in the cart
            // win over an incoming reorder.
            orderListToParse = order.getFormattedOrder();
            //get remarks
            Cart cart = dataset.getCart(restaurant.getId());
            List<Pair<String, String>> remarkList = new ArrayList<>();
            for (Product p : cart.getProductList()) {
                remarkList.add(new Pair<>(p.getProductAndChoicesIds(), p.getRemark()));
            }
            //save remark for reorder
            dataset.setProductRemarkMap(restaurant.getId(), remarkList);
            dataset.setCart(restaurant.getId(), new Cart());  //empty the cart
            openBasket = false;
        } else if (orderListToParse == null) {
            openBasket = false;
        }

        initialize(openBasket);
    }

    /**
     * Silently does nothing until the restaurant is known. When called from initialize the pending
     * list is usually already cleared by reorder; when called from onResume after a mode change, a
     * pending list is applied here.
     */
    private void setMenuList() {
        if (restaurant == null) {
            return;
        }
        content.setProducts(menu, restaurant.getLegalInfo());
        content.setHeaderImage(restaurant.getHeaderImageUrl(), true);
        if (isReorder()) {
            reorder();
        }
    }

    /**
     * Set sorted category names into the list (Vertical List of fragment content).
     */
    private void setSortedCategoryNames() {
        TakeawayLog.log("setSortedCategoryNames");
        ArrayList<String> categoryNames = new ArrayList<>();
        // Categories are taken for the current order mode, in the menu's order, so the names line
        // up with the product sections.
        List<Category> categories = menu.getCategoriesList(Dataset.instance().getOrderMode());
        if (!categories.isEmpty()) {
            Category category = categories.get(0);
            // Only the first category is checked. Its name is overwritten on the shared menu
            // object, so the localized "popular dishes" title also shows wherever else the
            // category is displayed.
            if (category.getId().equals("POPULAR_DISHES_CATEGORY")) {
                category.setName(TextProvider.get(getContext(), R.string.menu_page, R.string.menu_section, R.string.menu_popular_dishes));
            }
        }
        for (int i = 0; i < categories.size(); i++) {
            categoryNames.add(categories.get(i).getName());
        }
        content.setSortedCategoryNames(categoryNames);
    }

    /**
     * Reorder.
     *
     * @return true if it is successful, otherwise false.
     */
    private boolean reorder() {
        TakeawayLog.log("Reorder");
        Calendar now = serverTimeRepository.getServerTime(configRepository.getCountry().getValue());
        boolean error = false;
        if (menu == null || restaurant.isClosed(now, dataset.getOrderMode())) {
            String closedMsg = getString(R.string.menu_page, R.string.menu_section, R.string.menu_restaurant_closed);
            closedMsg = closedMsg.replace(RESTAURANT_TAG, restaurant.getName());
            Toast.makeText(this, closedMsg, Toast.LENGTH_SHORT).show();
        } else {
            String[] orderListItems = orderListToParse.split(";");
            OrderMode mode = dataset.getOrderMode();

            if (orderListItems.length > 0) {
                for (int i = 0; i < orderListItems.length; i++) {
                    String[] orderListItem = orderListItems[i].split(",");
                    //iterate between products of reorder
                    if (orderListItem.length > 0 && orderListItem[0].length() > 0) {
                        boolean productFound = false;
                        //iterate between product groups
                        loop:
                        for (Category category : menu.getCategoriesList(mode)) {
                            // The plastic bag is matched before the category check and counts as
                            // found without being added, so it never causes a reorder error.
                            if ((menu.getPlasticBag() != null) && menu.getPlasticBag().getId().equals(orderListItem[0])) {
                                productFound = true;
                                break loop;
                            }
                            // Only available categories are searched. A size that appears only
                            // under an unavailable category is reported as not found.
                            if (category.isAvailable()) {
                                for (ProductGroup productGroup : menu.getProductGroups(category.getProductIds(), mode)) {
                                    //iterate between sizes
                                    for (ProductSize size : productGroup.getProductSizesByOrderMode(dataset.getOrderMode())) {
                                        if (size.getId().equals(orderListItem[0])) {
                                            productFound = true;

                                            CartProduct cartProduct = new CartProduct(productGroup, size);
                                            // More than one field means additions were ordered.
                                            // Each non-empty addition id must belong to one of
                                            // this size's addition groups; one missing id drops
                                            // the whole item and sets the error.
                                            if (orderListItem.length > 1) {
                                                List<Addition> additions = new ArrayList<>();
                                                // A size without addition groups cannot take the
                                                // requested additions, so the item is dropped as an
                                                // error.
                                                if (!size.getAdditionGroupIds().isEmpty()) {
                                                    boolean additionNotFound = false;
                                                    //iterate between all additions
                                                    for (int j = 1; j < orderListItem.length; j++) {
                                                        if (orderListItem[j].length() > 0) {
                                                            boolean found = false;
                                                            for (AdditionGroup additionGroup : menu.getAdditionGroups(size.getId())) {
                                                                for (Addition addition : menu.getAdditions(additionGroup.getId())) {
                                                                    if (addition.getId().equals(orderListItem[j])) {
                                                                        found = true;
                                                                        additions.add(addition);
                                                                        break;
                                                                    }
                                                                }
                                                                if (found) {
                                                                    break;
                                                                }
                                                            }
                                                            if (!found) {
                                                                additionNotFound = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (!additionNotFound) {
                                                        cartProduct.setAdditions(additions);

                                                        Product product = CartProductsConverter.convertCartProduct(cartProduct);
                                                        // The converted product is copied before the remark
                                                        // is set and the product added to the cart.
                                                        product = copyProduct(product);
                                                        //save remark
                                                        List<Pair<String, String>> remarkList = dataset.getProductRemarkMap().get(restaurant.getId());
                                                        if (remarkList != null) {
                                                            // Every matching pair is applied, so when several
                                                            // remarks share the same id, the last one in the
                                                            // list wins.
                                                            for (Pair<String, String> pair : remarkList) {
                                                                if (pair.first != null && pair.first.equals(product.getProductAndChoicesIds())) {
                                                                    product.setRemark(pair.second);
                                                                }
                                                            }
                                                        }
                                                        dataset.getCart(restaurant.getId()).addProductToCart(product);

                                                        // Each reordered line is tracked with quantity 1,
                                                        // because every order string item adds exactly one
                                                        // product.
                                                        trackingManager.trackAddToCart(AnalyticsConst.INSTANCE.getEVENT_ADD_TO_CART(), getCurrentAddress(), cartProduct.getSizeId(), cartProduct.getName(), cartProduct.getPrice(dataset.getOrderMode(), true), 1, cartProduct.getCategoryName());
                                                    } else {
                                                        error = true;
                                                    }
                                                } else {
                                                    error = true;
                                                }
                                            } else {
                                                boolean additions = false;
                                                Product product = CartProductsConverter.convertCartProduct(cartProduct);
                                                product = copyProduct(product);
                                                // For an item ordered without additions, a size with
                                                // any SPINNER addition group is not added and counts
                                                // as an error. Sizes whose addition groups are all
                                                // of other layout types are added as plain products.
                                                if (!size.getAdditionGroupIds().isEmpty()) {
                                                    for (AdditionGroup additionGroup : menu.getAdditionGroups(size.getId())) {
                                                        if (additionGroup.getType().equals(AdditionGroup.LayoutType.SPINNER)) {
                                                            additions = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (!additions) {
                                                    //save remark
                                                    List<Pair<String, String>> remarkList = dataset.getProductRemarkMap().get(restaurant.getId());
                                                    if (remarkList != null) {
                                                        for (Pair<String, String> pair : remarkList) {
                                                            if (pair.first != null && pair.first.equals(product.getProductAndChoicesIds())) {
                                                                product.setRemark(pair.second);
                                                            }
                                                        }
                                                    }
                                                    dataset.getCart(restaurant.getId()).addProductToCart(product);

                                                    trackingManager.trackAddToCart(AnalyticsConst.INSTANCE.getEVENT_ADD_TO_CART(), getCurrentAddress(), cartProduct.getSizeId(), cartProduct.getName(), cartProduct.getPrice(dataset.getOrderMode(), false), 1, cartProduct.getCategoryName());
                                                } else {
                                                    error = true;
                                                }
                                            }
                                            // This break only leaves the size loop. The rest of
                                            // the category's product groups are still scanned
                                            // before the productFound check below leaves the
                                            // category loop.
                                            break;
                                        }
                                    }
                                }
                                if (productFound) {
                                    break loop; //product found! get out of the loop
                                }
                            }
                        }
                        if (!productFound)
                            error = true;
                    }
                }
                updateBasket();
            }
        }
        // Cleared in every case, including the closed branch, so a later isReorder is false and
        // the same order is never added twice.
        orderListToParse = null;
        setOrderMode(dataset.getOrderMode());
        return !error;
    }

    /**
     * Copy a given product to another product
     *
     * @param product
     * @return return the copy of given @product
     */
    public Product copyProduct(Product product) {
        TakeawayLog.log("Create a copy of product: " + product.getProductAndChoicesIds());
        Product tmpProduct = new Product();
        tmpProduct.setAvailable(product.getAvailable());
        tmpProduct.setSearchScore(0.0);
        tmpProduct.setSelectedChoices(product.getSelectedChoices());
        tmpProduct.setName(product.getName());
        tmpProduct.setCategoryName(product.getCategoryName());
        tmpProduct.setPhotourl(product.getPhotourl());
        tmpProduct.setAvailabilityTimes(product.getAvailabilityTimes());
        tmpProduct.setSizesList(product.getSizesList());
        tmpProduct.setSelectedSize(product.getSelectedSize());
        return tmpProduct;
    }


    @SuppressLint("NewApi")
    public void addProductToCart(final CartProduct product, final int qty) {
        TakeawayLog.log("Add product " + product.getSizeId());
        // Server time for the country decides whether the restaurant is open in the current order
        // mode. When it is closed, only the closed toast is shown and nothing is added.
        Calendar now = serverTimeRepository.getServerTime(configRepository.getCountry().getValue());
        if (!restaurant.isClosed(now, dataset.getOrderMode())) {
            TakeawayLog.log("Restaurant is open and add the product with animation");
            // Each unit is converted separately, so a quantity of 3 adds three separate cart
            // products. A quantity of 0 adds nothing but still runs the total, announcement and
            // tracking steps below.
            for (int i = 0; i < qty; i++) {
                dataset.getCart(restaurant.getId()).addProductToCart(CartProductsConverter.convertCartProduct(product));
            }
            updateBasket();

            Cart cart = dataset.getCart(restaurant.getId());

            //calculate and notify accessibility service
            java.math.BigDecimal totalMoney = CartTools.calculateOrderTotal(
                    restaurant,
                    restaurantListLocation,
                    cart,
                    dataset.getOrderMode(),
                    menu.getDiscounts(now),
                    menu.getPlasticBag(),
                    true,
                    cart.getPaymentMethodId() == null ? 0 : cart.getPaymentMethodId());
            String value = getCurrencyString(totalMoney);
            value = Tools.toAccessibilityPrice(value);
            String txt = null;
            // A cart size of 1 uses the singular template; above 1 the plural template also fills
            // in $productCount. Size 0 leaves txt null and nothing is announced. The toast only
            // appears when accessibility is on.
            if (dataset.getCart(restaurant.getId()).getSize() == 1) {
                txt = getString(R.string.accessibility_page, R.string.accessibility_menu_section, R.string.accessibility_menu_added_to_cart_single);
                txt = txt.replace("$value", value);
                txt = txt.replace("$product", product.getName());
            } else if (dataset.getCart(restaurant.getId()).getSize() > 1) {
                txt = getString(R.string.accessibility_page, R.string.accessibility_menu_section, R.string.accessibility_menu_added_to_cart_plural);
                txt = txt.replace("$value", value);
                txt = txt.replace("$productCount", Integer.toString(dataset.getCart(restaurant.getId()).getSize()));
                txt = txt.replace("$product", product.getName());
            }
            if (null != txt && isAccessibilityEnabled())
                Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();

            trackingManager.trackAddToCart(AnalyticsConst.INSTANCE.getEVENT_ADD_TO_CART(), getCurrentAddress(), product.getSizeId(), product.getName(), product.getPrice(dataset.getOrderMode(), true), qty, product.getCategoryName());

            // The minimum order value check needs the delivery area for the list location. Without
            // one, the stored flag on the cart is left unchanged.
            DeliveryAreaResult deliveryAreaResult = restaurant.getDeliveryArea(restaurantListLocation);
            if (deliveryAreaResult != null) {
                boolean result = CartTools.isMinimumOrderValueReached(deliveryAreaResult, cart, dataset.getOrderMode(), menu.getDiscounts(now), menu.getPlasticBag());
                // Tracking fires only when the value changes from not reached to reached. Example:
                // stored false and now true fires the event; stored true and now true does not.
                if (result && result != cart.isMinimumOrderValueReached()) {
                    trackingManager.trackReachedMOV(AnalyticsConst.INSTANCE.getEVENT_REACH_MOV(), getCurrentAddress());
                }
                cart.setMinimumOrderValueReached(result);
            }
        } else {
            TakeawayLog.log("Restaurant is closed");
            String closedMsg = getString(R.string.menu_page, R.string.menu_section, R.string.menu_restaurant_closed);
            closedMsg = closedMsg.replace(RESTAURANT_TAG, restaurant.getName());
            Toast.makeText(this, closedMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires a restaurant to have been emitted, because foodInformationFragment and bottomSheet
     * are created only then. Product groups are tracked with their default size id and the current
     * address; additions are tracked with an address built from the stored coordinates, city and
     * postcode.
     */
    public void showFoodInformationBottomSheet(View anchor, FoodInformationProvider provider) {
        if (provider instanceof ProductGroup) {
            ProductGroup productGroup = (ProductGroup) provider;
            trackingManager.trackAdditivesAllergens(AnalyticsConst.INSTANCE.getEVENT_SHOW_ADDITIVES_ALLERGENS(), getCurrentAddress(), productGroup.getDefaultSize().getId(), productGroup.getName());
        }

        if (provider instanceof Addition) {
            Addition addition = (Addition) provider;
            trackingManager.trackAdditivesAllergens(AnalyticsConst.INSTANCE.getEVENT_SHOW_ADDITIVES_ALLERGENS(),
                    new CurrentAddress(dataset.getSelectedLatitude(), dataset.getSelectedLongitude(), dataset.getCurrentCity(), dataset.getCurrentPostcode()),
                    addition.getId(), addition.getName());
        }

        // A null anchor keeps the previous anchor, so focus still returns somewhere sensible when
        // the sheet closes.
        if (anchor != null) {
            lastFocusedView = anchor;
        }
        foodInformationFragment.showInfo(provider.getName(),
                configRepository.getCountry().getValue().getCustomerSupportEmail(),
                provider.getFoodInformation());
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void setStatusBarColor(boolean highlighted) {
        // The gray color is used while the details sheet is expanded, to match its scrim;
        // otherwise the normal dark orange is used.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, highlighted ? R.color.gray_opacity : R.color.takeaway_orange_dark));
    }

    /**
     * Runs on every restaurant emission. Each run creates a new fragment that replaces the one
     * already in the holder and reconfigures the behaviour. The scrim closes the sheet on click
     * and follows the slide offset as its alpha.
     */
    private void setupFoodInformationFragment() {
        View bottomSheetHolder = findViewById(R.id.bottomsheet_holder);
        View bottomSheetScrim = findViewById(R.id.bottomsheet_scrim);
        bottomSheetScrim.setOnClickListener(view -> bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN));
        foodInformationFragment = new FoodInformationFragment();
        bottomSheet = BottomSheetBehavior.from(bottomSheetHolder);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Hideable, skip collapsed and a peek height of 0 together limit the sheet to expanded or
        // hidden, with no partly visible state.
        bottomSheet.setHideable(true);
        bottomSheet.setSkipCollapsed(true);
        bottomSheet.setPeekHeight(0);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                bottomSheetScrim.setVisibility(newState == BottomSheetBehavior.STATE_HIDDEN ? View.GONE : View.VISIBLE);
                // When the sheet hides, accessibility focus goes back to the view that opened it
                // rather than being left on the hidden sheet.
                if (isAccessibilityEnabled() && newState == BottomSheetBehavior.STATE_HIDDEN && lastFocusedView != null)
                    lastFocusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bottomSheetScrim.setAlpha(slideOffset);
            }
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.bottomsheet_holder, foodInformationFragment).commit();
    }

    private void setupRestaurantBottomSheetFragment() {
        // commitNow adds the fragment synchronously, so it can be found by tag right away. Its
        // arguments carry the restaurant id and list location from this activity's intent.
        restaurantBottomSheetFragment = new RestaurantBottomSheetFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.menuCardRestaurantBottomSheetHolder, restaurantBottomSheetFragment, "restaurantBottomSheetFragment")
                .commitNow();
        Bundle bundle = new Bundle();
        bundle.putString("restaurant_id", this.getIntent().getStringExtra("restaurant_id"));
        bundle.putParcelable("restaurantlist_location", this.getIntent().getParcelableExtra("restaurantlist_location"));
        restaurantBottomSheetFragment.setArguments(bundle);
    }

    /**
     * Sets up the details sheet the same way as the food sheet: only expanded or hidden. Its state
     * also drives the scrim visibility and the status bar color.
     */
    private void setupRestaurantBottomSheet() {
        menuCardRestaurantBottomSheetHolder = findViewById(R.id.menuCardRestaurantBottomSheetHolder);
        View menuCardRestaurantBottomSheetScrim = findViewById(R.id.menuCardRestaurantBottomSheetScrim);
        restaurantBottomSheetBehaviour = TakeawayBottomSheetBehaviour.from(menuCardRestaurantBottomSheetHolder);
        restaurantBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
        restaurantBottomSheetBehaviour.setHideable(true);
        restaurantBottomSheetBehaviour.setSkipCollapsed(true);
        restaurantBottomSheetBehaviour.setPeekHeight(0);
        restaurantBottomSheetBehaviour.setOnStateChanged((view, state) -> {
            menuCardRestaurantBottomSheetScrim.setVisibility(state == BottomSheetBehavior.STATE_HIDDEN ? View.GONE : View.VISIBLE);
            setStatusBarColor(state == BottomSheetBehavior.STATE_EXPANDED);
            return null;
        });
        restaurantBottomSheetBehaviour.setOnSlide((view, offset) -> {
            menuCardRestaurantBottomSheetScrim.setAlpha(offset);
            return null;
        });

        // Tapping the scrim closes the sheet the same way onBackPressed does, making it hideable
        // before hiding it.
        menuCardRestaurantBottomSheetScrim.setOnClickListener(view -> {
            restaurantBottomSheetBehaviour.setHideable(true);
            restaurantBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
        });
    }

    /**
     * Requires both the behaviour and the fragment to exist. The tab is selected after expanding,
     * using a position such as the one saved by onSaveInstanceState.
     */
    public void openRestaurantBottomSheetFragment(int selectedTabPosition) {
        restaurantBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        restaurantBottomSheetFragment.setSelectedTabPosition(selectedTabPosition);
    }

    /**
     * The flag tells the list whether the user is leaving because the postcode changed (back
     * press) or after a polygon reset (false).
     */
    public void openRestaurantListScreen(boolean isPostcodeChanged) {
        Intent intent = new Intent(this, RestaurantListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_is_postcode_changed", isPostcodeChanged);
        startActivity(intent);
        ActivityTransitionsKt.transitionExitSlideRightEnterSlideRight(this);
    }

    /**
     * Gives the basket holder the same LiveData this activity observes, so all views read one
     * restaurant and one menu.
     */
    @NotNull
    @Override
    public LiveData<Restaurant> getRestaurant() {
        return viewModel.getRestaurant();
    }

    @NotNull
    @Override
    public LiveData<Menu> getMenu() {
        return viewModel.getMenu();
    }

    @Override
    public String getPageTag() {
        // Used in onResume as the crash tracking page tag.
        return "Menu";
    }

}
