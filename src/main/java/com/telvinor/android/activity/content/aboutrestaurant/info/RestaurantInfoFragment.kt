/*
 * Fills the restaurant info screen with the address, today's and tomorrow's opening times, the
 * delivery minimum and cost ranges, payment method logos, a small embedded map with an optional
 * route, and legal colophon text. The restaurant comes from the activity-scoped MenuViewModel and
 * is stored in a field. Every later config emission then reruns all setup methods in a fixed
 * order, and each one reads that field and looks up its views again. The order mode from the
 * application, cast to Dataset, picks delivery or pickup texts and hides the delivery-only parts.
 * Each section builds an AccessibilityHelper chain that takes effect only when apply is called.
 */
package com.telvinor.android.activity.content.aboutrestaurant.info

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.directions.route.AbstractRouting
import com.directions.route.Routing
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.accessibility.AccessibilityHelper
import com.telvinor.android.activity.TakeawayActivity
import com.telvinor.android.activity.content.aboutrestaurant.BaseAboutRestaurantFragment
import com.telvinor.android.common.TextProvider
import com.telvinor.android.core.menu.MenuViewModel
import com.telvinor.android.repositories.config.Config
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.deliveryarea.DeliveryAreaResult
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.ui.widget.TakeawayTextView
import com.telvinor.android.views.MapWrapperLayout
import com.telvinor.android.views.WorkaroundMapFragment
import java.math.BigDecimal
import java.util.Calendar
import javax.inject.Inject

/**
 * Shows the Info Fragment.
 *
 * Contains the general information about the restaurant.
 */
