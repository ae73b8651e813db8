/*
 * Builds a restaurant's menu screen: a collapsing header with the restaurant's details, a
 * horizontal category bar kept in step with a vertical product list, a floating basket button and
 * a search fragment that starts hidden. Header fields are filled first from intent extras and then
 * again when the MenuViewModel's restaurant LiveData emits. That emission also wires the toolbar
 * menu, the favourite button and the search fragment. The menu, the category names and the cart
 * arrive through setProducts, setSortedCategoryNames and updateBasket, which use the views and
 * adapters created in initLayout, so initLayout must run first. The product adapter's category
 * positions link list scrolling to the selected category chip.
 */
package com.telvinor.android.activity.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.telvinor.android.CartTools;
import com.telvinor.android.R;
import com.telvinor.android.TakeawayApplication;
import com.telvinor.android.activity.MenuCardActivity;
import com.telvinor.android.activity.content.aboutrestaurant.RestaurantBottomSheetFragment;
import com.telvinor.android.activity.content.menu.ProductAdapter;
import com.telvinor.android.activity.content.menu.ProductState;
import com.telvinor.android.activity.content.menu_search.MenucardSearchFragment;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.common.TextProvider;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.core.menu.MenuViewModel;
import com.telvinor.android.deprecateddata.Cart;
import com.telvinor.android.deprecateddata.MenuViewType;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.enums.OrderMode;
import com.telvinor.android.repositories.location.model.RestaurantListLocation;
import com.telvinor.android.repositories.menu.model.Category;
import com.telvinor.android.repositories.menu.model.Menu;
import com.telvinor.android.repositories.restaurant.model.LegalInfo;
import com.telvinor.android.repositories.restaurant.model.Restaurant;
import com.telvinor.android.repositories.time.ServerTimeRepository;
import com.telvinor.android.ui.adapter.SkeletonAdapter;
import com.telvinor.android.ui.animation.recyclerview.adapter.SlideInBottomAnimationAdapter;
import com.telvinor.android.ui.util.LockableLayoutManager;
import com.telvinor.android.ui.widget.TakeawayExpandableTextView;
import com.telvinor.android.ui.widget.TakeawayRatingBar;
import com.telvinor.android.ui.widget.ViewExtensionsKt;
import com.telvinor.android.util.CountryConfigurationsKt;
import com.telvinor.android.util.GlideApp;
import com.telvinor.android.views.LockableAppBarLayoutBehavior;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class MenuCardContent extends TakeawayContent<MenuCardActivity> {

	@Inject
	ServerTimeRepository serverTimeRepository;

	private RecyclerView productList;
	AppBarLayout appbar;
	Toolbar toolbar;
	View restaurantDetails;
	private TextView restaurantName;
	private TextView ratingText;
	private ImageView favButton;
	private ImageView headerImage;
	private View headerImageBackgroundProtection;
	private ImageView restaurantLogo;
	private TakeawayExpandableTextView restaurantInfo;
	private TakeawayRatingBar ratingBar;
	private RecyclerView categoryRecyclerView;
	private View menuCardContainer;
	private CategoryAdapter categoryAdapter;
	private ProductAdapter productAdapter;
	private MenucardSearchFragment menucardSearchFragment;

	/**
	 * Top system window inset in pixels, stored by the inset listener in onActivityCreated. The
	 * app bar offset listener uses it to fade toolbar children as the header finishes collapsing.
	 */
	private int windowInsetTop = 0;

	/**
	 * Set by setMenucardSearchVisible and restored from the "search_visible" key. It is OR-ed with
	 * the fragment's own visibility in isMenucardSearchVisible.
	 */
	private boolean isSearchVisible = false;
	/**
	 * Running vertical scroll distance of the product list. It drives the app bar elevation and is
	 * reset to 0 whenever the list reaches its top.
	 */
	private float scrollY = 0;

	private TextView basketButtonText;
	private View basketButton;
	private TextView basketButtonQuantity;
	private View basketButtonQuantityContainer;
	/**
	 * True while the basket button is slid into view. updateBasket uses it to choose between
	 * slide-in, slide-out and pulse.
	 */
	private boolean basketButtonVisible;
	/**
	 * Saved layout manager state, applied in setProducts once real rows exist, because restoring
	 * it over skeleton rows would not keep the position.
	 */
	private Parcelable recyclerViewStateToRestore ;
	private View basketButtonBlinkView;
	private View searchButton;

	@Inject
	protected TrackingManager trackingManager;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TakeawayApplication.getOrderFlowComponent().inject(this);
	}

	@Override
	protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.menu_card_content, container, false);
		MenuViewModel viewModel = ViewModelProviders.of(requireActivity()).get(MenuViewModel.class);

		toolbar = rootView.findViewById(R.id.menuHeaderToolbar);
		toolbar.inflateMenu(R.menu.menu_menucard);
		toolbar.setNavigationIcon(R.drawable.ic_action_up_white);
		toolbar.setNavigationOnClickListener(view -> activity.onBackPressed());
		toolbar.setNavigationContentDescription(TextProvider.get(getContext(), R.string.accessibility_page, R.string.accessibility_header_section, R.string.accessibility_header_back_button)
				+ ". " + TextProvider.get(getContext(), R.string.accessibility_page, R.string.accessibility_header_section, R.string.accessibility_header_back_hint));
		appbar = rootView.findViewById(R.id.menuHeaderAppBarLayout);
		restaurantDetails = rootView.findViewById(R.id.menuHeaderDetails);

		// After an inset change, waits for the next layout pass to learn the toolbar's height and
		// pushes the restaurant details below it. The listener then removes itself so it runs only
		// once per inset change.
		activity.setWindowInsetListener(insets -> {
			toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					((CoordinatorLayout.LayoutParams) restaurantDetails.getLayoutParams()).setMargins(0, toolbar.getHeight(), 0, 0);
					restaurantDetails.requestLayout();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						restaurantDetails.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						//noinspection deprecation
						restaurantDetails.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
			return null;
		});
		// The key matches the one written in onSaveInstanceState.
		if(savedInstanceState != null) {
         recyclerViewStateToRestore = savedInstanceState.getParcelable("layout_manager");
		}

		// Toolbar backgrounds inflated from the same resource share constant state, so the
		// drawable is copied and mutated before its alpha is changed. Otherwise the fade would
		// also affect other users of that drawable.
		Drawable toolbarDrawable = toolbar.getBackground().getConstantState().newDrawable().mutate();
		toolbar.setBackground(toolbarDrawable);

		appbar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
			// Collapse fraction measured over the scroll range minus the toolbar height, then
			// mapped so that only its last fifth fades the toolbar background in. With a range of
			// 600 and a toolbar of 100 the denominator is 500: an offset of -400 gives 0.8*5-4 = 0
			// (transparent), -450 gives 0.5 (alpha 127) and -500 or beyond clamps to 1 (alpha
			// 255).
			float percent = (float) (-verticalOffset) / ((float) appBarLayout.getTotalScrollRange() - toolbar.getHeight());
			percent *= 5f;
			percent -= 4f;
			percent = Math.max(0, Math.min(1, percent));
			toolbarDrawable.setAlpha((int) (255 * percent));
			// Moves the toolbar down by the amount the app bar has scrolled, so it stays pinned at
			// the top. The move is capped where its bottom meets the bottom of the restaurant
			// details.
			toolbar.setTranslationY(Math.min(restaurantDetails.getHeight() - toolbar.getHeight(), -verticalOffset));

			// Fades the toolbar children out over the last (toolbar height - top inset) pixels of
			// the collapse. With a range of 600, a toolbar of 100 and an inset of 40 the window
			// runs from offset -540 (value 1) to -600 (value 0).
			float statusBarTransparency = 1.0f - Math.max(0, Math.min(1, ((float) -verticalOffset - (appBarLayout.getTotalScrollRange() - toolbar.getHeight() + windowInsetTop)) / (toolbar.getHeight() - windowInsetTop)));
			float textTransparency = Math.min(percent, statusBarTransparency);
			// Buttons stay fully opaque while any of the header image is still on screen, then
			// follow the background fade.
			float buttonTransparency = -verticalOffset < headerImage.getHeight() ? 1 : percent > 0 ? percent : 0;
			buttonTransparency = Math.min(buttonTransparency, statusBarTransparency);

			for (int i = 0; i < toolbar.getChildCount(); i++) {
				View child = toolbar.getChildAt(i);
				// The menu icons and the title text follow the background fade. Other children,
				// such as the navigation button, use the button alpha.
				if (child instanceof ActionMenuView || child instanceof AppCompatTextView) {
					child.setAlpha(textTransparency);
				} else {
					child.setAlpha(buttonTransparency);
				}
			}
		});

		restaurantName = rootView.findViewById(R.id.menuHeaderRestaurantName);
		restaurantLogo = rootView.findViewById(R.id.menuHeaderRestaurantLogo);
		ratingBar = rootView.findViewById(R.id.menuHeaderRestaurantRatingBar);
		ratingText = rootView.findViewById(R.id.menuHeaderRestaurantReviewsTextView);
		restaurantInfo = rootView.findViewById(R.id.menuHeaderRestaurantDescription);

		restaurantName.setText(activity.getIntent().getStringExtra("restaurant_name"));
		float rating = activity.getIntent().getFloatExtra("restaurant_rating", 0.0f);
		ratingBar.setRating(rating);
		// -1 is the default for a missing extra. Only a positive count shows the reviews text.
		int ratingCount = activity.getIntent().getIntExtra("restaurant_rating_count", -1);
		if (ratingCount > 0) {
			String title = TextProvider.get("restaurants", "restaurant", "reviews").replace("$reviews", String.valueOf(ratingCount));
			ratingText.setText(title);
			ratingText.setVisibility(View.VISIBLE);
		} else {
			ratingText.setVisibility(View.GONE);
		}
		final StringBuilder ratingDescription = new StringBuilder();
		// With no rating, the bar is read out as a single "no rating" item and its star children
		// are hidden from accessibility services.
		if (rating == 0) {
			ratingDescription.append(TextProvider.get("accessibility", "review", "no_rating"));
			ratingBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
			ratingBar.setContentDescription(ratingDescription.toString());
			for (int i = 0; i < ratingBar.getChildCount(); i++) {
				ratingBar.getChildAt(i).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
		} else {
			// Builds a description such as the rating formatted with one decimal, e.g. 4.25 shown
			// as "4.2" (DecimalFormat rounds half-even), followed by the review count.
			ratingDescription.append(
					TextProvider.get("accessibility", "restaurant_list", "rating")
							.replace("$stars", new DecimalFormat("#.#").format(rating))
					)
					.append(", ")
					.append(
							TextProvider.get("menu", "review", "total_reviews")
									.replace("$number", String.valueOf(ratingCount))
					)
					.append(". ");
			ratingText.setContentDescription(ratingDescription.toString());
		}
		restaurantInfo.setExpandCollapseTexts(
				TextProvider.get("menu", "menu", "category_description_read_more"),
				TextProvider.get("menu", "menu", "category_description_show_less")
		);
		GlideApp.with(activity)
				.load(activity.getIntent().getStringExtra("restaurant_logo_url"))
				.into(restaurantLogo);

		headerImage = rootView.findViewById(R.id.menuHeaderImage);
		headerImageBackgroundProtection = rootView.findViewById(R.id.menuHeaderImageBackgroundProtection);
		// A header image URL cached for this restaurant is shown at once, without fading.
		// setHeaderImage skips later loads once the view has a drawable, so this image stays in
		// place.
		String cachedImageUrl = viewModel.getCachedHeaderImageUrl(restaurantId());
		if (cachedImageUrl != null) {
			setHeaderImage(cachedImageUrl, false);
		}

		menuCardContainer = rootView;
		productList = rootView.findViewById(R.id.menuListView);
		// Placeholder rows shown until setProducts swaps in the real adapter. Positions 0, 4, 8
		// and so on use the category skeleton, and all others use the product skeleton.
		productList.setAdapter(new SkeletonAdapter(position -> {
			if (position % 4 == 0) {
				return R.layout.category_item_skeleton;
			}
			return R.layout.product_item_skeleton;
		}));
		LinearLayoutManager productListLayoutManager = new LinearLayoutManager(getContext());
		productListLayoutManager.setInitialPrefetchItemCount(10);
		productList.setLayoutManager(productListLayoutManager);
		float defaultAppBarElevation = getResources().getDimensionPixelSize(R.dimen.horizontal_bar_elevation);
		// Keeps the category bar's selection and the app bar's elevation in step with the product
		// list's scroll.
		productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager layoutManager = (LinearLayoutManager) productList.getLayoutManager();
				// Counts one row past the first visible one. A category is therefore selected once
				// its header is the second visible row. With category positions [0, 5, 12] and
				// first visible row 4, the value is 5 and category index 1 is selected.
				int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition() + 1;

				List<Integer> menuCardCategoryPositions = productAdapter.getMenucardCategoryPositions();

				int largestVisibleCategoryPosition = 0;
				// Walks the category start positions in order and stops at the first one below the
				// viewport. This relies on the positions being ascending.
				for (int i = 0; i < menuCardCategoryPositions.size() && firstVisiblePosition >= menuCardCategoryPositions.get(i); i++) {
					largestVisibleCategoryPosition = i;
				}

				// Scroll the selected category into view
				RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
					@Override
					protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
						// 140 ms per inch of travel, slower than LinearSmoothScroller's default of
						// 25.
						return 140f / displayMetrics.densityDpi;
					}

					@Override
					protected int getHorizontalSnapPreference() {
						return SNAP_TO_START;
					}
				};

				smoothScroller.setTargetPosition(largestVisibleCategoryPosition);

				if (categoryRecyclerView.getLayoutManager() != null) {
					categoryRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
				}
				categoryAdapter.setSelectedCategoryPosition(largestVisibleCategoryPosition);

				// handle elevation
				if (!recyclerView.canScrollVertically(-1)) {
					scrollY = 0;
				} else {
					scrollY += dy;
				}
				// Elevation grows as a quarter of the scrolled distance until it reaches the
				// default. With a default of 8 px it reaches 8 at 32 px of scrolling and stays
				// there.
				if (scrollY <= defaultAppBarElevation * 4) {
					ViewCompat.setElevation(appbar, scrollY / 4);
				} else {
					ViewCompat.setElevation(appbar, defaultAppBarElevation);
				}
			}
		});
		viewModel.getRestaurant().observe(getViewLifecycleOwner(), new Observer<Restaurant>() {
			@Override
			public void onChanged(@Nullable Restaurant restaurant) {
				// A null restaurant leaves the header as set from the intent extras.
				if (restaurant != null) {
					toolbar.setOnMenuItemClickListener(item -> {
						switch (item.getItemId()) {
							case R.id.menu_item_info:
								activity.openRestaurantBottomSheetFragment(0);
								break;

							case R.id.menu_item_favorite:
								// Toggles against the stored favourite state, so the toolbar item
								// and the large button both flip the same value.
								setFavorite(restaurant, !activity.isFavoriteRestaurant(restaurant.getId()), true);
								break;
						}
						return false;
					});

					// Set here rather than in initLayout because the search fragment is created
					// later in this same callback. Until then the button does nothing.
					searchButton.setOnClickListener(v -> setMenucardSearchVisible(true));

					toolbar.getMenu().findItem(R.id.menu_item_info).setTitle(TextProvider.get("restaurants", "restaurant", "about_restaurant"));
					toolbar.setTitle(restaurant.getName());
					restaurantName.setText(restaurant.getName());
					if (restaurant.getLogoImageUrl() != null) {
						GlideApp.with(activity)
								.load(restaurant.getLogoImageUrl())
								.into(restaurantLogo);
					} else {
						restaurantLogo.setAlpha(0);
					}
					if (!restaurant.restaurantInfo.isEmpty()) {
						restaurantInfo.setText(restaurant.restaurantInfo);
						restaurantInfo.animate().alpha(1).setDuration(350).start();
						restaurantInfo.setVisibility(View.VISIBLE);
					} else {
						restaurantInfo.setVisibility(View.GONE);
					}
					// The restaurant rating is halved for the bar; for example, 8 shows as 4
					// stars.
					ratingBar.setRating(restaurant.getRating() / 2f);
					View reviews = rootView.findViewById(R.id.menuHeaderRestaurantReviews);
					int reviewsPosition = RestaurantBottomSheetFragment.getReviewsPosition(restaurant);
					// -1 means the bottom sheet has no reviews page, so the reviews row gets no
					// click handler.
					if (reviewsPosition != -1) {
						reviews.setOnClickListener(
								v -> activity.openRestaurantBottomSheetFragment(reviewsPosition)
						);
					}

					String headerImageUrl = restaurant.getHeaderImageUrl();

					// Loads with a fade. It is a no-op if a cached image is already in the view.
					setHeaderImage(headerImageUrl, true);

					View basketInstructionsTextView = rootView.findViewById(R.id.basketInstructions);

					// The hidden basket shortcut is only shown to accessibility users. It is never
					// hidden again here.
					if (activity.isAccessibilityEnabled()) {
						basketInstructionsTextView.setVisibility(View.VISIBLE);
						basketInstructionsTextView.setContentDescription(
								TextProvider.get(activity, R.string.accessibility_page, R.string.accessibility_basket_section, R.string.accessibility_basket_basket_hint)
						);
						basketInstructionsTextView.setOnClickListener(view -> activity.showBasket(false));
					}
					View restaurantInfoButton = rootView.findViewById(R.id.menuHeaderRestaurantInfoButton);
					restaurantInfoButton.setOnClickListener(view -> activity.openRestaurantBottomSheetFragment(0));
					String restaurantInfoPageName;
					if (dataset.getOrderMode() == OrderMode.PICKUP) {
						restaurantInfoPageName = activity.getString(R.string.menu_page, R.string.header_section, R.string.menu_header_info_tab_pickup);
					} else {
						restaurantInfoPageName = activity.getString(R.string.accessibility_page, R.string.accessibility_menu_section, R.string.accessibility_menu_info_button);
						restaurantInfoPageName += ", " + activity.getString(R.string.accessibility_page, R.string.accessibility_menu_section, R.string.accessibility_menu_info_hint);
					}
					restaurantInfoButton.setContentDescription(restaurantInfoPageName);

					favButton = rootView.findViewById(R.id.menuHeaderRestaurantFavouriteButton);
					favButton.setOnClickListener(view -> setFavorite(restaurant, !activity.isFavoriteRestaurant(restaurant.id), true));
					// Applies the current favourite state to the UI without animation. Because the
					// state passed in equals the stored one, setFavorite changes nothing in
					// storage.
					updateFavoriteUI(restaurant);

					// Looks the fragment up by tag first so that a recreated screen reuses the
					// fragment the FragmentManager restored, instead of adding a second one. A new
					// fragment is added hidden and is shown by setMenucardSearchVisible.
					MenucardSearchFragment menucardSearchFragmentTemp = (MenucardSearchFragment) getChildFragmentManager().findFragmentByTag(MenucardSearchFragment.class.getName());
					if (menucardSearchFragmentTemp == null) {
						menucardSearchFragment = new MenucardSearchFragment();
						getChildFragmentManager().beginTransaction()
								.add(R.id.search_fragment_holder, menucardSearchFragment, MenucardSearchFragment.class.getName())
								.hide(menucardSearchFragment)
								.commit();
					} else {
						menucardSearchFragment = menucardSearchFragmentTemp;
					}

					//Passing parameters to initialize Menu search fragment
					Bundle bundle = new Bundle();
					bundle.putString("restaurant_id", restaurantId());
					bundle.putParcelable("restaurantlist_location", activity.getIntent().getParcelableExtra("restaurantlist_location"));
					menucardSearchFragment.setArguments(bundle);
				}
			}
		});
		// The flag is restored. The fragment's shown or hidden state itself comes back through the
		// FragmentManager.
		isSearchVisible = savedInstanceState != null && savedInstanceState.getBoolean("search_visible");
		Parcelable productState = savedInstanceState != null ? savedInstanceState.getParcelable("product_state") : null;
		// Callbacks, in order: a product tap opens the food information sheet; the add action adds
		// the product to the cart; a category row scrolls the list to that row's index; and the
		// last one scrolls by the gap between a given on-screen y and the bottom of the category
		// bar. In that last case, with the bar's bottom at 300 and an index of 700, the list
		// scrolls by 400 pixels.
		productAdapter = new ProductAdapter(dataset.getOrderMode(),
				configRepository.getCountry().getValue(),
				configRepository.getCurrentLanguage(), (product, view) -> {
			activity.showFoodInformationBottomSheet(view, product);
			return null;
		}, (menuProduct, productPosition) -> {
			activity.addProductToCart(menuProduct, productPosition);
			return null;
		}, (category, index) -> {
			scrollToProduct(0, index.intValue(), true);
			return null;
		}, index -> {
			int currentScroll = ViewExtensionsKt.getYPositionOnScreen(categoryRecyclerView) + categoryRecyclerView.getHeight();
			productList.smoothScrollBy(0, index.intValue() - currentScroll);
			return null;
		},
				productState instanceof ProductState ? (ProductState) productState : new ProductState(), serverTimeRepository);

		View horizontalBar = rootView.findViewById(R.id.menuHeaderHorizontalBar);
		categoryRecyclerView = horizontalBar.findViewById(R.id.menuHeaderCategoryBar);
		categoryRecyclerView.setHasFixedSize(true);
		ViewCompat.setImportantForAccessibility(horizontalBar, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
		// A chip tap scrolls to that category's header and expands the app bar only for the first
		// category.
		categoryAdapter = new CategoryAdapter(index -> {
			scrollToProduct(index, -1, true);
			appbar.setExpanded(index == 0, true);
			return null;
		});
		StartPositionLayoutManager startPositionLayoutManager = new StartPositionLayoutManager(activity, RecyclerView.HORIZONTAL, false);
		categoryRecyclerView.setLayoutManager(startPositionLayoutManager);
		categoryRecyclerView.setAdapter(categoryAdapter);
		// No item animator, so moving the selected chip rebinds chips without change animations.
		categoryRecyclerView.setItemAnimator(null);

		searchButton = horizontalBar.findViewById(R.id.searchButton);

		// Replaces the LinearLayoutManager set earlier. setScrollingEnabled casts the product
		// list's layout manager to LockableLayoutManager.
		LockableLayoutManager restaurantListLayoutManager = new LockableLayoutManager(activity);
		productList.setLayoutManager(restaurantListLayoutManager);

		basketButton = rootView.findViewById(R.id.menuBasketButton);
		basketButtonText = rootView.findViewById(R.id.menuBasketText);
		basketButtonQuantity = rootView.findViewById(R.id.menuBasketQuantity);
		basketButtonQuantityContainer = rootView.findViewById(R.id.menuBasketQuantityContainer);
		basketButtonBlinkView = rootView.findViewById(R.id.menuBasketBlinkView);

		basketButton.setOnClickListener(v -> {
			activity.showBasket(false);
			activity.dismissKeyboard();
		});

		initMapsLayout();

		return rootView;
	}

	/**
	 * Locks or unlocks scrolling in three places together: the list's nested scrolling, its layout
	 * manager and the app bar behaviour. Otherwise the header could still collapse while the list
	 * is locked.
	 */
	private void setScrollingEnabled(boolean enabled) {
		ViewCompat.setNestedScrollingEnabled(productList, enabled);
		((LockableLayoutManager)productList.getLayoutManager()).setScrollEnabled(enabled);
		((LockableAppBarLayoutBehavior)((CoordinatorLayout.LayoutParams) appbar.getLayoutParams()).getBehavior()).setScrollable(enabled);
	}

	/**
	 * Recomputes the basket total and animates the basket button into one of three states: slide
	 * in, slide out, or pulse to show that the contents changed. It reads the restaurant, the menu
	 * and the cart's payment method, so it needs the activity's restaurant and menu instances to
	 * be available.
	 */
	public void updateBasket(final Cart cart) {
		RestaurantListLocation restaurantListLocation = getActivity().getIntent().getParcelableExtra("restaurantlist_location");
		Calendar currentTime = serverTimeRepository.getServerTime(configRepository.getCountry().getValue());
		// A missing payment method is passed to the total calculation as 0.
		int paymentMethodId = (cart.getPaymentMethodId() == null ? 0: cart.getPaymentMethodId());
		// An empty cart shows 0 without calculating. Otherwise the total is clamped at zero so
		// discounts cannot produce a negative price.
		BigDecimal price = cart.isEmpty() ? BigDecimal.ZERO : CartTools.calculateOrderTotal(activity.getRestaurantInstance(), restaurantListLocation, cart, dataset.getOrderMode(), activity.getMenuInstance().getDiscounts(currentTime), activity.getMenuInstance().getPlasticBag(), true, paymentMethodId).max(BigDecimal.ZERO);
		String priceString = activity.getCurrencyString(price);
		// First item in a hidden basket: the button slides up after 250 ms over 300 ms. The
		// quantity bubble starts at 1.4x and shrinks back at 650 ms, just after the slide ends at
		// 550 ms.
		if (!basketButtonVisible && basketButton.getTranslationY() > 0 && !cart.isEmpty()) {
			basketButtonVisible = true;
			basketButtonText.setText(String.format("%s (%s)",TextProvider.get("accessibility", "basket", "basket_button"), priceString));
			basketButtonQuantity.setText(String.valueOf(cart.getSize()));
			basketButtonQuantityContainer.setScaleX(1.4f);
			basketButtonQuantityContainer.setScaleY(1.4f);
			basketButton.animate()
					.setInterpolator(new FastOutSlowInInterpolator())
					.translationY(0)
					.setStartDelay(250)
					.setDuration(300)
					.start();
			basketButtonQuantityContainer.animate()
					.setInterpolator(new DecelerateInterpolator())
					.scaleY(1f)
					.scaleX(1f)
					.setStartDelay(650)
					.setListener(null)
					.setDuration(250)
					.start();
		} else if (basketButtonVisible && cart.isEmpty()) {
			basketButtonVisible = false;
			int height = getResources().getDimensionPixelSize(R.dimen.cta_button_height);
			basketButton.animate()
					.setInterpolator(new FastOutSlowInInterpolator())
					.translationY(height)
					.setStartDelay(0)
					.setDuration(500)
					.start();
		} else {
			basketButtonText.setText(String.format("%s (%s)",TextProvider.get("accessibility", "basket", "basket_button"), priceString));
			basketButtonBlinkView.animate()
					.alpha(1f)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							basketButtonBlinkView.animate()
									.alpha(0f)
									.setListener(null)
									.setDuration(250)
									.start();
						}
					})
					.setDuration(100)
					.start();
			basketButtonQuantityContainer.animate()
					.setInterpolator(new FastOutSlowInInterpolator())
					.translationZ(20f).scaleX(1.4f).scaleY(1.4f)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							basketButtonQuantity.setText(String.valueOf(cart.getSize()));
							basketButtonQuantityContainer.animate()
									.setInterpolator(new FastOutSlowInInterpolator())
									.translationZ(0f)
									.scaleX(1f)
									.scaleY(1f)
									.setListener(null)
									.setStartDelay(0)
									.setDuration(250)
									.start();
						}
					})
					.setStartDelay(0)
					.setDuration(100)
					.start();
		}
		basketButton.setContentDescription(CartTools.getCartDescription(cart, priceString));
	}

	/**
	 * menucardSearchFragment is created only once the restaurant has been observed, so this must
	 * not run before then. Showing uses only an enter animation and hiding only an exit animation.
	 */
	public void setMenucardSearchVisible(boolean visible) {
		isSearchVisible = visible;
		if (visible) {
			TakeawayLog.log("Menu Screen - Open Menu Search screen event.");
			getChildFragmentManager().beginTransaction()
					.setCustomAnimations(R.animator.slide_up_animator, 0)
					.show(menucardSearchFragment)
					.commit();
		} else {
			TakeawayLog.log("Menu Screen - Close Menu Search screen event.");
			getChildFragmentManager().beginTransaction()
					.setCustomAnimations(0, R.animator.slide_down_animator)
					.hide(menucardSearchFragment)
					.commit();
		}
	}

	/**
	 * Either the flag or the fragment's real visibility counts, so a fragment that the
	 * FragmentManager restored as shown is still treated as open.
	 */
	private boolean isMenucardSearchVisible() {
		return isSearchVisible || (menucardSearchFragment != null && menucardSearchFragment.isVisible());
	}

	@Override
	public boolean onBackPressed() {
		// A back press first closes an open search and reports the event as consumed. Otherwise
		// the caller handles it.
		if (isMenucardSearchVisible()) {
			setMenucardSearchVisible(false);
			return true;
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// These keys are read back in initLayout: the product state for the adapter, the scroll
		// position and the search flag.
		outState.putParcelable("product_state", productAdapter.getProductState());
		outState.putParcelable("layout_manager", productList.getLayoutManager().onSaveInstanceState());
		outState.putBoolean("search_visible", isMenucardSearchVisible());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Loads only when a URL is given and the view has no image yet, so the first image shown
	 * (cached or fresh) is kept. The listener returns false so Glide still sets the drawable
	 * itself. On success, the image and its protection overlay are raised to full alpha, either
	 * fading over 350 ms or at once.
	 */
	public void setHeaderImage(String headerImageUrl, final boolean animate) {
		if (headerImageUrl != null && headerImage.getDrawable() == null) {
			GlideApp.with(activity)
					.load(headerImageUrl)
					.addListener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							if (animate) {
								headerImage.animate().alpha(1).setInterpolator(new AccelerateInterpolator()).setDuration(350).start();
								headerImageBackgroundProtection.animate().alpha(1).setInterpolator(new AccelerateInterpolator()).setDuration(350).start();
							} else {
								headerImage.setAlpha(1f);
								headerImageBackgroundProtection.setAlpha(1f);
							}
							return false;
						}
					}).into(headerImage);
		}
	}

	private void updateFavoriteUI(final Restaurant restaurant) {
		setFavorite(restaurant, activity.isFavoriteRestaurant(restaurant.id), false);
	}

	/**
	 * Updates the toolbar item and the large header button together, animating only when turning a
	 * favourite on. The stored favourites are changed only when the requested state differs from
	 * the current one, which lets updateFavoriteUI refresh the UI without side effects.
	 */
	private void setFavorite(Restaurant restaurant, boolean favorite, boolean animate) {
		MenuItem favMenuItem = toolbar.getMenu().findItem(R.id.menu_item_favorite);
		if (favorite) {
			String deleteFromFavorites = TextProvider.get("accessibility", "favorite", "delete_button");
			favMenuItem.setTitle(deleteFromFavorites);
			favButton.setContentDescription(deleteFromFavorites);
			if (animate) {
				AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(activity, R.drawable.to_favorite_white);
				favMenuItem.setIcon(avd);
				avd.start();
				final AnimatedVectorDrawableCompat avdBigButton = AnimatedVectorDrawableCompat.create(activity, R.drawable.to_favorite);
				favButton.setImageDrawable(avdBigButton);
				avdBigButton.start();
			} else {
				favMenuItem.setIcon(R.drawable.favorite_on_white);
				favButton.setImageResource(R.drawable.favorite_on);
			}
		} else {
			String addToFavorites = TextProvider.get("accessibility", "favorite", "add_button");
			favMenuItem.setTitle(addToFavorites);
			favButton.setContentDescription(addToFavorites);
			favMenuItem.setIcon(R.drawable.favorite_off_white);
			favButton.setImageResource(R.drawable.favorite_off);
		}
		if (favorite != activity.isFavoriteRestaurant(restaurant.id)) {
			activity.addRemoveFavorites(restaurant, null);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Stores the top inset used by the app bar fade, and lifts the basket button above the
		// bottom system inset.
		activity.setWindowInsetListener(insets -> {
			windowInsetTop = insets.getSystemWindowInsetTop();

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) basketButton.getLayoutParams();
			params.bottomMargin = insets.getSystemWindowInsetBottom();
			basketButton.requestLayout();
			return null;
		});

		// Both the toolbar and the app bar pad their top by the status bar inset and pass the
		// insets on unchanged.
		toolbar.setOnApplyWindowInsetsListener((v, insets) -> {
			toolbar.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
			return insets;
		});

		appbar.setOnApplyWindowInsetsListener((v, insets) -> {
			appbar.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
			return insets;
		});
	}

	/**
	 * A null or empty list leaves the bar and the search button as they were, apart from a layout
	 * request.
	 */
	public void setSortedCategoryNames(ArrayList<String> sortedCategories) {
		if (sortedCategories != null && !sortedCategories.isEmpty()) {
			categoryAdapter.submitList(sortedCategories);
			categoryRecyclerView.animate().alpha(1).setDuration(350).start();
			searchButton.animate().alpha(1).setDuration(350).start();
		}
		categoryRecyclerView.requestLayout();
	}

	@Override
	public void resetTexts() {
		TakeawayLog.log("restTexts");
		super.resetTexts();
		if (productAdapter != null) {
			productAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Replaces the skeleton rows with the menu for the current order mode. The first element is
	 * cast to Category, so a non-empty list must begin with one. The popular dishes category gets
	 * a localised name. Legal info is appended as a final row only where the country has it
	 * enabled.
	 */
	public void setProducts(Menu menu, LegalInfo info) {
		productAdapter.setMenu(menu);
		List<MenuViewType> elementsList = menu.getMenuList(dataset.getOrderMode());
		if(!elementsList.isEmpty()) {

			Category popularCategory = ((Category) elementsList.get(0));
			if (popularCategory.getId().equals("POPULAR_DISHES_CATEGORY")) {
				popularCategory.setName(TextProvider.get(getContext(), R.string.menu_page, R.string.menu_section, R.string.menu_popular_dishes));
			}
		}
		if (info != null) {
			if (CountryConfigurationsKt.isImpressumActive(configRepository.getCountry().getValue())) {
				elementsList.add(info);
			}
		}

		productAdapter.submitList(elementsList);

		// The new adapter wrapper replaces the skeleton adapter and animates rows in from the
		// bottom.
		productList.setAdapter(new SlideInBottomAnimationAdapter(productAdapter));

		if(recyclerViewStateToRestore != null) {
			productList.getLayoutManager().onRestoreInstanceState(recyclerViewStateToRestore);
		}
	}

	/**
	 * A productIndex of -1 means "go to the category header", looked up from the adapter's
	 * category positions. Any other value is used directly as a list position. The app bar is
	 * expanded only when the target is the first row.
	 */
	public void scrollToProduct(int categoryIndex, int productIndex, boolean scrollCategory) {
		TakeawayLog.log("Focus on product");
		int menuPosition;
		if(productIndex == -1) {
			menuPosition = productAdapter.getMenucardCategoryPositions().get(categoryIndex);
		} else {
			menuPosition = productIndex;
		}

		appbar.setExpanded(menuPosition == 0);
		categoryAdapter.setSelectedCategoryPosition(categoryIndex);

		if(scrollCategory) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) productList.getLayoutManager();
			int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

			// Jump close to the target first so the smooth scroll stays short
			if (Math.abs(firstVisibleItem - menuPosition) > 15) {
				if (firstVisibleItem > menuPosition) {
					productList.scrollToPosition(menuPosition + 15);
				} else {
					productList.scrollToPosition(menuPosition - 15);
				}
			}
			RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(activity) {
				@Override
				protected int getVerticalSnapPreference() {
					return SNAP_TO_START;
				}
			};
			smoothScroller.setTargetPosition(menuPosition);
			productList.getLayoutManager().startSmoothScroll(smoothScroller);
		} else {
			productList.getLayoutManager().scrollToPosition(menuPosition);
		}
	}

	@Override
	public View getContentLayout() {
		return menuCardContainer;
	}

	/**
	 * Posts the refresh to the UI thread, so this can be called from any thread. It does nothing
	 * before the adapter exists.
	 */
	public void updateView() {
		activity.runOnUiThread(() -> {
					if (productAdapter != null) {
						productAdapter.notifyDataSetChanged();
					}
				}
		);
	}

	/**
	 * Read from the launching intent on each call.
	 */
	private String restaurantId() {
		return activity.getIntent().getStringExtra("restaurant_id");
	}
}
