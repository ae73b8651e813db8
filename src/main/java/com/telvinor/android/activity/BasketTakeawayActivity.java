/*
 * Places a round basket button over a takeaway activity and moves it between a closed spot near
 * the right edge and an open spot at the top left, where it reveals a basket fragment. onCreate
 * reads the screen size, and after the first layout pass calculateBasketPosition sets both
 * positions; the inset listener shifts the open Y by each change in the top inset. The basket
 * fragment is created in addFragments, and updateBasket, showBasket and state saving use it
 * without a null check. updateBasket refreshes count, price, bounce, text size and spoken
 * description from the current restaurant's cart, while showBasket and moveBasketToSide animate
 * the circle and lock or unlock the drawer.
 */
package com.telvinor.android.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvinor.android.CartTools;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.TakeawayContent;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.deprecateddata.Product;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.ui.animation.TranslationAnimation;
import com.telvinor.android.views.TakeawayTextView;

import java.math.BigDecimal;

/**
 * Base class for activities that share a blue circle basket UI
 * 
 */
@Deprecated
public abstract class BasketTakeawayActivity<ContentType extends TakeawayContent>
    extends TakeawayActivity<ContentType>
{
	/**
	 * basketLastY is never reset in this class. The inset listener adds the change in the top
	 * system inset to it, and each calculateBasketPosition call adds 8 dp. The inset is counted
	 * once, and the offset once only while calculateBasketPosition runs once.
	 */
	private DisplayMetrics displayMetrics; /**
											* Android display metric object
											*/
	private Display display; /** Window's display */
	private Point size; /** Screen size */
	private float basketStartX; /** X position of the basket if closed */
	private float basketStartY; /** Y position of the basket if closed */
	private float basketLastX; /** X position of the basket if opened */
	private float basketLastY; /** Y position of the basket if opened */
	private int basketInsetTop; /** Top inset already added to basketLastY */
	protected RelativeLayout blueBasketCircle; /** Basket container */
	private TakeawayTextView basketCount; /** Basket items count textview */
	protected TakeawayTextView basketPrice; /** Basket price textview */
	protected TakeawayBasket basket; /** Basket fragment */
	/**
	 * True from showBasket until moveBasketToSide; while true, updateBasket skips the bounce so an
	 * open basket is not animated.
	 */
	private boolean basketDisplayed = false;

	/**
	 * Most recent bounce set built by updateBasket; checked so a second bounce does not start over
	 * a running one, and ended by showBasket before the circle moves.
	 */
	private AnimatorSet basketAnimationSet;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		displayMetrics = getResources().getDisplayMetrics();

		display = getWindowManager().getDefaultDisplay();

		size = new Point();
		// With accessibility on, the display's own width and height are read instead of getSize;
		// either way size holds pixels for the position maths.
		if (!isAccessibilityEnabled()) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		final BasketTakeawayActivity activity = this;

		setWindowInsetListener(windowInsets -> {
			// Only the change since the last dispatch is added, so the open circle sits below
			// the current top inset.
			int insetTop = windowInsets.getSystemWindowInsetTop();
			// Example: a first dispatch with a 24 px top inset adds 24; a later dispatch with 0
			// subtracts those 24 again.
			activity.basketLastY += insetTop - activity.basketInsetTop;
			activity.basketInsetTop = insetTop;
			return null;
		});

		// Compute the basket position once the layout has been laid out
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first, so positions are computed once, after the
					// first layout pass when views have their sizes, and not on later passes.
					mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					calculateBasketPosition();
				}
			});
	}

	/**
	 * Inits the UI
	 */
	@Override
	protected void init() {
		super.init();

		initBlueBasket();
	}

	@Override
	protected void layoutLoaded(Bundle savedInstanceState) {
		super.layoutLoaded(savedInstanceState);

		// The open basket is restored only when the country list is loaded and the saved state
		// recorded it as visible; remarks are restored before showBasket reveals it.
		if (dataset.getCountryList() != null) {
			if (savedInstanceState != null) {
				if (savedInstanceState.getBoolean("viewable_basket")) {
					basket.instanceRestoreRemarks(savedInstanceState);
					showBasket();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// basket.getView() is dereferenced here, so the fragment must have a view whenever state
		// is saved.
		savedInstanceState.putBoolean("viewable_basket",
			basket.getView().getVisibility() == View.VISIBLE);
		basket.instanceSaveRemarks(savedInstanceState);
	}

	@Override
	@LayoutRes
	protected int getLayoutResId() {
		return R.layout.takeaway_basket_activity;
	}

	/**
	 * Adds the basket and background content Fragment objects to their view
	 * containers.
	 */
	@Override
	protected void addFragments() {
		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction trans = manager.beginTransaction();

		basket = new TakeawayBasket();
		trans.replace(R.id.basket, basket);
		trans.replace(R.id.content, content);

		trans.commit();

		// Running the transaction at once attaches the basket fragment synchronously, so code that
		// follows can reach its view and methods.
		manager.executePendingTransactions();
	}

	@Override
	public void resetTexts() {
		// Count and price are refreshed without the bounce before the base class resets its texts.
		updateBasket(false, true);
		super.resetTexts();
	}

	/**
	 * Resets the layout and brings the basket circle to the front
	 */
	@Override
	public void resetLayout(Bundle savedInstanceSate) {
		super.resetLayout(savedInstanceSate);

		// The circle is raised after the base layout reset so it stays above the content.
		bringToFront(blueBasketCircle);

		if (isAccessibilityEnabled()) {
			// Move the accessibility focus to the blue circle
			blueBasketCircle.requestFocus();
			blueBasketCircle.sendAccessibilityEvent(AccessibilityEvent
				.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
		}
	}

	/**
	 * Moves the basket to the right side of the Activity
	 */
	public void moveBasketToSide() {
		TakeawayLog.log("Move basket to side");

		basketDisplayed = false;

		blueBasketCircle.setBackgroundResource(R.drawable.basket_circle_shaded);

		// Runs from the open position back to the closed one; the drawer is unlocked again because
		// showBasket locked it closed.
		TranslationAnimation anim =
			new TranslationAnimation(blueBasketCircle, basketLastX, basketLastY,
				basketStartX, basketStartY, 0, 30);
		blueBasketCircle.startAnimation(anim);

		if (drawerLayout != null) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	/**
	 * Inits the basket
	 */
	@SuppressLint("NewApi")
	private void initBlueBasket() {
		TakeawayLog.log("Initialize basket");

		blueBasketCircle = findViewById(R.id.blueBasketCircle);

		// The circle takes focus in touch mode only when accessibility is on, which lets
		// resetLayout move focus to it.
		blueBasketCircle.setFocusableInTouchMode(isAccessibilityEnabled());

		basketCount = blueBasketCircle.findViewById(R.id.basketCount);
		basketPrice = blueBasketCircle.findViewById(R.id.basketPrice);

		blueBasketCircle.setVisibility(View.VISIBLE);

		blueBasketCircle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				showBasket();
				dismissKeyboard();
			}
		});

		// The fragment may not exist yet when this runs, so remarks are reset only if it does.
		if (basket != null)
			basket.resetRemarks();
	}

	/**
	 * Shows the basket and hides the restaurant view behind it
	 */
	@SuppressLint("NewApi")
	public void showBasket() {
		TakeawayLog.log("Show basket");

		// Any earlier translation is cleared and the unshaded background set before the circle
		// moves.
		blueBasketCircle.clearAnimation();
		blueBasketCircle.setBackgroundResource(R.drawable.basket_circle);

		basketDisplayed = true;

		if (drawerLayout != null) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		TranslationAnimation anim;

		if (!isAccessibilityEnabled()) {
			// A running bounce is ended first so its scale and rotation reach their final values
			// before the circle leaves its current spot.
			if (basketAnimationSet != null && basketAnimationSet.isRunning()) {
				basketAnimationSet.end();
			}

			anim =
				new TranslationAnimation(blueBasketCircle, blueBasketCircle.getX(),
					blueBasketCircle.getY(), basketLastX, basketLastY, 30, 0);
		} else {
			// With accessibility on, the move starts from the stored closed position instead of
			// the view's current coordinates.
			anim =
				new TranslationAnimation(blueBasketCircle, basketStartX,
					basketStartY, basketLastX, basketLastY, 0, 0);
		}

		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation anim = AnimationUtils.loadAnimation(BasketTakeawayActivity.this,
					R.anim.anim_fade_in);
				anim.setFillBefore(true);
				anim.setFillAfter(true);

				// The basket container is raised first and the circle after it, so the circle
				// stays drawn above the opened basket.
				bringToFront(findViewById(R.id.basket));
				bringToFront(blueBasketCircle);

				basket.setVisibility(View.VISIBLE);
				basket.getView().startAnimation(anim);
			}
		});

		blueBasketCircle.startAnimation(anim);

		if (isAccessibilityEnabled()) {
			blueBasketCircle.announceForAccessibility(getString(R.string
				.accessibility_page,
				R.string.accessibility_basket_section,
				R.string.accessibility_basket_basket_opened));
		}
	}

	/**
	 * Calculates the position of the basket based on screen size
	 */
	public void calculateBasketPosition() {
		TakeawayLog.log("Calculate basket position");

		// Closed X sits a fixed width in from the right edge of the screen, 100 dp on tablets and
		// 74 dp otherwise; closed Y comes from the subclass.
		if (isTablet()) {
			basketStartX = size.x - Tools.dpToPx(100, displayMetrics);
		} else {
			basketStartX = size.x - Tools.dpToPx(74, displayMetrics);
		}

		basketStartY = getBasketStartY();

		basketLastX = Tools.dpToPx(32, displayMetrics);

		basketLastY += Tools.dpToPx(8, displayMetrics);

		// The circle is placed at the closed position directly, without animation.
		blueBasketCircle.setX(basketStartX);
		blueBasketCircle.setY(basketStartY);
	}

	/**
	 * Updates the basket count, price and accessibility description
	 * 
	 * @param animate whether to play the basket animation
	 * @param init
	 */
	@SuppressLint("NewApi")
	public void updateBasket(boolean animate, boolean init) {
		TakeawayLog.log("Update basket and animate");

		// Count and price are only shown when the current restaurant's cart has items
		if (dataset.getCurrentRestaurant() != null
			&& !dataset.getCart(dataset.getCurrentRestaurant().getId())
				.isEmpty()) {
			// The cart is looked up by the current restaurant's id; the count shows its size and
			// the price is recomputed in setBasketPrice.
			basketCount.setText(Integer.toString(dataset
				.getCart(dataset.getCurrentRestaurant().getId()).getSize()));
			setBasketPrice();

			if (animate) {
				if (!basketDisplayed) {
					// Bounce only when the basket is closed and no earlier bounce runs. All seven
					// animators start together, but delays of 0, 200, 400, 600 and 800 ms make
					// five steps of 199 ms each: grow to 1.5x, rotate to 40, 20 and then 30
					// degrees, then shrink back to 1x, about one second in all.
					if (basketAnimationSet == null || !basketAnimationSet.isRunning()) {
						final ObjectAnimator scalex =
							ObjectAnimator.ofFloat(blueBasketCircle, "scaleX", 1, 1.5f);
						scalex.setDuration(199);

						final ObjectAnimator scaley =
							ObjectAnimator.ofFloat(blueBasketCircle, "scaleY", 1, 1.5f);
						scaley.setDuration(199);

						final ObjectAnimator rotate1 =
							ObjectAnimator.ofFloat(blueBasketCircle, "rotation", 40);
						rotate1.setStartDelay(200);
						rotate1.setDuration(199);

						final ObjectAnimator rotate2 =
							ObjectAnimator.ofFloat(blueBasketCircle, "rotation", 20);
						rotate2.setStartDelay(400);
						rotate2.setDuration(199);

						final ObjectAnimator rotate3 =
							ObjectAnimator.ofFloat(blueBasketCircle, "rotation", 30);
						rotate3.setStartDelay(600);
						rotate3.setDuration(199);

						final ObjectAnimator scalex2 =
							ObjectAnimator.ofFloat(blueBasketCircle, "scaleX", 1.5f, 1);
						scalex2.setStartDelay(800);
						scalex2.setDuration(199);

						final ObjectAnimator scaley2 =
							ObjectAnimator.ofFloat(blueBasketCircle, "scaleY", 1.5f, 1);
						scaley2.setStartDelay(800);
						scaley2.setDuration(199);

						basketAnimationSet = new AnimatorSet();
						basketAnimationSet.play(scalex).with(scaley).with(rotate1)
							.with(rotate2).with(rotate3).with(scalex2).with(scaley2);
						basketAnimationSet.start();
					}
				}
			}

			// The layout params are rebuilt with the current width as both width and height, the
			// left and top margins are copied over, and a new layout is requested.
			RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(blueBasketCircle.getLayoutParams().width,
					blueBasketCircle
						.getLayoutParams().width);

			params.leftMargin =
				((RelativeLayout.LayoutParams) blueBasketCircle.getLayoutParams()).leftMargin;
			params.topMargin =
				((RelativeLayout.LayoutParams) blueBasketCircle.getLayoutParams()).topMargin;

			blueBasketCircle.setLayoutParams(params);
			blueBasketCircle.requestLayout();
		} else {
			// Without a current restaurant, or with an empty cart, zero items and a zero price are
			// shown.
			basketCount.setText("0");
			basketPrice.setText(getCurrencyString(BigDecimal.ZERO));
		}

		// The $products and $total placeholders are filled from the texts just set, so the spoken
		// description matches what is shown.
		String basketDescription =
			getString(R.string.accessibility_page, R.string.basket_section,
				R.string.accessibility_basket_basket_value)
				.replace("$products", basketCount.getText())
				.replace("$total", basketPrice.getText());

		blueBasketCircle
			.setContentDescription(getString(R.string.accessibility_page,
				R.string.basket_section,
				R.string.accessibility_basket_basket_button)
				+ ", " + basketDescription + ". "
				+ getString(R.string.accessibility_page,
					R.string.basket_section,
					R.string.accessibility_basket_basket_hint));

		// Text sizing runs after the price text is set; fillBasket needs the basket fragment
		// created in addFragments.
		adjustBasketTextSize();

		basket.fillBasket();
	}

	/**
	 * Fits the price text to two thirds of the circle's measured width. The first loop grows the
	 * text by one scaled-density step while it is narrower than that and below the maximum
	 * dimension; the second shrinks it while it is wider. Example: a 90 px circle gives 90 - 30 =
	 * 60 px; a 48 px price grows until it reaches 60 px or the maximum, and a 70 px price shrinks
	 * until it fits.
	 */
	private void adjustBasketTextSize() {
		TakeawayLog.log("Adjust basket text size");

		float maxTextSize =
			this.isTablet() ? getResources().getDimension(R.dimen.medium_tablet)
				: getResources().getDimension(R.dimen.text_medium);

		// measure(0, 0) passes unspecified specs, so the widths are natural, unconstrained sizes;
		// circle and price are both measured again after every size change.
		blueBasketCircle.measure(0, 0);
		int width = blueBasketCircle.getMeasuredWidth();

		int circleWidth = width - (width / 3);
		basketPrice.measure(0, 0);

		int measuredWidth = basketPrice.getMeasuredWidth();
		// Adjust text size
		while (measuredWidth < circleWidth && basketPrice.getTextSize() <
			maxTextSize) {
			float textSize =
				basketPrice.getTextSize() +
					(1.0f * getResources().getDisplayMetrics().scaledDensity);
			basketPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			blueBasketCircle.measure(0, 0);
			width = blueBasketCircle.getMeasuredWidth();

			circleWidth = width - (width / 3);
			basketPrice.measure(0, 0);
			measuredWidth = basketPrice.getMeasuredWidth();
		}

		// Shrinking runs after growing, so the loop ends only when the price is no wider than the
		// limit.
		while (measuredWidth > circleWidth) {
			float textSize =
				basketPrice.getTextSize() -
					(1.0f * getResources().getDisplayMetrics().scaledDensity);
			basketPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			blueBasketCircle.measure(0, 0);
			width = blueBasketCircle.getMeasuredWidth();

			circleWidth = width - (width / 3);
			basketPrice.measure(0, 0);
			measuredWidth = basketPrice.getMeasuredWidth();
		}
	}

	/**
	 * Sets the basket price
	 */
	protected void setBasketPrice() {
		// Needs a current restaurant, since its id is read without a check. The total combines its
		// menu card and cart, the order mode, the basket's voucher flag and the payment method id,
		// or -1 when the basket has no payment method.
		TakeawayLog.log("Set basket price");

		// Calculates the restaurant's total and displays it on the basket

		basketPrice
			.setText(getCurrencyString(CartTools.calculateOrderTotal(dataset
				.getCurrentRestaurant(), dataset
				.getMenucard(dataset
					.getCurrentRestaurant().getId()), dataset
				.getCart(dataset.getCurrentRestaurant().getId()),
				dataset.getOrderMode(), basket.isIncludeVoucherPrice(),
				basket.getPaymentMethod() != null ? (Integer) basket.getPaymentMethod().first : -1)));
	}

	public void setBasketVisibility(int visibility) {
		// Only VISIBLE and GONE are applied; INVISIBLE and other values, and calls before the
		// circle is found, are ignored.
		if (blueBasketCircle != null &&
			(visibility == View.VISIBLE || visibility == View.GONE)) {
			blueBasketCircle.setVisibility(visibility);
		}
	}

	/**
	 * Supplies the closed Y position in pixels, read by calculateBasketPosition after the first
	 * layout.
	 */
	protected abstract int getBasketStartY();

	/**
	 * Creates a new Product holding the name, photo URL, availability times,
	 * selected choices, sizes and selected size of the given product
	 */
	public Product copyProduct(Product product) {
		TakeawayLog.log("Create a copy of product: " + product.getProductAndChoicesIds());

		// Only these six fields are set on the new Product; the rest keep whatever a fresh Product
		// holds.
		Product copy = new Product();
		copy.setName(product.getName());
		copy.setPhotourl(product.getPhotourl());
		copy.setAvailabilityTimes(product.getAvailabilityTimes());
		copy.setSelectedChoices(product.getSelectedChoices());
		copy.setSizesList(product.getSizesList());
		copy.setSelectedSize(product.getSelectedSize());
		return copy;
	}
}