class RestaurantInfoFragment : BaseAboutRestaurantFragment() {
    /**
     * Injected in onCreate. It must be set before initUI reads its config LiveData, and
     * setupPaymentMethods also uses it for a country check.
     */
    @Inject
    lateinit var configRepository: ConfigRepository
    /**
     * Lazy and scoped to the host activity, so this fragment shares the MenuViewModel instance
     * with other fragments of the same activity. The first access must come after attach, because
     * requireActivity throws before that.
     */
    private val viewModel: MenuViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(MenuViewModel::class.java)
    }
    /**
     * Holds the latest restaurant emitted by the view model and is null until the first emission.
     * Every setup method returns early or hides its section while it is null.
     */
    private var restaurant: Restaurant? = null
    /**
     * Set inside the getMapAsync callback and read by showRouteOnInfoMap and the location
     * listener. Because it is internal, other code in the same module can reach it.
     */
    internal var smallMaps: GoogleMap? = null
    /**
     * Kept so that a rerun of setupMapFragment sees an already added map fragment and does not add
     * a second one to the container.
     */
    private var smallMapFragment: WorkaroundMapFragment? = null
    /**
     * Injection is skipped when the component is null. configRepository is lateinit and must
     * already be set when the first restaurant emission reaches initUI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (TakeawayApplication.orderFlowComponent)?.inject(this)
    }

    /**
     * The layout is inflated without attaching it, because the fragment manager attaches the
     * returned view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_restaurant_info, container, false)
    }

    /**
     * The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and
     * requireView inside the setup methods has a view while it runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.restaurant.observe(viewLifecycleOwner, Observer {
            restaurant = it
            initUI()
        })
    }

    /**
     * Registers a config observer but ignores the emitted Config value. Each emission only
     * triggers a full rebuild of all six sections, in the listed order.
     */
    private fun initUI() {
        configRepository.config.observe(viewLifecycleOwner, Observer<Config?> {
            setupAddress()
            setupOpeningTimes()
            setupDeliveryInfo()
            setupPaymentMethods()
            setupMapFragment()
            setupColophon()
        })
    }

    /**
     * Makes the address line visible and fills it with the formatted address, or with a no-address
     * text when that is blank. The postcode view is changed only when a postcode exists; otherwise
     * it keeps its current state.
     */
    private fun setupAddress() {
        val activity = activity
        val restaurant = restaurant
        if (activity == null || restaurant == null) return
        val takeawayActivity = activity as TakeawayActivity<*>
        requireView().let {
            it.findViewById<TakeawayTextView>(R.id.addressText).visibility = View.VISIBLE
            // The trim predicate strips leading and trailing characters up to and including space,
            // which covers control characters such as tabs. For example, "\n Main St 1 \t" becomes
            // "Main St 1". A result that is empty after trimming becomes null and selects the
            // fallback text.
            val addressLines = restaurant.getFormattedAddress(false).trim { it <= ' ' }.takeIf { it.isNotEmpty() }
            addressLines?.let {
                requireView().findViewById<TakeawayTextView>(R.id.addressText).text = addressLines
            }
            ?: run{
                requireView().findViewById<TakeawayTextView>(R.id.addressText).text = takeawayActivity.getString(R.string.menu_page, R.string.info_section, R.string.info_restaurant_no_address)
            }
            restaurant.address?.postcode?.let {
                requireView().findViewById<TakeawayTextView>(R.id.postcodeText).text = it
                requireView().findViewById<TakeawayTextView>(R.id.postcodeText).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Needs the server time from the view model as well as the restaurant, and does nothing until
     * both exist. Today's slots come from the server time, and tomorrow's from a copy of it moved
     * one day ahead.
     */
    private fun setupOpeningTimes() {
        val activity = activity
        val restaurant = restaurant
        val serverTime = viewModel.getServerTime()
        if (activity == null || restaurant == null || serverTime == null) return
        val takeawayActivity = activity as TakeawayActivity<*>
        val dataset = takeawayActivity.application as Dataset
        val orderMode = dataset.getOrderMode()
        val openingTimes = restaurant.getOpeningTimes(serverTime, orderMode)
        // The branches are checked in order, so a restaurant that reports both closed and preorder
        // shows the closed text. The empty string in the last branch marks "open now" for the
        // visibility check below.
        val isClosedText = when {
            restaurant.isClosed(serverTime, orderMode) -> {
                takeawayActivity.getString(
                        R.string.accessibility_page,
                        R.string.accessibility_restaurant_list_section,
                        R.string.accessibility_restaurant_list_closed)
            }
            restaurant.isPreorder(serverTime, orderMode) -> {
                restaurant.getPreorderOpeningTime(serverTime, orderMode)?.let {
                    takeawayActivity.getString(
                            R.string.accessibility_page,
                            R.string.accessibility_restaurant_list_section,
                            R.string.accessibility_restaurant_list_order_ahead)
                            .replace("\$time", it)
                } ?: takeawayActivity.getString(
                        R.string.accessibility_page,
                        R.string.accessibility_restaurant_list_section,
                        R.string.accessibility_restaurant_list_order_ahead_unknown)
            }
            else -> {
                ""
            }
        }
        // Any order mode other than DELIVERY, pickup included, gets the pickup times header.
        if (orderMode == OrderMode.DELIVERY) {
            requireView().findViewById<TakeawayTextView>(R.id.openingHoursHeader).text =
                    takeawayActivity.getString(R.string.menu_page, R.string.info_section, R.string.info_delivery_times)
        } else {
            requireView().findViewById<TakeawayTextView>(R.id.openingHoursHeader).text =
                    takeawayActivity.getString(R.string.menu_page, R.string.info_section, R.string.info_pickup_times)
        }
        requireView().findViewById<TakeawayTextView>(R.id.opensAt).let { view ->
            view.text = isClosedText
            // The status view is only ever made visible here. When the text is empty its
            // visibility is left as it was, and only the text is cleared.
            if (isClosedText.isNotEmpty()) {
                requireView().findViewById<TakeawayTextView>(R.id.opensAt).visibility = View.VISIBLE
            }
        }
        val todayTimeString = generateOpeningTimes(openingTimes)
        requireView().findViewById<TakeawayTextView>(R.id.timeTodayValue).text = todayTimeString
        // A separate Calendar is used so that adding a day does not change the view model's server
        // time. add rolls over month ends; for example, 31 January plus one day gives 1 February.
        val tomorrowFromServer = Calendar.getInstance()
        tomorrowFromServer.time = serverTime.time
        tomorrowFromServer.add(Calendar.DAY_OF_MONTH, 1)
        val tomorrowTimeString = generateOpeningTimes(
                restaurant.getOpeningTimes(tomorrowFromServer, orderMode))
        requireView().findViewById<TakeawayTextView>(R.id.timeTomorrowValue).text = tomorrowTimeString
        // The helper chain for the opening hours block is built from the header and container, the
        // label and value views, and the appended views in reading order: header, today label,
        // today value, tomorrow label, tomorrow value. It takes effect on apply.
        AccessibilityHelper()
                .on(requireView().findViewById<TakeawayTextView>(R.id.openingHoursHeader), requireView().findViewById<ConstraintLayout>(R.id.openingHoursContainer))
                .off(requireView().findViewById<TakeawayTextView>(R.id.timeTodayLabel), requireView().findViewById(R.id.timeTodayValue), requireView().findViewById<TakeawayTextView>(R.id.timeTomorrowLabel), requireView().findViewById(R.id.timeTomorrowValue))
                .append(requireView().findViewById(R.id.openingHoursHeader), requireView().findViewById(R.id.timeTodayLabel), requireView().findViewById(R.id.timeTodayValue), requireView().findViewById(R.id.timeTomorrowLabel), requireView().findViewById(R.id.timeTomorrowValue))
                .apply()
    }

    /**
     * In pickup mode the delivery section is hidden. Otherwise it shows the minimum order for the
     * delivery area of the list location, then either hides the cost label, shows one simple cost,
     * or inflates one row per cost range.
     */
    private fun setupDeliveryInfo() {
        val activity = activity
        val restaurant = restaurant
        if (activity == null || restaurant == null) return
        val takeawayActivity = activity as TakeawayActivity<*>
        val dataset = takeawayActivity.application as Dataset
        if (dataset.getOrderMode() == OrderMode.PICKUP) {
            requireView().findViewById<TakeawayTextView>(R.id.deliveryHeader).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.deliveryContainer).visibility = View.GONE
        } else {
            requireView().findViewById<TakeawayTextView>(R.id.deliveryHeader).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.deliveryContainer).visibility = View.VISIBLE
            requireView().findViewById<TakeawayTextView>(R.id.orderFromLabel).visibility = View.VISIBLE
            requireView().findViewById<TakeawayTextView>(R.id.orderFromValue).visibility = View.VISIBLE
            // Precondition: the activity intent must carry a "restaurantlist_location" extra. The
            // non-null cast throws when the extra is missing.
            val location = this.activity?.intent?.getParcelableExtra<RestaurantListLocation>("restaurantlist_location") as RestaurantListLocation
            val deliveryArea: DeliveryAreaResult? = restaurant.getDeliveryArea(location)
            requireView().findViewById<TakeawayTextView>(R.id.orderFromValue).text = takeawayActivity.getCurrencyString(deliveryArea?.minimumOrderCost)
            val accessibilityHelper = AccessibilityHelper()
                    .on(requireView().findViewById<TakeawayTextView>(R.id.deliveryHeader), requireView().findViewById<ConstraintLayout>(R.id.deliveryContainer))
                    .off(requireView().findViewById<TakeawayTextView>(R.id.orderFromLabel), requireView().findViewById(R.id.orderFromValue), requireView().findViewById<TakeawayTextView>(R.id.deliveryCostsTopLabel))
                    .append(requireView().findViewById(R.id.deliveryHeader), requireView().findViewById(R.id.orderFromLabel), requireView().findViewById(R.id.orderFromValue))
            // Null ranges hide the cost label. An empty list goes to the multi-range branch below,
            // where it clears the simple label and adds no rows.
            if (deliveryArea?.ranges == null) {
                requireView().findViewById<TakeawayTextView>(R.id.deliveryCostsTopLabel).visibility = View.GONE
            } else {
                requireView().findViewById<TakeawayTextView>(R.id.deliveryCostsTopLabel).visibility = View.VISIBLE
                // Rows are cleared before they are rebuilt, so that repeated config emissions do
                // not stack duplicate rows.
                requireView().findViewById<LinearLayout>(R.id.deliveryCostsRows).removeAllViews()
                if (deliveryArea?.ranges?.size == 1) {
                    val costs = deliveryArea.ranges?.firstOrNull()?.cost
                    // compareTo is used rather than equals because BigDecimal equals also compares
                    // scale. For example, 0.00 equals 0 is false, but compareTo returns 0, so a
                    // cost of 0.00 still shows the free text.
                    if (costs != null && costs.compareTo(BigDecimal.ZERO) == 0) {
                        requireView().findViewById<TakeawayTextView>(R.id.deliveryCostsSimpleLabel).text = takeawayActivity.getString(R.string.menu_page, R.string.menu_header_section, R.string.menu_free)
                    } else {
                        requireView().findViewById<TakeawayTextView>(R.id.deliveryCostsSimpleLabel).text = takeawayActivity.getCurrencyString(costs)
                    }
                    accessibilityHelper.append(requireView().findViewById(R.id.deliveryCostsTopLabel), requireView().findViewById(R.id.deliveryCostsSimpleLabel))
                } else {
                    // Cleared because an earlier run with a single range may have filled it.
                    requireView().findViewById<TakeawayTextView>(R.id.deliveryCostsSimpleLabel).text = ""
                    deliveryArea?.ranges?.forEach {
                        // The parent is passed so the row gets LinearLayout params, but
                        // attachToRoot is false because the row is added only after it is filled.
                        val row = LayoutInflater.from(activity).inflate(R.layout.menu_card_info_delivery_cost_row, requireView().findViewById<LinearLayout>(R.id.deliveryCostsRows) as ViewGroup, false)
                        // There are three cases for each range. A zero cost shows free. A range
                        // whose from and till are both zero shows only the cost and leaves the row
                        // label as inflated. Any other range shows the cost plus a label built
                        // from the template with $costs removed and $min and $max replaced. For
                        // example, from 10 till 20 with cost 2.50 gives the value as the 2.50
                        // currency string and the label with both bounds filled.
                        if (it.cost.compareTo(BigDecimal.ZERO) == 0) {
                            row.findViewById<TakeawayTextView>(R.id.deliveryCostsRowValue).text = takeawayActivity.getString(R.string.menu_page, R.string.menu_header_section, R.string.menu_free)
                        } else if (it.from.compareTo(BigDecimal.ZERO) == 0 && it.till.compareTo(BigDecimal.ZERO) == 0) {
                            row.findViewById<TakeawayTextView>(R.id.deliveryCostsRowValue).text = takeawayActivity.getCurrencyString(it.cost)
                        } else {
                            row.findViewById<TakeawayTextView>(R.id.deliveryCostsRowValue).text = takeawayActivity.getCurrencyString(it.cost)
                            takeawayActivity.getString(R.string.menu_page, R.string.info_section, R.string.info_delivery_costs_from_to)
                                    .replace("\$costs", "")
                                    .replace("\$min", takeawayActivity.getCurrencyString(it.from))
                                    .replace("\$max", takeawayActivity.getCurrencyString(it.till)).let { text ->
                                        row.findViewById<TakeawayTextView>(R.id.deliveryCostsRowLabel).visibility = View.VISIBLE
                                        // Trimming removes the spaces left where $costs was
                                        // deleted from the template.
                                        row.findViewById<TakeawayTextView>(R.id.deliveryCostsRowLabel).text = text.trim()
                                    }
                        }
                        // Each row's label and value are appended in range order, after the
                        // minimum-order parts added when the helper was created.
                        accessibilityHelper.append(row.findViewById(R.id.deliveryCostsRowLabel), row.findViewById(R.id.deliveryCostsRowValue))
                        requireView().findViewById<LinearLayout>(R.id.deliveryCostsRows).addView(row)
                    }
                }

            }
            // Reached for every non-pickup case, including null ranges, so the minimum-order parts
            // are always applied.
            accessibilityHelper.apply()
        }
    }

    /**
     * Rebuilds the payment grid from the restaurant's payment method map, in the map's iteration
     * order. Each method gets a vertical tile with a logo and an optional one-line caption, unless
     * it is delivery-only and the current mode is pickup.
     */
    @SuppressLint("RestrictedApi")
    private fun setupPaymentMethods() {
        val activity = activity
        val paymentMethods = restaurant?.paymentMethods
        if (activity == null || paymentMethods == null) return
        val takeawayActivity = activity as TakeawayActivity<*>
        val dataset = takeawayActivity.application as Dataset
        requireView().findViewById<GridLayout>(R.id.paymentLogos).removeAllViews()
        val logoDefaultWidth = resources.getDimensionPixelSize(R.dimen.menu_payment_method_image_width)
        val logoDefaultHeight = resources.getDimensionPixelSize(R.dimen.menu_payment_method_image_height)
        val defaultMargin = resources.getDimensionPixelSize(R.dimen.menu_payment_method_margin)
        val textMarginFromTop = resources.getDimensionPixelSize(R.dimen.menu_payment_method_text_margin)
        val accessibilityHelper = AccessibilityHelper()
                .on(requireView().findViewById<TakeawayTextView>(R.id.paymentHeader), requireView().findViewById<GridLayout>(R.id.paymentLogos))
                .append(requireView().findViewById(R.id.paymentHeader))
        // Each pass creates new views, which is safe because the grid was emptied above.
        for (paymentMethod in paymentMethods.values) {
            val container = LinearLayout(takeawayActivity)
            val image = AppCompatImageView(takeawayActivity)
            val text = TakeawayTextView(takeawayActivity)
            // Set for methods that are not offered in pickup mode
            var onlyForDelivery = false
            container.orientation = LinearLayout.VERTICAL
            container.setBackgroundResource(R.drawable.background_white_rounded_corners_with_border)
            container.gravity = Gravity.CENTER
            val textBottomPadding = text.resources.getDimensionPixelSize(R.dimen.menu_payment_method_text_bottom_padding)
            val textHorizontalPadding = text.resources.getDimensionPixelSize(R.dimen.menu_payment_method_text_horizontal_padding)
            text.setPadding(textHorizontalPadding, 0, textHorizontalPadding, textBottomPadding)
            text.visibility = View.GONE
            text.setTextColor(ContextCompat.getColor(takeawayActivity, R.color.brownish_grey))
            // Starts at 8sp, and the uniform autosize setting then lets the single-line caption
            // shrink in 1sp steps down to 6sp so it fits.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            text.typeface = ResourcesCompat.getFont(takeawayActivity, R.font.takeaway_sans_regular)
            text.gravity = Gravity.CENTER_HORIZONTAL
            text.maxLines = 1
            text.setAutoSizeTextTypeUniformWithConfiguration(6, 8, 1, TypedValue.COMPLEX_UNIT_SP)

            // Only ids 0, 6 and 13, plus 2 and 4 outside pickup, show a caption. Ids 15, 18, 16,
            // 26, 3 and 30 add translated accessibility text instead, and ids 20 and 31 only set a
            // logo. Any id not listed shows the cash logo with no caption.
            when (paymentMethod.id) {
                0 -> {
                    image.setImageResource(R.drawable.payment_cash_new)
                    text.text = takeawayActivity.getString(R.string.checkout_page, R.string.payment_section, R.string.payment_cash)
                    text.visibility = View.VISIBLE
                }
                6 -> {
                    text.text = takeawayActivity.getString(R.string.checkout_page, R.string.payment_section, R.string.payment_creditcard)
                    text.visibility = View.VISIBLE
                    // The card image depends on whether the configured country matches the given
                    // code. The caption is the same either way.
                    if (configRepository.countryMatches("180")) {
                        image.setImageResource(R.drawable.payment_creditcard_pl)
                    } else {
                        image.setImageResource(R.drawable.payment_credit_card_new)
                    }
                }
                15 -> {
                    image.setImageResource(R.drawable.payment_klarna_new)
                    accessibilityHelper.appendTranslation("checkout", "payment", "sofort")
                }
                13 -> {
                    image.setImageResource(R.drawable.payment_voucher_new)
                    text.text = takeawayActivity.getString(R.string.checkout_page, R.string.payment_section, R.string.payment_voucher)
                    text.visibility = View.VISIBLE
                }
                2 -> {
                    image.setImageResource(R.drawable.payment_pin_home_new)
                    // The === here compares enum constants, and for enums this gives the same
                    // result as ==.
                    if (dataset.getOrderMode() === OrderMode.PICKUP) {
                        onlyForDelivery = true
                    } else {
                        text.text = takeawayActivity.getString(R.string.checkout_page, R.string.payment_section, R.string.payment_mobile_pin)
                        text.visibility = View.VISIBLE
                    }
                }
                4 -> {
                    image.setImageResource(R.drawable.payment_creditcard_home_new)
                    if (dataset.getOrderMode() === OrderMode.PICKUP) {
                        onlyForDelivery = true
                    } else {
                        text.text = takeawayActivity.getString(R.string.checkout_page, R.string.payment_section, R.string.payment_mobile_creditcard)
                        text.visibility = View.VISIBLE
                    }
                }
                18 -> {
                    image.setImageResource(R.drawable.payment_paypal_new)
                    accessibilityHelper.appendTranslation("checkout", "payment", "paypal")
                }
                16 -> {
                    image.setImageResource(R.drawable.payment_bancontact_new)
                    accessibilityHelper.appendTranslation("checkout", "payment", "bancontact")
                }
                20 -> {
                    image.setImageResource(R.drawable.payment_bancontactathome_new)
                    if (dataset.getOrderMode() === OrderMode.PICKUP) onlyForDelivery = true
                }
                26 -> {
                    image.setImageResource(R.drawable.ic_payment_post_finance)
                    accessibilityHelper.appendTranslation("checkout", "payment", "post_finance")
                }
                3 -> {
                    image.setImageResource(R.drawable.payment_ideal_new)
                    accessibilityHelper.appendTranslation("checkout", "payment", "ideal")
                }
                30 -> {
                    image.setImageResource(R.drawable.payment_googlepay_new)
                    accessibilityHelper.appendTranslation("checkout", "payment", "android_pay")
                }
                31 -> {
                    image.setImageResource(R.drawable.payment_payu_new)
                }
                else -> {
                    image.setImageResource(R.drawable.payment_cash_new)
                }
            }
            accessibilityHelper.append(text)
            // Tiles for delivery-only methods in pickup mode are built but never added to the
            // grid.
            if (!onlyForDelivery) {
                // A width of 0 combined with the column weight of 1f set below makes all tiles in
                // a row share the grid width equally.
                val containerLP = LinearLayout.LayoutParams(0, resources.getDimensionPixelSize(R.dimen.menu_payment_method_container_height))
                containerLP.gravity = Gravity.CENTER
                containerLP.setMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin)
                container.layoutParams = containerLP
                val logoLP = LinearLayout.LayoutParams(logoDefaultWidth, logoDefaultHeight)
                logoLP.gravity = Gravity.CENTER
                image.layoutParams = logoLP
                val textLP = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                textLP.gravity = Gravity.CENTER
                textLP.setMargins(0, textMarginFromTop, 0, 0)
                text.layoutParams = textLP
                container.addView(image)
                container.addView(text)
                // The grid replaces the LinearLayout params with GridLayout params during addView,
                // so the columnSpec cast on the next line works only after this call.
                requireView().findViewById<GridLayout>(R.id.paymentLogos).addView(container)
                (container.layoutParams as GridLayout.LayoutParams).columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            }
        }
        // Asks for one layout pass once every tile has been added.
        requireView().findViewById<GridLayout>(R.id.paymentLogos).requestLayout()
        accessibilityHelper.apply()
    }

    /**
     * The MissingPermission suppression covers isMyLocationEnabled, which is set only after
     * hasLocationPermission returns true.
     */
    @SuppressLint("MissingPermission")
    private fun setupMapFragment() {
        val activity = activity
        val restaurant = restaurant
        if (activity == null || restaurant == null) return
        val takeawayActivity = activity as TakeawayActivity<*>
        val dataset = takeawayActivity.application as Dataset
        val lat = restaurant.address?.latitude
        val lng = restaurant.address?.longitude

        // The map is added only when accessibility is off, Play services are available and both
        // coordinates exist. In every other case the address box and the map container are hidden.
        if (!takeawayActivity.isAccessibilityEnabled() && dataset.checkPlayServices() && lat != null && lng != null) {
            requireView().findViewById<MapWrapperLayout>(R.id.smallMapsContainer).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            // Adding the map fragment is delayed until the container has been laid out. The
            // listener removes itself at the end of its first call, so each setup run adds the map
            // at most once.
            requireView().findViewById<MapWrapperLayout>(R.id.smallMapsContainer).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Skips adding the fragment when one from an earlier config rerun is already
                    // attached.
                    if (smallMapFragment == null || !smallMapFragment!!.isAdded) {
                        val fragmentTransaction = childFragmentManager.beginTransaction()
                        fragmentTransaction.add(requireView().findViewById<MapWrapperLayout>(R.id.smallMapsContainer).id, WorkaroundMapFragment.newInstance().also { smallMapFragment = it })
                        fragmentTransaction.commit()
                        // Runs the commit right away, so the fragment is attached before
                        // getMapAsync is called on it.
                        childFragmentManager.executePendingTransactions()
                        smallMapFragment?.let { mapFragment ->
                            mapFragment.getMapAsync { googleMap: GoogleMap ->
                                smallMaps = googleMap
                                if (smallMaps != null) {
                                    if (takeawayActivity.hasLocationPermission()) {
                                        smallMaps?.isMyLocationEnabled = true
                                    }
                                    requireView().findViewById<MapWrapperLayout>(R.id.smallMapsContainer).contentDescription = takeawayActivity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_button) + " " + takeawayActivity.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_map_hint)
                                    val restGeo = LatLng(lat, lng)
                                    smallMaps?.addMarker(MarkerOptions().title(restaurant.name)
                                            .position(restGeo)
                                            .icon(bitmapDescriptorFromVector(takeawayActivity, R.drawable.ic_restaurant_pin_selected)))

                                    // Zoom 15 with no tilt or bearing. The scrollBy of 100 pixels
                                    // that follows moves the camera down, which places the marker
                                    // above the centre of the small map.
                                    val restaurantPosition = CameraPosition(restGeo,
                                            15f, 0f, 0f)
                                    smallMaps?.moveCamera(CameraUpdateFactory.newCameraPosition(restaurantPosition))
                                    smallMaps?.moveCamera(CameraUpdateFactory.scrollBy(0f, 100f))
                                    val uiSettings = smallMaps?.uiSettings
                                    // The map is static: gestures and controls are off, and the
                                    // marker click listener returns true so the default marker
                                    // click handling does not run.
                                    uiSettings?.setAllGesturesEnabled(false)
                                    uiSettings?.setCompassEnabled(false)
                                    uiSettings?.setZoomControlsEnabled(false)
                                    uiSettings?.setMyLocationButtonEnabled(false)
                                    smallMaps?.setOnMarkerClickListener {
                                        true
                                    }
                                    // Touching the map lets the surrounding NestedScrollView
                                    // intercept touch events again.
                                    mapFragment.setListener( object : WorkaroundMapFragment.OnTouchListener{
                                        override fun onTouch() {
                                            requireView().findViewById<NestedScrollView>(R.id.fragmentRestaurantInfoContainer).requestDisallowInterceptTouchEvent(false)
                                        }
                                    })
                                    // A route is requested only with location permission. When no
                                    // fix is available yet, the first location change triggers the
                                    // route and then unregisters the listener, so the route is
                                    // requested once.
                                    if (takeawayActivity.hasLocationPermission()) {
                                        if (smallMaps?.myLocation == null) {
                                            smallMaps?.setOnMyLocationChangeListener {
                                                if (smallMaps != null && smallMaps?.myLocation != null) {
                                                    showRouteOnInfoMap(restGeo)
                                                    smallMaps?.setOnMyLocationChangeListener(null)
                                                }
                                            }
                                        } else {
                                            showRouteOnInfoMap(restGeo)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    requireView().findViewById<MapWrapperLayout>(R.id.smallMapsContainer).viewTreeObserver.removeOnGlobalLayoutListener(this)
                }

            })
        } else {
            requireView().findViewById<View>(R.id.restaurantAddressBox).visibility = View.GONE
            requireView().findViewById<MapWrapperLayout>(R.id.smallMapsContainer).visibility = View.GONE
        }
    }

    /**
     * Requests a cycling route from the device location to the restaurant, but only in pickup mode
     * and only when both points are known. The result goes to a RouteInfoListener built with this
     * fragment and the destination.
     */
    fun showRouteOnInfoMap(restGeo: LatLng?) {
        val activity = activity
        if (activity == null) return
        val takeawayActivity = activity as TakeawayActivity<*>
        val dataset = takeawayActivity.application as Dataset
        var myLatLng: LatLng? = null
        // myLatLng stays null when there is no map or no location fix, and that skips the request.
        smallMaps?.myLocation?.let { myLocation ->
            myLatLng = LatLng(myLocation.latitude, myLocation.longitude)
        }
        if (dataset.getOrderMode() === OrderMode.PICKUP && myLatLng != null && restGeo != null) {
            Routing.Builder()
                    .waypoints(myLatLng, restGeo)
                    .key(takeawayActivity.getString(R.string.google_services_api_key))
                    .travelMode(AbstractRouting.TravelMode.BIKING)
                    .withListener(RouteInfoListener(takeawayActivity, this, restGeo))
                    .build().execute()
        }
    }

    /**
     * Hides the header and text when the legal info is null or blank. Otherwise it shows the text
     * with each bracketed placeholder replaced by its translated label. For example, "[vatnumber]:
     * 123" becomes that translated label followed by ": 123".
     */
    private fun setupColophon() {
        if (restaurant?.legalInfo?.info.isNullOrBlank()) {
            requireView().findViewById<TakeawayTextView>(R.id.colophonHeader).visibility = View.GONE
            requireView().findViewById<TakeawayTextView>(R.id.colophonText).visibility = View.GONE
        } else {
            requireView().findViewById<TakeawayTextView>(R.id.colophonHeader).visibility = View.VISIBLE
            requireView().findViewById<TakeawayTextView>(R.id.colophonText).visibility = View.VISIBLE
            requireView().findViewById<TakeawayTextView>(R.id.colophonText).text = restaurant?.legalInfo?.info?.let {
                it.replace("[legalrepresentative]", TextProvider.get("menu", "colophon", "legal_representative"))
                        .replace("[chamberofcomerce]", TextProvider.get("menu", "colophon", "companyregister"))
                        .replace("[registrynumber]", TextProvider.get("menu", "colophon", "companyregisternr"))
                        .replace("[vatnumber]", TextProvider.get("menu", "colophon", "restaurant_vat"))
                        .replace("[linkodr]", TextProvider.get("menu", "colophon", "dispute_resolution"))
            }
        }
    }

    /**
     * Formats one day's slots as one "from - to" line each. An empty list returns the closed text
     * alone.
     */
    private fun generateOpeningTimes(openingTimes: List<Pair<String, String>>): String {
        if (openingTimes.isEmpty()) {
            return TextProvider.get(requireContext(), R.string.menu_page, R.string.info_section, R.string.info_closed)
        }
        val builder = StringBuilder()
        for (openingTime in openingTimes) {
            // A 00:00 to 00:00 slot is written as a closed line instead of a time range.
            if (openingTime.first == "00:00" && openingTime.second == "00:00") {
                builder.append(TextProvider.get(requireContext(), R.string.menu_page, R.string.info_section, R.string.info_closed))
                builder.append("\n")
                continue
            }
            builder.append(openingTime.first + " - " + openingTime.second)
            builder.append("\n")
        }
        // The trim removes the newline after the last slot. For example,
        // [("11:00","14:00"),("17:00","22:00")] gives "11:00 - 14:00\n17:00 - 22:00".
        return builder.toString().trim()
    }
}
