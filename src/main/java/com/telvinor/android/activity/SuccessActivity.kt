/*
 * Shows the confirmation screen for a placed order, built from the Order and the optional
 * restaurant-list location that newIntent puts in the intent. onCreate injects dependencies first,
 * then fills the fixed texts from TextProvider and wires a SuccessPageViewModel whose LiveData
 * later fill in the restaurant line and show or hide the tip button. The view model's loads are
 * started only when its initialized flag is unset. The expected time is computed synchronously
 * from the order and the cached restaurant list. Both the back key and the back button go to the
 * restaurant list.
 */
package com.telvinor.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.common.TextProvider
import com.telvinor.android.core.successpage.SuccessPageViewModel
import com.telvinor.android.deprecateddata.Order
import com.telvinor.android.di.factories.ViewModelInjectionFactory
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.restaurant.RestaurantListRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListParameters
import com.telvinor.android.repositories.time.ServerTimeRepository
import com.telvinor.android.tipping.TipDriverActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

/**
 * The page shown once an order is placed: thanks, the order number, the restaurant and the time
 * the food is expected, the way to tip the driver where tipping is offered, and the way back to the
 * restaurant list.
 */
class SuccessActivity : BaseActivity() {

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    @Inject
    lateinit var restaurantListRepository: RestaurantListRepository

    @Inject
    lateinit var serverTimeRepository: ServerTimeRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before the factory is used below and before expectedTime reads the
        // repositories; the !! throws if the component is null.
        TakeawayApplication.orderFlowComponent!!.inject(this)
        setContentView(R.layout.activity_success)

        // With as?, a missing or mistyped extra gives a null order: the number then shows as an
        // empty string, the tip button gets no listener and the expected time is blank.
        val order = intent.getSerializableExtra(EXTRA_ORDER) as? Order
        val location = intent.getParcelableExtra<RestaurantListLocation>(EXTRA_LOCATION)
        findViewById<TextView>(R.id.successTitle).text = TextProvider.get("checkout", "success", "thank_you")
        findViewById<TextView>(R.id.successOrderNumber).text =
            TextProvider.get("checkout", "success", "order_number").replace("\$number", order?.orderNumber.orEmpty())
        findViewById<Button>(R.id.successBackButton).apply {
            text = TextProvider.get("checkout", "success", "back_to_restaurants")
            setOnClickListener { openRestaurantList() }
        }
        val tipButton = findViewById<Button>(R.id.successTipButton)
        tipButton.text = TextProvider.get("checkout", "success", "tip_driver")
        // With no orderId the button has no click listener, but its visibility is still set by the
        // tipping LiveData below.
        order?.orderId?.let { orderId -> tipButton.setOnClickListener { startActivity(TipDriverActivity.newIntent(this, orderId)) } }

        val viewModel = ViewModelProviders.of(this, factory)[SuccessPageViewModel::class.java]
        viewModel.successPageData.observe(this, Observer { data ->
            val restaurant = data.restaurant ?: return@Observer
            findViewById<TextView>(R.id.successRestaurant).text = TextProvider.get("checkout", "success", "restaurant")
                .replace("\$restaurant", restaurant.name)
                .replace("\$address", restaurant.getFormattedAddress(true))
        })
        viewModel.driverTippingEnabled.observe(this, Observer { enabled ->
            tipButton.visibility = if (enabled) View.VISIBLE else View.GONE
        })
        // The view model outlives configuration changes such as rotation, so this guard keeps the
        // menu and tipping requests from running again.
        if (!viewModel.initialized) {
            viewModel.init()
            order?.restaurantId?.let { viewModel.loadMenu(it) }
            viewModel.getDriverTippingAvailability()
        }
        findViewById<TextView>(R.id.successExpectedTime).text = expectedTime(order, location)
    }

    /**
     * The chosen time, or for an order as soon as possible the time the restaurant list estimated
     * for the restaurant (delivery only).
     */
    private fun expectedTime(order: Order?, location: RestaurantListLocation?): String {
        // A null order or a missing delivery time yields an empty string.
        val time = order?.deliveryTime ?: return ""
        if (time != ASAP) {
            return TextProvider.get("checkout", "success", "expected_time").replace("\$time", time)
        }
        // A missing location, no matching list item or no estimate all give 0 minutes.
        val minutes = location?.let { restaurantListRepository.findItem(RestaurantListParameters(it, null, null), order.restaurantId) }
            ?.estimatedDeliveryTime ?: 0
        // A zero or negative estimate falls back to the generic as-soon-as-possible text.
        if (minutes <= 0) {
            return TextProvider.get("checkout", "success", "expected_asap")
        }
        // For example, a server time of 18:40 plus a 35-minute estimate gives 19:15, formatted in
        // the calendar's own time zone as 24-hour HH:mm.
        val expected = serverTimeRepository.getServerTime(configRepository.country.value).apply { add(Calendar.MINUTE, minutes) }
        return TextProvider.get("checkout", "success", "expected_time")
            .replace("\$time", SimpleDateFormat("HH:mm", Locale.ENGLISH).apply { timeZone = expected.timeZone }.format(expected.time))
    }

    /**
     * Back leads to the restaurant list instead of the screen before this one.
     */
    override fun onBackPressed() {
        openRestaurantList()
    }

    private fun openRestaurantList() {
        // FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing restaurant list,
        // and finish drops this page.
        startActivity(Intent(this, RestaurantListActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    companion object {
        private const val EXTRA_ORDER = "extra_order"
        private const val EXTRA_IS_REORDER = "extra_is_reorder"
        private const val EXTRA_LOCATION = "restaurantlist_location"
        private const val ASAP = "ASAP"

        @JvmStatic
        fun newIntent(context: Context, order: Order, isReorder: Boolean, location: RestaurantListLocation?): Intent =
            Intent(context, SuccessActivity::class.java)
                .putExtra(EXTRA_ORDER, order)
                .putExtra(EXTRA_IS_REORDER, isReorder)
                .putExtra(EXTRA_LOCATION, location)
    }
}
