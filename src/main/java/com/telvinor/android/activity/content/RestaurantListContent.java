/*
 * Drives the restaurant list screen. It inflates the app bar, cuisine bar, restaurant list,
 * empty-state panel, bottom bar and filter sheet, and hosts three child fragments (address search,
 * restaurant search and filters) that are added once and then shown or hidden. Most behaviour
 * flows from LiveData in three activity-scoped view models: a selected location writes address
 * details into the shared dataset and starts a restaurant load, and the loaded cards, filtered by
 * the selected cuisine, go through setRestaurantList, which picks the hero text and empty state.
 * Search mode, empty state, the filter sheet and the filtered list together decide, through
 * updateScrollingEnabledState, whether the list and app bar may scroll. onCreate must run before
 * onCreateView, because it injects the factory and gets the view models that the view listeners
 * use.
 */
package com.telvinor.android.activity.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.RestaurantListActivity;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.activity.content.inbox.CuisineAdapter;
import com.telvinor.android.activity.dialog.CountrySelectDialog;
import com.telvinor.android.analytics.CurrentAddress;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.analytics.consts.AnalyticsConst;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.core.location.AddressSearchViewModel;
import com.telvinor.android.core.restaurantlist.RestaurantListCard;
import com.telvinor.android.core.restaurantlist.RestaurantListCardKt;
import com.telvinor.android.core.restaurantlist.RestaurantListViewModel;
import com.telvinor.android.core.restaurants.RestaurantsSearchViewModel;
import com.telvinor.android.deprecateddata.CartValidationKt;
import com.telvinor.android.deprecateddata.FixDeliveryArea;
import com.telvinor.android.deprecateddata.Product;
import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.repositories.config.country.Cuisine;
import com.telvinor.android.repositories.deliveryarea.fallback.RestaurantListSubArea;
import com.telvinor.android.repositories.deliveryarea.fallback.RestaurantListSubAreaKt;
import com.telvinor.android.repositories.enums.Language;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.location.model.AutocompleteNominatim;
import com.telvinor.android.repositories.location.model.GeocodeNominatim;
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim;
import com.telvinor.android.repositories.location.model.Nominatim;
import com.telvinor.android.repositories.location.model.PostcodeNominatim;
import com.telvinor.android.repositories.location.model.RestaurantListLocation;
import com.telvinor.android.repositories.location.model.SubAreaNominatim;
import com.telvinor.android.repositories.location.model.UserAddressNominatim;
import com.telvinor.android.repositories.location.model.UserLocationNominatim;
import com.telvinor.android.repositories.restaurant.model.RestaurantList;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.repositories.sharedprefs.Prefs;
import com.telvinor.android.repositories.user.UserRepository;
import com.telvinor.android.ui.animation.recyclerview.adapter.SlideInBottomAnimationAdapter;
import com.telvinor.android.ui.animation.recyclerview.animator.FadeInUpAnimator;
import com.telvinor.android.ui.behavior.TakeawayBottomSheetBehaviour;
import com.telvinor.android.ui.util.ElevationScrollListener;
import com.telvinor.android.ui.util.LockableLayoutManager;
import com.telvinor.android.ui.widget.SearchableToolbar;
import com.telvinor.android.ui.widget.TakeawayBottomBar;
import com.telvinor.android.ui.widget.TakeawayEmptyStateView;
import com.telvinor.android.ui.widget.TakeawaySwitch;
import com.telvinor.android.ui.widget.TakeawayTextView;
import com.telvinor.android.ui.widget.TranslatableText;
import com.telvinor.android.ui.widget.ViewExtensionsKt;
import com.telvinor.android.util.GlideUtilsKt;
import com.telvinor.android.util.SavedInstanceStateObserver;
import com.telvinor.android.views.LockableAppBarLayoutBehavior;
import com.telvinor.locationui.BaseAddressSearchFragment;
import com.telvinor.restaurantlistui.RestaurantAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;

/**
 * Most methods read view fields bound in onCreateView, so they assume the view has been created;
 * the dataset, activity, list and configRepository fields come from TakeawayContent.
 */
public class RestaurantListContent extends TakeawayContent<RestaurantListActivity> {

    /**
     * Selects which view model the toolbar's search input feeds. A null searchMode means no search
     * is open, and setSearchMode shows or hides the matching child fragment.
     */
    public enum SearchMode {
        SEARCH_RESTAURANTS,
        SEARCH_ADDRESS
    }

    /**
     * Names the reason the empty-state panel is shown; null means the restaurant list is shown
     * instead. The two no-restaurant states keep the bottom bar visible and pad for it, while
     * NO_ADDRESS and CHOOSE_SUBAREA hide it.
     */
    public enum EmptyState {
        NO_DELIVERY_RESTAURANTS,
        NO_PICKUP_RESTAURANTS,
        CHOOSE_SUBAREA,
        NO_ADDRESS
    }

    /**
     * Maximum number of spare restaurant rows the shared pool keeps; it is registered in onCreate.
     */
    private static final int VIEW_POOL_SIZE = 15;

    private View rootView;

    private RestaurantAdapter restaurantAdapter = null;
    private CuisineAdapter cuisineAdapter = null;

    private TakeawayBottomBar bottomBar;

    private AppBarLayout appbar;
    private SearchableToolbar toolbar;
    private View toolbarContainer;
    private Button locationButton;
    private TextView unreadCount;

    private View heroContainer;
    private ImageView heroImage;
    private TextView heroText;
    private RecyclerView cuisineList;
    private View restaurantListPromotionsBanner;
    private TakeawayTextView restaurantListBannerInfoText;
    /**
     * Status-bar inset from the most recent window-insets callback set in onActivityCreated. It
     * stays 0 until that callback runs, and the app-bar offset listener uses it to work out how
     * much of the toolbar is visible.
     */
    private int windowInsetTop;

    private BaseAddressSearchFragment addressSearchFragment;
    private RestaurantListSearchFragment restaurantListSearchFragment;
    private RestaurantFilterFragment restaurantFilterFragment;
    private View addressSearchFragmentContainer;
    private View restaurantListSearchFragmentContainer;
    private View filterFragmentContainer;
    private View filterFragmentScrim;

    /**
     * Last value passed to setEmptyState. updateScrollingEnabledState reads it, so scrolling stays
     * locked while any empty state is shown.
     */
    private EmptyState emptyState;
    private TakeawayBottomSheetBehaviour<View> filterBottomSheetBehavior;

    private View emptyStateContainer;
    private TakeawayEmptyStateView emptyStateView;

    private RestaurantsSearchViewModel restaurantSearchViewModel;

    @Inject
    protected UserRepository userRepository;

    // Track Events Interfaces
    @Inject
    public TrackingManager trackingManager;

    /**
     * A single pool given to this list's rows and to the restaurant search fragment's list, so
     * both can take row views from it.
     */
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    private AddressSearchViewModel addressSearchViewModel;
    /**
     * Null while no search is open. Only setSearchMode changes it, and the toolbar query and
     * confirm listeners branch on it.
     */
    private SearchMode searchMode;
    private RestaurantListViewModel restaurantListViewModel;

    @Inject
    public ViewModelInjectionFactory factory;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come first, because the factory used on the next lines is one of the
        // injected fields.
        TakeawayApplication.getOrderFlowComponent().inject(this);

        // All three view models are scoped to the activity, so the child fragments and the
        // activity can share the same instances and their LiveData.
        addressSearchViewModel = ViewModelProviders.of(activity, factory).get(AddressSearchViewModel.class);
        restaurantListViewModel = ViewModelProviders.of(activity, factory).get(RestaurantListViewModel.class);
        restaurantSearchViewModel = ViewModelProviders.of(activity, factory).get(RestaurantsSearchViewModel.class);

        // The limit is keyed by the row layout id, so it only takes effect if the adapter reports
        // that layout id as the view type of restaurant rows.
        recycledViewPool.setMaxRecycledViews(R.layout.row_restaurant, VIEW_POOL_SIZE);

        // The observer is tied to the fragment lifecycle, so values arrive only once the fragment
        // is started, after onCreateView has bound the banner views. A null or blank message hides
        // the banner; any other message is shown.
        restaurantListViewModel.getBannerMessage().observe(this, message ->
                setBannerVisibility(message, message != null && !message.trim().isEmpty())
        );
    }

    @SuppressLint({"InlinedApi", "InflateParams"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TakeawayLog.log("Screen: Restaurant List");

        // Not attached to the container here; the fragment framework attaches the returned view.
        rootView = inflater.inflate(R.layout.restaurant_list_content, container, false);

        // After a configuration change the child fragment manager has already restored these
        // fragments under their tags. Reusing them keeps their state and avoids adding a second
        // copy of each one.
        Fragment f = getChildFragmentManager().findFragmentByTag("AddressSearchFragment");

        if (f instanceof AddressSearchFragment) {
            addressSearchFragment = (BaseAddressSearchFragment) f;
        } else {
            addressSearchFragment = new AddressSearchFragment();
        }

        f = getChildFragmentManager().findFragmentByTag("RestaurantListSearchFragment");

        if (f instanceof RestaurantListSearchFragment) {
            restaurantListSearchFragment = (RestaurantListSearchFragment) f;
        } else {
            restaurantListSearchFragment = new RestaurantListSearchFragment();
            // Only a newly created search fragment gets the shared pool here; a restored instance
            // is used as it was found.
            restaurantListSearchFragment.setRecycledViewPool(recycledViewPool);
        }

        f = getChildFragmentManager().findFragmentByTag("RestaurantFilterFragment");

        if (f instanceof RestaurantFilterFragment) {
            restaurantFilterFragment = (RestaurantFilterFragment) f;
        } else {
            restaurantFilterFragment = new RestaurantFilterFragment();
        }

        // Replace puts each fragment into its container and keeps the tag used in the lookups
        // above. Both search fragments start hidden, and setSearchMode later shows or hides them.
        // The filter fragment stays added, and the bottom-sheet behaviour set up below decides
        // whether it can be seen.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.restaurantListAddressSearch, addressSearchFragment, "AddressSearchFragment")
                .hide(addressSearchFragment)
                .replace(R.id.restaurantListSearch, restaurantListSearchFragment, "RestaurantListSearchFragment")
                .hide(restaurantListSearchFragment)
                .replace(R.id.restaurantListFilterSheet, restaurantFilterFragment, "RestaurantFilterFragment")
                .commit();

        appbar = rootView.findViewById(R.id.restaurantListAppBarLayout);
        toolbar = rootView.findViewById(R.id.restaurantListToolbar);
        toolbarContainer = rootView.findViewById(R.id.restaurantListToolbarContainer);
        locationButton = rootView.findViewById(R.id.restaurantListLocationButton);
        unreadCount = rootView.findViewById(R.id.restaurantListUnreadCount);
        heroContainer = rootView.findViewById(R.id.restaurantListHeroContainer);
        heroImage = rootView.findViewById(R.id.restaurantListHeroImage);
        heroText = rootView.findViewById(R.id.restaurantListHeroText);
        cuisineList = rootView.findViewById(R.id.cuisineBar);
        list = rootView.findViewById(R.id.listView);
        emptyStateContainer = rootView.findViewById(R.id.restaurantListEmptyStateContainer);
        emptyStateView = rootView.findViewById(R.id.restaurantListEmptyState);

        bottomBar = rootView.findViewById(R.id.bottomBar);

        addressSearchFragmentContainer = rootView.findViewById(R.id.restaurantListAddressSearch);
        restaurantListSearchFragmentContainer = rootView.findViewById(R.id.restaurantListSearch);
        filterFragmentContainer = rootView.findViewById(R.id.restaurantListFilterSheet);
        filterFragmentScrim = rootView.findViewById(R.id.restaurantListFilterSheetScrim);
        restaurantListPromotionsBanner = rootView.findViewById(R.id.restaurantListBannerInfoContainer);

        AppCompatImageView restaurantListPromotionsClose = rootView.findViewById(R.id.restaurantListBannerInfoClose);
        AppCompatImageView restaurantListPromotionsLogo = rootView.findViewById(R.id.restaurantListBannerInfoLogo);
        restaurantListBannerInfoText = rootView.findViewById(R.id.restaurantListBannerInfoText);

        // Dismissal is passed the current order mode, so the view model can hide the banner for
        // that mode.
        restaurantListPromotionsClose.setOnClickListener(v -> restaurantListViewModel.hideBannerMessage(dataset.getOrderMode()));

        appbar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (heroContainer != null) {
                // Moves the toolbar down by the distance the app bar has scrolled, capped at the
                // hero height, so it stays pinned while the hero scrolls away. Example: with a 300
                // px hero, an offset of -120 gives 120, and an offset of -450 gives 300.
                toolbarContainer.setTranslationY(Math.min(heroContainer.getHeight(), -verticalOffset));
            }

            // The toolbar fades across the last visibleToolbarHeight pixels of scroll. Example:
            // container 200, inset 50 gives 150 visible; with a total scroll range of 400, an
            // offset of -250 gives scrollOffset 0 and alpha 1, and an offset of -400 gives
            // scrollOffset 150 and alpha 0.
            float visibleToolbarHeight = toolbarContainer.getHeight() - windowInsetTop;
            float scrollOffset = -verticalOffset - (appbar.getTotalScrollRange() - visibleToolbarHeight);
            float alpha = 1.0f - (scrollOffset / visibleToolbarHeight);
            toolbar.setAlpha(alpha);
            // The banner's parts fade together with the toolbar only while the banner is shown.
            if (restaurantListPromotionsBanner.getVisibility() == View.VISIBLE) {
                restaurantListBannerInfoText.setAlpha(alpha);
                restaurantListPromotionsClose.setAlpha(alpha);
                restaurantListPromotionsLogo.setAlpha(alpha);
            }
            unreadCount.setAlpha(alpha);
        });

        // These toolbar callbacks are Kotlin functions returning Unit, so each Java lambda returns
        // null.
        toolbar.setOnDrawerButtonClickListener(() -> {
            activity.openDrawer();
            return null;
        });
        // The up button closes whichever search is open by clearing both visibility flags; the
        // visibility observers below then set searchMode to null.
        toolbar.setOnUpButtonClickListener(() -> {
            addressSearchViewModel.setFragmentVisible(false);
            restaurantSearchViewModel.setFragmentVisible(false);
            return null;
        });
        // Each keystroke goes only to the view model for the current mode; with no search open,
        // input is ignored.
        toolbar.setOnSearchQueryChangeListener((query, start, before, count) -> {
            if (searchMode != null) {
                switch (searchMode) {
                    case SEARCH_ADDRESS:
                        addressSearchViewModel.predict(query);
                        break;
                    case SEARCH_RESTAURANTS:
                        restaurantSearchViewModel.search(query);
                        //Strip leading whitespace so that typing spaces doesn't send an analytics event
                        String firstLetter = query.replaceAll("^\\s+", "");
                        // Only the first character typed is tracked. Example: "  p" with count 1
                        // strips to "p" and is sent; "pi" is not sent; deleting back to "p" has
                        // count 0 and is not sent.
                        if (firstLetter.length() == 1 && count != 0) {
                            trackRestaurantKeywordSearchEvent(firstLetter);
                        }
                        break;
                }
            }
            return null;
        });
        // Only address search acts on confirm. Restaurant search already ran on every keystroke
        // above.
        toolbar.setOnSearchQueryConfirmListener(query -> {
            if (searchMode != null) {
                switch (searchMode) {
                    case SEARCH_ADDRESS:
                        addressSearchViewModel.submit();
                        break;
                    case SEARCH_RESTAURANTS:
                        break;
                }
            }
            return null;
        });

        // The toolbar becomes the activity's action bar so that the activity's action-bar calls
        // reach it.
        activity.setSupportActionBar(toolbar);

        loadHeroImage();
        // Scrolls the list back to the top before opening address search.
        locationButton.setOnClickListener((View v) -> {
            list.smoothScrollToPosition(0);
            addressSearchViewModel.setFragmentVisible(true);
        });
        emptyStateView.setOnButtonClickListener(view -> {
            addressSearchViewModel.setFragmentVisible(true);
            return null;
        });
        getResources().getDimensionPixelSize(R.dimen.horizontal_bar_elevation);

        FadeInUpAnimator animator = new FadeInUpAnimator();
        list.setItemAnimator(animator);
        list.addOnScrollListener(new ElevationScrollListener(list, appbar));

        // On a tap, the activity opens the restaurant by id, and the list scrolls so the tapped
        // row is fully in view.
        restaurantAdapter = new RestaurantAdapter((position, item) -> {
            activity.selectRestaurant(item.getId());
            list.smoothScrollToPosition(position);
            return null;
        });
        // setScrollingEnabled, onResume and setRestaurantList all cast the layout manager to
        // LockableLayoutManager, so it must stay this type.
        list.setLayoutManager(new LockableLayoutManager(activity));
        list.setAdapter(new SlideInBottomAnimationAdapter(restaurantAdapter));

        // The cuisine bar scrolls horizontally, separate from the vertical restaurant list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        cuisineList.setLayoutManager(layoutManager);
        cuisineAdapter = new CuisineAdapter();
        // The language is looked up again from its ISO code before it is passed to the adapter.
        cuisineAdapter.setLanguage(Language.getByIso(configRepository.getCurrentLanguage().getIso()));

        // CUISINE ITEM CLICK
        cuisineAdapter.setOnItemClickListener(cuisine -> {
            trackingManager.trackCuisineSelected(AnalyticsConst.INSTANCE.getEVENT_SELECT_CUISINE_CATEGORY(), getCurrentAddress());

            list.setOnScrollListener(null);

            // Tapping the selected cuisine again clears the filter back to CUISINE_ALL; tapping
            // any other cuisine selects it.
            if (cuisine == cuisineAdapter.getSelectedCuisine()) {
                cuisineAdapter.setSelectedCuisine(Cuisine.CUISINE_ALL);
            } else {
                cuisineAdapter.setSelectedCuisine(cuisine);
            }

            // The list is filtered again from the view model's current cards, with no new load. If
            // nothing has loaded yet, only the selection changes.
            List<RestaurantListCard> allRestaurants = restaurantListViewModel.getRestaurantList().getValue();
            if (allRestaurants != null) {
                this.setRestaurantList(
                    RestaurantListCardKt.filter(allRestaurants, cuisineAdapter.getSelectedCuisine())
                );
            }
            return null;
        });

        cuisineList.setAdapter(cuisineAdapter);

        // Uses the view's lifecycle, so this observer is removed together with the view and is not
        // added twice when the view is recreated.
        restaurantListViewModel.getCuisines().observe(getViewLifecycleOwner(), cuisines -> {
            cuisineAdapter.submitList(cuisines);
            Log.d("cuisines", "submitting " + cuisines.size() + " cuisines");
        });

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When the user starts dragging the restaurant list, the cuisine bar scrolls to
                // keep the selected cuisine in view. The bounds check skips a negative or
                // out-of-range position, for example before the cuisines have loaded.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING &&
                        cuisineAdapter.getSelectedPosition() < cuisineAdapter.getItemCount() &&
                        cuisineAdapter.getSelectedPosition() >= 0) {
                    cuisineList.smoothScrollToPosition(cuisineAdapter.getSelectedPosition());
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }
        });


        if (savedInstanceState != null) {
            // Restores the cuisine filter saved in onSaveInstanceState. Position 0 is both the
            // default and the start of the bar, so scrolling is only needed when the position is
            // greater than 0.
            Cuisine selectedFilter = savedInstanceState.getParcelable("selected_cuisine_filter");
            if (selectedFilter != null) {
                cuisineAdapter.setSelectedCuisine(selectedFilter);
            }
            int savedPosition = savedInstanceState.getInt("selected_cuisine_filter_position", 0);
            if (savedPosition > 0) {
                cuisineList.smoothScrollToPosition(savedPosition);
            }
        }

        // With hideable, skipCollapsed and a peek height of 0, the sheet rests either hidden or
        // expanded, and it starts hidden.
        filterBottomSheetBehavior = TakeawayBottomSheetBehaviour.from(filterFragmentContainer);
        filterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        filterBottomSheetBehavior.setHideable(true);
        filterBottomSheetBehavior.setSkipCollapsed(true);
        filterBottomSheetBehavior.setPeekHeight(0);
        filterBottomSheetBehavior.setOnStateChanged((v, state) -> {
            // The scrim covers the list whenever the sheet is not hidden, and it becomes fully
            // opaque once the sheet is expanded.
            filterFragmentScrim.setVisibility(state == BottomSheetBehavior.STATE_HIDDEN ? View.GONE : View.VISIBLE);

            if (state == BottomSheetBehavior.STATE_EXPANDED) {
                filterFragmentScrim.setAlpha(1.0f);
            }

            // Covers closes that did not go through the view model, such as a swipe, so
            // getFilterFragmentVisible still matches the sheet.
            if (state == BottomSheetBehavior.STATE_HIDDEN) {
                //Reflect filter state in view model
                restaurantListViewModel.setFilterFragmentVisible(false);
            }

            // The filter sheet's visibility is one of the inputs that decide whether scrolling is
            // locked, so it is checked again on every state change.
            updateScrollingEnabledState();
            return null;
        });
        filterBottomSheetBehavior.setOnSlide((v, offset) -> {
            // The slide offset drives the scrim alpha, fading it in as the sheet opens and out as
            // it closes.
            filterFragmentScrim.setAlpha(offset);
            return null;
        });

        // STATE_1 stands for delivery and STATE_2 for pickup, the same mapping used in
        // onOrderModeSwitchToggled and onResume.
        switch (activity.getDataset().getOrderMode()) {
            case DELIVERY:
                bottomBar.getSwitch().setState(TakeawaySwitch.State.STATE_1);
                break;
            case PICKUP:
                bottomBar.getSwitch().setState(TakeawaySwitch.State.STATE_2);
                break;
        }
        // Attached after the initial setState above, so that call cannot reach
        // onOrderModeSwitchToggled.
        bottomBar.getSwitch().setOnStateChangeListener(state -> onOrderModeSwitchToggled(state));

        bottomBar.setOnFilterButtonClicked(() -> {
            TakeawayLog.log("Restaurant List - filter page opened");
            restaurantListViewModel.setFilterFragmentVisible(true);
            return null;
        });
        bottomBar.setOnMapButtonClicked(() -> {
            TakeawayLog.log("Restaurant List - Map button clicked.");
            activity.dismissKeyboard();

            // The map opens only when Play services are available and accessibility is off;
            // otherwise the tap only closes the keyboard.
            if (dataset.checkPlayServices() && !dataset.isAccessibilityEnabled()) {
                showMap(false);
            }
            return null;
        });
        bottomBar.setOnSearchButtonClicked(() -> {
            TakeawayLog.log("Restaurant List - search button clicked");
            restaurantSearchViewModel.setFragmentVisible(true);
            return null;
        });
        // Tapping the scrim closes the filter sheet through the view model, and the observer below
        // then hides the sheet.
        filterFragmentScrim.setOnClickListener(v -> restaurantListViewModel.setFilterFragmentVisible(false));

        // Called after the views above are bound, since the override changes the close button of
        // the map layout.
        initMapsLayout();

        restaurantListViewModel.getFilterFragmentVisible().observe(activity, shouldShow -> {
            // While the sheet is shown it is not hideable, so it cannot be dragged shut; hideable
            // is turned back on before moving to STATE_HIDDEN, because the bottom-sheet behaviour
            // only allows that state when the sheet is hideable.
            filterBottomSheetBehavior.setHideable(!shouldShow);
            filterBottomSheetBehavior.setState(shouldShow ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HIDDEN);
        });
        // The visibility flags of the two search view models are what drive setSearchMode; the
        // rest of the screen only changes those flags.
        addressSearchViewModel.getFragmentVisible().observe(activity, fragmentVisible -> {
            setSearchMode(fragmentVisible ? SearchMode.SEARCH_ADDRESS : null);
        });
        addressSearchViewModel.getUnsupportedCountry().observe(activity, b ->
                activity.showTakeawayDialog(new CountrySelectDialog(activity), null)
        );
        addressSearchViewModel.getLocationPermissionRequired().observe(activity, b ->
                activity.requestPermissions(TakeawayActivity.CALLBACK_LOCATION_PERMISSION)
        );
        addressSearchViewModel.getCountryChanges().observe(activity, country ->
                activity.getSidebar().setup()
        );
        // Puts the partial address in the search field and places the cursor at the first comma,
        // where the house number is missing. Example: "Main Street, Town" puts the cursor at index
        // 11, right after "Main Street". With no comma, the cursor goes to the end.
        addressSearchViewModel.getHouseNumberRequired().observe(activity, address -> {
            if (address != null && !address.isEmpty()) {
                toolbar.setSearchQuery(address);

                if (address.contains(",")) {
                    toolbar.setSearchInputCursorPosition(address.indexOf(","));
                } else {
                    toolbar.setSearchInputCursorPosition(address.length());
                }
            }
        });
        // Stores the chosen address text, plus the place reference for autocomplete results,
        // before tracking; getCurrentAddress reads the dataset at call time.
        addressSearchViewModel.getSelectedLocation().observe(activity, location -> {
            if (location != null) {
                dataset.setCurrentFormattedAddress(location.getFormattedAddress());
                if (location instanceof AutocompleteNominatim) {
                    dataset.setCurrentPlaceReference(((AutocompleteNominatim) location).getReference());
                }

                trackingManager.trackLocationChanged(AnalyticsConst.INSTANCE.getEVENT_CHANGE_LOCATION(), getCurrentAddress());
            }
        });
        // An empty location selection shows the no-address panel.
        addressSearchViewModel.getNoLocationSelected().observe(getViewLifecycleOwner(), empty -> {
            if (empty) {
                setEmptyState(EmptyState.NO_ADDRESS);
            }
        });

        // A cleared restaurant query also clears the toolbar's text.
        restaurantSearchViewModel.getQuery().observe(activity, query -> {
            if (query == null) {
                toolbar.setSearchQuery("");
            }
        });

        // Location changes are handled by SavedInstanceStateObserver, which is built with the
        // saved state and passes each change to onActuallyChanged.
        addressSearchViewModel.getSelectedRestaurantListLocation().observe(activity, new SavedInstanceStateObserver<RestaurantListLocation>(savedInstanceState) {
            @Override
            public void onActuallyChanged(RestaurantListLocation restaurantListLocation) {
                // Reset filter
                if (cuisineAdapter.getSelectedCuisine() != Cuisine.CUISINE_ALL) {
                    cuisineAdapter.setSelectedCuisine(Cuisine.CUISINE_ALL);
                }

                // A new location clears the dataset, starts loading restaurants and shows the
                // loading text in the hero. The lookup postcode is stored before the page-view
                // event is tracked.
                if (restaurantListLocation != null) {
                    dataset.dataCleanUp();
                    restaurantListViewModel.loadRestaurants(restaurantListLocation);
                    setHeroText(new TranslatableText("restaurants", "emptystate", "loading_restaurants"));

                    dataset.setCurrentPostcode(restaurantListLocation.getLookupPostcode());

                    trackingManager.trackRestaurantListPage(AnalyticsConst.INSTANCE.getEVENT_SHOW_RESTAURANT_LIST(), getCurrentAddress());

                    // Coordinates are stored only when both latitude and longitude are present;
                    // otherwise the previous values are kept.
                    if (!(restaurantListLocation.getLatitude() == null || restaurantListLocation.getLongitude() == null)) {
                        dataset.setSelectedLatitude(restaurantListLocation.getLatitude());
                        dataset.setSelectedLongitude(restaurantListLocation.getLongitude());
                    }

                    // The remaining dataset fields depend on the kind of location. Postcode,
                    // user-address and history locations clear the current delivery area and set a
                    // postcode on the fix delivery area. A sub-area replaces the address and
                    // postcode with the area's own values. Autocomplete and geocode results clear
                    // the fix area and fill in street details. A user location only sets city and
                    // street, leaving the fix area as it was.
                    Nominatim nominatim = restaurantListLocation.getNominatim();
                    if (nominatim instanceof PostcodeNominatim) {
                        dataset.setCurrentDeliveryArea(null);

                        FixDeliveryArea fixDeliveryArea = dataset.getFixDeliveryArea();
                        fixDeliveryArea.clear();
                        fixDeliveryArea.setPostcode(restaurantListLocation.getLookupPostcode());
                    } else if (nominatim instanceof SubAreaNominatim) {
                        // For a sub-area, the area id takes the place of the postcode stored a few
                        // lines above.
                        dataset.setCurrentFormattedAddress(nominatim.getFormattedAddress());
                        dataset.setCurrentPostcode(((SubAreaNominatim) nominatim).getAreaId());
                        dataset.getFixDeliveryArea().setDeliveryAreaName(((SubAreaNominatim) nominatim).getAreaName());
                    } else if (nominatim instanceof UserLocationNominatim) {
                        UserLocationNominatim userLocationNominatim = (UserLocationNominatim) nominatim;
                        dataset.setCurrentCity(userLocationNominatim.getCity());
                        dataset.setCurrentStreet(userLocationNominatim.getStreet());

                    } else if (nominatim instanceof UserAddressNominatim) {
                        dataset.setCurrentDeliveryArea(null);

                        FixDeliveryArea fixDeliveryArea = dataset.getFixDeliveryArea();
                        fixDeliveryArea.clear();
                        fixDeliveryArea.setPostcode(((UserAddressNominatim) nominatim).getPostcode());

                    } else if (nominatim instanceof LocationHistoryNominatim) {
                        dataset.setCurrentDeliveryArea(null);

                        LocationHistoryNominatim locationHistoryNominatim = (LocationHistoryNominatim) nominatim;
                        dataset.setCurrentCity(locationHistoryNominatim.getCity());
                        dataset.setCurrentStreet(locationHistoryNominatim.getStreet());
                        dataset.setCurrentHouseNumber(locationHistoryNominatim.getHouseNumber());

                        FixDeliveryArea fixDeliveryArea = dataset.getFixDeliveryArea();
                        fixDeliveryArea.clear();
                        fixDeliveryArea.setPostcode(locationHistoryNominatim.getPostcode());
                        // The delivery area id and name are copied only when both are present, so
                        // the fix area never holds one without the other.
                        if (locationHistoryNominatim.getDeliveryAreaId() != null && locationHistoryNominatim.getDeliveryAreaName() != null) {
                            fixDeliveryArea.setDeliveryAreaId(locationHistoryNominatim.getDeliveryAreaId());
                            fixDeliveryArea.setDeliveryAreaName(locationHistoryNominatim.getDeliveryAreaName());
                        }

                    } else if (nominatim instanceof AutocompleteNominatim) {
                        dataset.getFixDeliveryArea().clear();
                        AutocompleteNominatim autocompleteNominatim = (AutocompleteNominatim) nominatim;
                        dataset.setCurrentCity(autocompleteNominatim.getCity());
                        dataset.setCurrentStreet(autocompleteNominatim.getStreet());
                        dataset.setCurrentHouseNumber(autocompleteNominatim.getHouseNumber());

                    } else if (nominatim instanceof GeocodeNominatim) {
                        dataset.getFixDeliveryArea().clear();
                        GeocodeNominatim geocodeNominatim = (GeocodeNominatim) nominatim;
                        dataset.setCurrentCity(geocodeNominatim.getCity());
                        dataset.setCurrentStreet(geocodeNominatim.getStreet());
                        dataset.setCurrentHouseNumber(geocodeNominatim.getHouseNumber());
                    }
                } else {
                    //If there is No restaurant list location
                    setEmptyState(EmptyState.NO_ADDRESS);
                    // Along with the empty state, the location button goes back to its prompt
                    // text.
                    resetLocationButton();
                }

                // Runs after both branches, so the one-time hint can appear whether or not a
                // location was chosen.
                showFAQHint();
            }
        });
        restaurantSearchViewModel.getFragmentVisible().observe(activity, fragmentVisible -> {
            setSearchMode(fragmentVisible ? SearchMode.SEARCH_RESTAURANTS : null);
        });
        // Whether any filter is active drives how the bottom bar's filter button is drawn.
        restaurantListViewModel.getFiltersActive().observe(activity, b -> bottomBar.setFiltersSelected(b));
        restaurantListViewModel.getAllRestaurants().observe(activity, restaurantList -> {
            // Restaurant search works on the full loaded list, not on the cuisine-filtered cards.
            restaurantSearchViewModel.setRestaurants(restaurantList);
        });
        // When the location needs a sub-area, the picker dialog opens and the CHOOSE_SUBAREA panel
        // is shown behind it.
        restaurantListViewModel.getSubAreaRequired().observe(activity, this::showSubAreaPicker);
        // A null location text puts the button back to its prompt text.
        restaurantListViewModel.getLocationText().observe(activity, text -> {
            if (text != null) {
                locationButton.setText(text);
            } else {
                resetLocationButton();
            }
        });
        // Null values are ignored. Every other list is filtered by the selected cuisine before it
        // reaches the adapter, the same way as in the cuisine click handler.
        restaurantListViewModel.getRestaurantList().observe(this, restaurantList -> {
            if (restaurantList == null) {
                return;
            }
            this.setRestaurantList(
                RestaurantListCardKt.filter(restaurantList, cuisineAdapter.getSelectedCuisine())
            );
        });

        // The sidebar shows a loading state until the country list is available.
        activity.getSidebar().setLoading(addressSearchViewModel.getCountryList() == null);

        // Restores the address query the view model still holds, for example after the view is
        // recreated.
        final String savedQuery = addressSearchViewModel.getQuery().getValue();
        if (savedQuery != null && !savedQuery.isEmpty()) {
            toolbar.setSearchQuery(savedQuery);
        }

        // Init scrolling
        updateScrollingEnabledState();

        if (savedInstanceState != null) {
            Parcelable listState = savedInstanceState.getParcelable("layout_manager_state");
            if (listState != null) {
                // The scroll position is restored last, after the layout manager and adapter are
                // set.
                list.getLayoutManager().onRestoreInstanceState(listState);
            }
        }

        return rootView;
    }

    private void trackRestaurantKeywordSearchEvent(final String search) {
        trackingManager.trackRestaurantKeywordSearch(AnalyticsConst.INSTANCE.getEVENT_RESTAURANT_KEYWORD_SEARCH(), getCurrentAddress(), search);
    }

    /**
     * Shows the choose-sub-area panel and hero text, then a list dialog of area names. The names
     * must keep the same order as subAreas, because the tapped index is used to look up the area.
     */
    private void showSubAreaPicker(List<RestaurantListSubArea> subAreas) {
        setEmptyState(EmptyState.CHOOSE_SUBAREA);
        setHeroText(new TranslatableText("restaurants", "postcode", "delivery_area_dialog_title"));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(TextProvider.get("restaurants", "postcode", "delivery_area_dialog_title"));

        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.row_address_geocode, R.id.nominatimMessageGeocode, RestaurantListSubAreaKt.getNames(subAreas));

        builder.setAdapter(adapter, (dialog, which) -> {
            // The dialog index maps directly into the list passed in.
            final RestaurantListSubArea subArea = subAreas.get(which);
            addressSearchViewModel.selectSubArea(subArea);
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cuisine state is saved only when the adapter exists. Its keys must match the ones
        // read back in onCreateView.
        if (cuisineAdapter != null) {
            outState.putInt("selected_cuisine_filter_position", cuisineAdapter.getSelectedPosition());
            outState.putParcelable("selected_cuisine_filter", cuisineAdapter.getSelectedCuisine());
        }
        // The saved layout manager state is restored at the end of onCreateView.
        outState.putParcelable("layout_manager_state", list.getLayoutManager().onSaveInstanceState());
    }

    public void setPickupEnabled(boolean enabled) {
        // Pickup availability only controls whether the delivery/pickup switch is visible on the
        // bottom bar.
        bottomBar.setSwitchVisible(enabled);
    }

    /**
     * Shows the list or one of the empty-state panels. The cuisine bar is visible only when no
     * empty state is set, and the visibility checks avoid setting a value the view already has.
     */
    private void setEmptyState(final EmptyState emptyState) {
        this.emptyState = emptyState;

        if (emptyState == null) {
            if (cuisineList.getVisibility() != View.VISIBLE) {
                cuisineList.setVisibility(View.VISIBLE);
            }
        } else {
            if (cuisineList.getVisibility() != View.GONE) {
                cuisineList.setVisibility(View.GONE);
            }
        }

        // The bottom bar is shown by default; the NO_ADDRESS and CHOOSE_SUBAREA cases hide it
        // again below.
        bottomBar.setVisibility(View.VISIBLE);

        if (emptyState == null) {
            // Clearing the state fades the panel out over 200 ms and sets it to GONE only at the
            // end of the animation.
            emptyStateContainer.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    emptyStateContainer.setVisibility(View.GONE);
                }
            }).setInterpolator(new FastOutSlowInInterpolator()).setDuration(200).start();
        } else {
            // Stops any fade-out still running before the panel is made opaque and visible at the
            // end of this branch.
            emptyStateContainer.animate().cancel();

            // Only the no-restaurant states keep the bottom bar on screen, so only they get bottom
            // padding equal to its height. The other states use 0.
            int bottomPadding = 0;
            if (emptyState == EmptyState.NO_DELIVERY_RESTAURANTS || emptyState == EmptyState.NO_PICKUP_RESTAURANTS) {
                bottomPadding += getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
            }

            emptyStateContainer.setPadding(emptyStateContainer.getPaddingLeft(), emptyStateContainer.getPaddingTop(), emptyStateContainer.getPaddingRight(), bottomPadding);

            switch (emptyState) {
                case NO_DELIVERY_RESTAURANTS:
                    emptyStateView.setIcon(R.drawable.ic_emptystate_search);
                    emptyStateView.setTitle("restaurants", "emptystate", "no_delivery_restaurants_title");
                    emptyStateView.setMessage("restaurants", "emptystate", "no_delivery_restaurants");
                    emptyStateView.setButtonText("location", "locationservices", "select_another_location");
                    // The button listener is replaced for every state, so a tap always opens the
                    // action that matches the panel being shown.
                    emptyStateView.setOnButtonClickListener((v) -> {
                        addressSearchViewModel.setFragmentVisible(true);
                        return null;
                    });
                    break;
                case NO_PICKUP_RESTAURANTS:
                    emptyStateView.setIcon(R.drawable.ic_emptystate_search);
                    emptyStateView.setTitle("restaurants", "emptystate", "no_pickup_restaurants_title");
                    emptyStateView.setMessage("restaurants", "emptystate", "no_pickup_restaurants");
                    emptyStateView.setButtonText("location", "locationservices", "select_another_location");
                    emptyStateView.setOnButtonClickListener((v) -> {
                        addressSearchViewModel.setFragmentVisible(true);
                        return null;
                    });
                    break;
                case NO_ADDRESS:
                    bottomBar.setVisibility(View.GONE);
                    resetLocationButton();

                    emptyStateView.setIcon(R.drawable.ic_emptystate_address);
                    emptyStateView.setTitle("restaurants", "emptystate", "no_address_title");
                    emptyStateView.setMessage("restaurants", "emptystate", "no_address");
                    emptyStateView.setButtonText("location", "header", "select_location_button");
                    emptyStateView.setOnButtonClickListener((v) -> {
                        addressSearchViewModel.setFragmentVisible(true);
                        return null;
                    });
                    break;
                case CHOOSE_SUBAREA:
                    bottomBar.setVisibility(View.GONE);
                    emptyStateView.setIcon(R.drawable.ic_emptystate_address);
                    emptyStateView.setTitle("restaurants", "postcode", "delivery_area_dialog_title");
                    String message = TextProvider.get("restaurants", "postcode", "delivery_area_dialog_message");
                    // The postcode searched, chosen in the address search or given to the activity
                    // (deep link, reorder, favourite), is put in place of "$location" in the message.
                    message = message.replace("$location", dataset.getCurrentPostcode() == null ? "" : dataset.getCurrentPostcode());
                    emptyStateView.setMessage(message);
                    emptyStateView.setButtonText("restaurants", "postcode", "delivery_area_dialog_title");
                    emptyStateView.setOnButtonClickListener((v) -> {
                        // Opens the picker again with the sub-areas the view model currently
                        // holds.
                        showSubAreaPicker(restaurantListViewModel.getSubAreaRequired().getValue());
                        return null;
                    });
                    break;
            }

            emptyStateContainer.setAlpha(1.0f);
            emptyStateContainer.setVisibility(View.VISIBLE);
        }

        // Showing or clearing an empty state changes whether scrolling is allowed.
        updateScrollingEnabledState();
    }

    /**
     * Moves between no search, address search and restaurant search. Calls that do not change the
     * mode return at once, so fragment transactions and tracking events happen only on a real
     * change.
     */
    private void setSearchMode(SearchMode next) {
        SearchMode last = searchMode;

        if (last == next) {
            return;
        }

        searchMode = next;

        // searchMode is updated before this call, so the check already treats an open search as a
        // reason to lock scrolling.
        updateScrollingEnabledState();

        if (next == null) {
            // Closing a search restores the toolbar, closes the keyboard and makes the list
            // visible to accessibility services again.
            toolbar.setSearchModeEnabled(false, true, false);
            activity.dismissKeyboard();

            list.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            // The hide uses only an exit animation, so the fragment of the search being closed
            // slides down.
            if (last == SearchMode.SEARCH_ADDRESS) {
                getChildFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(0, R.animator.slide_down_animator)
                        .hide(addressSearchFragment)
                        .commit();
            } else if (last == SearchMode.SEARCH_RESTAURANTS) {
                getChildFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(0, R.animator.slide_down_animator)
                        .hide(restaurantListSearchFragment)
                        .commit();
                // Leaving restaurant search is tracked as a return to the list view.
                trackingManager.trackServiceViewTypeChanged(AnalyticsConst.INSTANCE.getEVENT_CHANGE_SERVICE_VIEW_TYPE(), getCurrentAddress(), "list", dataset.getOrderMode());
            }
        } else {
            // Opening a search expands the app bar and hides the list from accessibility services
            // while the search fragment covers it.
            appbar.setExpanded(true);
            list.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

            toolbar.setSearchModeEnabled(true, true, true);

            if (next == SearchMode.SEARCH_ADDRESS) {
                toolbar.setHint(TextProvider.get("location", "header", "input_hint"));

                getChildFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.slide_up_animator, 0)
                        .show(addressSearchFragment)
                        .commit();

            } else if (next == SearchMode.SEARCH_RESTAURANTS) {
                toolbar.setHint(TextProvider.get("restaurants", "header", "search_hint"));

                // Opening restaurant search is tracked as the search view type, before the
                // fragment is shown.
                trackingManager.trackServiceViewTypeChanged(AnalyticsConst.INSTANCE.getEVENT_CHANGE_SERVICE_VIEW_TYPE(), getCurrentAddress(), "search", dataset.getOrderMode());

                getChildFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.slide_up_animator, 0)
                        .show(restaurantListSearchFragment)
                        .commit();
            }
        }

        // The unread badge shrinks to nothing while a search is open. When the search closes it
        // grows back after 250 ms, so it returns after the fragment has started sliding away.
        unreadCount.animate()
                .scaleX(next == null ? 1.0f : 0.0f)
                .scaleY(next != null ? 0.0f : 1.0f)
                .setStartDelay(next == null ? 250 : 0)
                .setDuration(150)
                .start();
    }

    /**
     * Runs when the user flips the delivery/pickup switch. If every cart item is available in the
     * new mode, the mode changes at once. Otherwise a dialog lists the affected products, and the
     * user either confirms, which removes them and switches, or cancels, which moves the switch
     * back.
     */
    private Unit onOrderModeSwitchToggled(TakeawaySwitch.State state) {
        OrderMode orderMode;
        String accessibilityHint;
        String unavailableProductsMessage;

        switch (state) {
            case STATE_1:
                orderMode = OrderMode.DELIVERY;
                accessibilityHint = TextProvider.get("takeaway", "header", "switched_to_delivery");
                unavailableProductsMessage = TextProvider.get("restaurants", "restaurant", "delivery_products_unavailable");
                break;
            case STATE_2:
                orderMode = OrderMode.PICKUP;
                accessibilityHint = TextProvider.get("takeaway", "header", "switched_to_pickup");
                unavailableProductsMessage = TextProvider.get("restaurants", "restaurant", "pickup_products_unavailable");
                break;
            default:
                // Only the two switch states map to an order mode; any other state throws.
                throw new IllegalArgumentException("Only DELIVERY or PICKUP is supported");
        }

        // Collects, for each loaded restaurant, the cart products it cannot serve in the target
        // mode; an empty map means nothing would be lost.
        Map<RestaurantListItem, List<Product>> unavailableProducts =
                CartValidationKt.getUnavailableProducts(restaurantListViewModel.getAllRestaurants().getValue(),
                        dataset.getCarts(), orderMode);
        if (unavailableProducts.isEmpty()) {
            // The dataset and the activity both hold the order mode and are updated together; the
            // switch change is announced for accessibility services.
            dataset.setOrderingMode(orderMode);
            activity.setOrderMode(orderMode);
            bottomBar.announceForAccessibility(accessibilityHint);
            trackingManager.trackOrderModeSwitch(AnalyticsConst.INSTANCE.getEVENT_SWITCH_ORDER_MODE(), getCurrentAddress(), dataset.getOrderMode());
        } else {
            // The dialog text is the mode-specific warning, a blank line, then the product list
            // built from the map.
            String validationStr = CartValidationKt.getString(unavailableProducts);
            String dialogMessage = unavailableProductsMessage + "\n\n" + validationStr;

            // Dismissing the dialog any other way is treated the same as pressing cancel.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(TextProvider.get("takeaway", "dialog", "notification_title"))
                    .setMessage(dialogMessage)
                    .setPositiveButton(TextProvider.get("takeaway", "dialog", "confirm_dialog"), (d, w) -> onSuccessSwitchOrderMode(orderMode, unavailableProducts, accessibilityHint))
                    .setNegativeButton(TextProvider.get("takeaway", "dialog", "cancel_dialog"), (d, w) -> onCancelledSwitchOrderMode(orderMode))
                    .setOnCancelListener(dialogInterface -> onCancelledSwitchOrderMode(orderMode))
                    .create();
            dialog.show();
        }
        return null;
    }

    /**
     * Removes each restaurant's unavailable products from its cart, then applies the new mode the
     * same way as the direct path in onOrderModeSwitchToggled.
     */
    private void onSuccessSwitchOrderMode(OrderMode orderMode, Map<RestaurantListItem, List<Product>> unavailableProducts, String accessibilityHint) {
        for (RestaurantListItem restaurant : unavailableProducts.keySet()) {
            dataset.getCart(restaurant.getId()).getProductList().removeAll(unavailableProducts.get(restaurant));
        }
        dataset.setOrderingMode(orderMode);
        activity.setOrderMode(orderMode);

        bottomBar.announceForAccessibility(accessibilityHint);
    }

    /**
     * Moves the switch back to the mode the user was leaving. Example: a refused change to
     * DELIVERY puts it back on STATE_2 (pickup); a refused change to PICKUP puts it back on
     * STATE_1.
     */
    private void onCancelledSwitchOrderMode(OrderMode orderMode) {
        TakeawaySwitch.State previousState = TakeawaySwitch.State.STATE_1;
        switch (orderMode) {
            case DELIVERY:
                previousState = TakeawaySwitch.State.STATE_2;
                break;
            case PICKUP:
                previousState = TakeawaySwitch.State.STATE_1;
                break;
        }
        bottomBar.getSwitch().setState(previousState);
    }

    /**
     * Scrolling is allowed only when no search is open, no empty state is shown, the filtered list
     * is loaded and not empty, and the filter sheet is closed. When it is locked, the bottom bar
     * slides back to its resting position over 200 ms so it is fully visible.
     */
    private void updateScrollingEnabledState() {
        boolean nonEmptyRestaurantList = (searchMode == null && emptyState == null &&
                restaurantListViewModel.getFilteredRestaurants().getValue() != null &&
                !restaurantListViewModel.getFilteredRestaurants().getValue().isEmpty() &&
                !Boolean.TRUE.equals(restaurantListViewModel.getFilterFragmentVisible().getValue()));
        setScrollingEnabled(nonEmptyRestaurantList);
        if (!nonEmptyRestaurantList) {
            //Reset bottom filter/map translation
            bottomBar.animate().translationY(0).setDuration(200).start();
        }
    }

    /**
     * Locks or unlocks the list's nested scrolling, the layout manager and the app bar behaviour
     * together. The casts require the list to keep its LockableLayoutManager and the app bar to
     * use LockableAppBarLayoutBehavior.
     */
    private void setScrollingEnabled(boolean enabled) {
        ViewCompat.setNestedScrollingEnabled(list, enabled);

        LockableLayoutManager lm = (LockableLayoutManager) list.getLayoutManager();
        lm.setScrollEnabled(enabled);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        LockableAppBarLayoutBehavior behaviour = (LockableAppBarLayoutBehavior) params.getBehavior();
        behaviour.setScrollable(enabled);
    }

    /**
     * Lets the address search view model react to a login or logout.
     */
    public void notifyAuthenticationStatusChanged() {
        addressSearchViewModel.authenticationStatusChanged();
    }

    /**
     * Back presses are handled in this order: close the map, close address search, close
     * restaurant search, close the filter sheet. Returning false leaves the back press to the
     * caller.
     */
    @Override
    public boolean onBackPressed() {
        if (isMapVisible()) {
            closeMap();
            return true;
        } else if (searchMode == SearchMode.SEARCH_ADDRESS) {
            addressSearchViewModel.setFragmentVisible(false);
            return true;
        } else if (searchMode == SearchMode.SEARCH_RESTAURANTS) {
            restaurantSearchViewModel.setFragmentVisible(false);
            return true;
        } else {

            if (Boolean.TRUE.equals(restaurantListViewModel.getFilterFragmentVisible().getValue())) {
                restaurantListViewModel.setFilterFragmentVisible(false);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initMapsLayout() {
        super.initMapsLayout();

        TakeawayLog.log("Restaurant List - init map layout");
        // The close button label is looked up from the restaurant page's map section.
        mapCloseButton.setText(
                activity.getString(
                        R.string.restaurant_page,
                        R.string.map_section,
                        R.string.map_section_back
                )
        );
    }

    @Override
    public void setMapView(RestaurantList restaurantList, boolean fitBounds, boolean useCoordinatesBound, boolean moveCameraOnOneMarker, boolean resetLocation) {
        // The map shows only the restaurants that pass the selected cuisine filter, so it matches
        // the list; a null list leaves the map unchanged.
        if (restaurantList != null) {
            RestaurantList filteredRestaurants = restaurantList.filter(cuisineAdapter.getSelectedCuisine());
            super.setMapView(filteredRestaurants, fitBounds, useCoordinatesBound, moveCameraOnOneMarker, resetLocation);
        }
    }

    @Override
    public void resetTexts() {
        super.resetTexts();
        TakeawayLog.log("Restaurant List - reset all filters");
        // Called again after a language change; the check covers calls made before onCreateView
        // has created the adapter.
        if (cuisineAdapter != null) {
            cuisineAdapter.setLanguage(configRepository.getCurrentLanguage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Turns off the layout manager's scroll-up-on-change flag before resuming;
        // setRestaurantList turns it back on after each submit.
        if (list.getLayoutManager() != null) {
            ((LockableLayoutManager) list.getLayoutManager()).setScrollUpOnChange(false);
        }

        super.onResume();

        notifyAuthenticationStatusChanged();
        notifyFavoritesChanged();

        OrderMode selectedOrderMode;
        // Reads the order mode the switch shows; any state other than STATE_2 counts as delivery.
        switch (bottomBar.getSwitch().getState()) {
            case STATE_1:
                selectedOrderMode = OrderMode.DELIVERY;
                break;
            case STATE_2:
                selectedOrderMode = OrderMode.PICKUP;
                break;
            default:
                selectedOrderMode = OrderMode.DELIVERY;
        }

        // The dataset is the source of truth on resume: if the mode changed while this screen was
        // away, the activity is told, and the switch is then set to match the dataset.
        if (dataset.getOrderMode() != selectedOrderMode) {
            activity.setOrderMode(dataset.getOrderMode());
        }
        bottomBar.getSwitch().setState(dataset.getOrderMode() == OrderMode.DELIVERY ? TakeawaySwitch.State.STATE_1 : TakeawaySwitch.State.STATE_2);

        // Checked again because search, filter or list state may have changed while paused.
        updateScrollingEnabledState();

        // Track restaurant page if selected location is present
        final RestaurantListLocation restaurantListLocation = addressSearchViewModel.getSelectedRestaurantListLocation().getValue();
        // The page view is tracked on every resume, but only once a location is selected.
        if (restaurantListLocation != null) {
            trackingManager.trackRestaurantListPage(AnalyticsConst.INSTANCE.getEVENT_SHOW_RESTAURANT_LIST(), getCurrentAddress());
        }
    }

    public void loadHeroImage() {
        String[] heroImages = getResources().getStringArray(R.array.header_images);
        // Picks a random entry; Math.random is in [0, 1), so the index is in range. Example: with
        // 4 images, 0.99 gives index 3.
        String url = heroImages[(int) (Math.random() * heroImages.length)];

        GlideUtilsKt.loadImageWithCustomCacheSignature(heroImage, activity, url);
    }

    /**
     * Animates the hero text only when the new text differs from the one stored in the view's tag,
     * so repeated calls with equal text do nothing. The tag is updated first, the text fades out
     * over 200 ms, translateTexts runs on the view, and the text fades back in over 300 ms.
     */
    public void setHeroText(final TranslatableText text) {
        if (heroText.getTag() == null || !heroText.getTag().equals(text)) {
            heroText.setTag(text);
            heroText.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A null text also clears the text shown.
                    if (text == null) {
                        heroText.setText((String) null);
                    }

                    ViewExtensionsKt.translateTexts(heroText);
                    heroText.animate().alpha(1).setListener(null).setDuration(300).start();
                }
            }).setDuration(200).start();
        }
    }

    @SuppressLint("SetTextI18n")
    public void setInboxUnreadCount(int unreadCount) {
        // Zero or negative counts hide the badge. Example: 3 shows "3".
        if (unreadCount <= 0) {
            this.unreadCount.setVisibility(View.GONE);
        } else {
            this.unreadCount.setVisibility(View.VISIBLE);
            this.unreadCount.setText(Integer.toString(unreadCount));
        }
    }

    public void locationPermissionResult(boolean success) {
        // Passes the permission result to the view model, which loads the starting location either
        // way.
        addressSearchViewModel.loadInitialLocation(success);
    }

    @Override
    public void showMap(boolean resetLocation) {
        // Records that the map is now the active view before the base class shows it.
        trackingManager.trackServiceViewTypeChanged(AnalyticsConst.INSTANCE.getEVENT_CHANGE_SERVICE_VIEW_TYPE(), getCurrentAddress(), "map", dataset.getOrderMode());
        super.showMap(resetLocation);
    }

    @Override
    public void closeMap() {
        TakeawayLog.log("Restaurant List - close map button clicked");
        trackingManager.trackServiceViewTypeChanged(AnalyticsConst.INSTANCE.getEVENT_CHANGE_SERVICE_VIEW_TYPE(), getCurrentAddress(), "list", dataset.getOrderMode());
        // Clears the inherited restaurants field before the base class closes the map.
        restaurants = null;
        super.closeMap();
    }

    @Override
    public View getContentLayout() {
        return getView();
    }

    /**
     * Applies a filtered card list. It submits the cards, chooses the hero text and empty state,
     * and then checks whether scrolling is allowed. The list parameter hides the RecyclerView
     * field, which is reached as this.list.
     */
    private void setRestaurantList(final List<RestaurantListCard> list) {
        if (list.isEmpty()) {
            // An empty list expands the app bar, so the hero and the empty-state panel can be
            // seen.
            appbar.setExpanded(true);
        }

        restaurantAdapter.submitList(list);

        // A first card that is a skeleton means a load is in progress: the hero shows the loading
        // text and any empty state is cleared.
        if (!list.isEmpty() && list.get(0) instanceof RestaurantListCard.Skeleton) {
            setHeroText(new TranslatableText("restaurants", "emptystate", "loading_restaurants"));
            setEmptyState(null);
        } else {

            // With a cuisine selected, the hero names the cuisine in the current language and,
            // when there are several restaurants, their count. Example: 4 pizza cards give
            // $cuisine "Pizza" and $number "4". An empty list leaves the hero text unchanged.
            if (cuisineAdapter != null && cuisineAdapter.getSelectedCuisine() != Cuisine.CUISINE_ALL) {
                if (list.size() == 1) {
                    TranslatableText translatableText = new TranslatableText("restaurants", "header", "order_cuisine_from_restaurants_single");
                    Map<String, String> map = new HashMap<>();
                    map.put("$cuisine", cuisineAdapter.getSelectedCuisine().getName().get(configRepository.getCurrentLanguage()));
                    translatableText.setReplaceWords(map);
                    setHeroText(translatableText);

                } else if (list.size() > 1) {
                    TranslatableText translatableText = new TranslatableText("restaurants", "header", "order_cuisine_from_number_restaurants");
                    Map<String, String> map = new HashMap<>();
                    map.put("$cuisine", cuisineAdapter.getSelectedCuisine().getName().get(configRepository.getCurrentLanguage()));
                    map.put("$number", String.valueOf(list.size()));
                    translatableText.setReplaceWords(map);
                    setHeroText(translatableText);
                }
            } else {
                if (list.size() == 1) {
                    //only one restaurant in the list
                    setHeroText(new TranslatableText("restaurants", "header", "order_from_restaurants_single"));
                } else if (list.size() > 1) {
                    TranslatableText translatableText = new TranslatableText("restaurants", "header", "order_from_restaurants");
                    Map<String, String> map = new HashMap<>();
                    // Without a cuisine filter, the count goes into the "$" placeholder. Example:
                    // 12 cards put "12" in place of "$".
                    map.put("$", String.valueOf(list.size()));
                    translatableText.setReplaceWords(map);
                    setHeroText(translatableText);
                }
            }
        }

        // Each submitted list turns scroll-up-on-change back on after onResume switched it off.
        if (this.list.getLayoutManager() != null) {
            ((LockableLayoutManager) this.list.getLayoutManager()).setScrollUpOnChange(true);
        }

        // An empty list shows the no-restaurants panel for the current order mode. Any other mode
        // sets no panel, and a non-empty list clears it.
        if (list.isEmpty()) {
            if (dataset.getOrderMode() == OrderMode.DELIVERY) {
                setEmptyState(EmptyState.NO_DELIVERY_RESTAURANTS);
            } else if (dataset.getOrderMode() == OrderMode.PICKUP) {
                setEmptyState(EmptyState.NO_PICKUP_RESTAURANTS);
            }
        } else {
            setEmptyState(null);
        }

        updateScrollingEnabledState();
    }

    public void notifyFavoritesChanged() {
        restaurantListViewModel.notifyFavoritesChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypedValue tv = new TypedValue();

        int actionBarHeight;

        // The action bar height comes from the theme's actionBarSize attribute, or from the
        // AppCompat default dimension if the theme does not resolve it.
        Context toolbarContext = getContext().getApplicationContext();
        if (toolbarContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            actionBarHeight =
                    getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        }

        // On every insets change, both search containers are padded to start below the status bar
        // plus the action bar and to end above the bottom inset. Example: a 63 px top inset and a
        // 147 px action bar give 210 px of top padding.
        activity.setWindowInsetListener(insets -> {
            windowInsetTop = insets.getSystemWindowInsetTop();
            addressSearchFragmentContainer.setPadding(
                0,
                windowInsetTop + actionBarHeight,
                0,
                insets.getSystemWindowInsetBottom()
            );
            restaurantListSearchFragmentContainer.setPadding(
                0,
                windowInsetTop + actionBarHeight,
                0,
                insets.getSystemWindowInsetBottom()
            );
            // The app bar is padded by the status-bar inset, and the toolbar container's negative
            // top margin of the same size pulls it back under the status bar. This is why the
            // offset listener subtracts windowInsetTop from the container's height.
            appbar.setPadding(0, windowInsetTop, 0, 0);

            ViewGroup.MarginLayoutParams toolbarLayoutParams =
                (ViewGroup.MarginLayoutParams) toolbarContainer.getLayoutParams();
            toolbarLayoutParams.topMargin = -windowInsetTop;

            // Keeps the empty-state panel's content below the status bar and the action bar,
            // leaving its side and bottom padding as they were.
            emptyStateContainer.setPadding(
                    emptyStateContainer.getPaddingLeft(),
                    actionBarHeight + windowInsetTop,
                    emptyStateContainer.getPaddingRight(),
                    emptyStateContainer.getPaddingBottom()
            );
            return null;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the address search fragment, which started the requests.
        addressSearchFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are also passed on to the address search fragment.
        addressSearchFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows a one-time toast when the app has never been updated since it was installed, shown by
     * equal install and update times, and a dataset startup flag is set. The preference is saved
     * before the toast, so it appears at most once, and the check stops early if the fragment has
     * no context.
     */
    private void showFAQHint() {
        if (Prefs.App.getFaqHintShown().get()) {
            //Do not show FAQ hint
            return;
        }

        try {
            Context context = getContext();

            if (context == null) {
                return;
            }

            final PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            final long firstInstallTime = pkgInfo.firstInstallTime;
            final long lastUpdateTime = pkgInfo.lastUpdateTime;

            if (firstInstallTime == lastUpdateTime && dataset.isDeliveryHeroFirstMigrationAppStartup()) {
                TakeawayLog.log("Show FAQ hint event.");
                Prefs.App.getFaqHintShown().save(true);

                Toast faqHintToast = Toast.makeText(
                        context,
                        TextProvider.get(
                                context,
                                R.string.takeaway_page,
                                R.string.sidebar_section,
                                R.string.sidebar_dh_faq_toast
                        ).replace("$brand",
                                getString(R.string.app_name)),
                        Toast.LENGTH_LONG
                );

                faqHintToast.show();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // Do nothing
        }
    }

    private void resetLocationButton() {
        // Puts the location button back to its translatable "select location" prompt.
        ViewExtensionsKt.setTranslatableText(locationButton, "location", "header", "select_location_button");
    }

    public void updateSearchLocation(Nominatim value) {
        if (value != null) {
            // Sends a location chosen elsewhere to address search as if the user had submitted it;
            // null values are ignored.
            addressSearchViewModel.submit(value);
        }
    }

    public void cancelLocationRequest() {
        addressSearchViewModel.cancelLocationRequest();
    }

    /**
     * Builds a new snapshot from the dataset on each call, so each tracking event carries the
     * coordinates, city and postcode stored at that moment.
     */
    private CurrentAddress getCurrentAddress() {
        return new CurrentAddress(dataset.getSelectedLatitude(), dataset.getSelectedLongitude(), dataset.getCurrentCity(), dataset.getCurrentPostcode());
    }

    /**
     * Starts a layout transition only when the banner actually appears or disappears; a new
     * message for a banner already shown just replaces the text.
     */
    private void setBannerVisibility(String message, boolean visible) {
        if (visible) {
            restaurantListBannerInfoText.setText(message);
            if (restaurantListPromotionsBanner.getVisibility() == View.GONE) {
                TransitionManager.beginDelayedTransition((ViewGroup) rootView);
                restaurantListPromotionsBanner.setVisibility(View.VISIBLE);
            }
        } else if (restaurantListPromotionsBanner.getVisibility() == View.VISIBLE) {
            TransitionManager.beginDelayedTransition((ViewGroup) rootView);
            restaurantListPromotionsBanner.setVisibility(View.GONE);
        }
    }
}
