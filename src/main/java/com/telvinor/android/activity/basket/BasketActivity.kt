/*
 * Shows one restaurant's basket and keeps it in sync with BasketViewModel. onCreate checks the
 * restaurant id, builds the toolbar, the list and the fixed labels, and observes each LiveData of
 * the ViewModel before it calls load, so no update is missed. Changes flow one way: the adapter
 * callbacks and the order mode switch call into the ViewModel, and the observers redraw the views.
 * NoteActivity and SwitchOrderModeActivity report back through onActivityResult under the two
 * request codes. updateOrderButton is called from several observers and reads the ViewModel's
 * current values, so the button always reflects the latest of them.
 */
package com.telvinor.android.activity.basket

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.BaseActivity
import com.telvinor.android.activity.ContactFormActivity
import com.telvinor.android.activity.basket.note.NoteActivity
import com.telvinor.android.asCurrencyString
import com.telvinor.android.common.TextProvider
import com.telvinor.android.di.factories.ViewModelInjectionFactory
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.ui.dialog.TakeawayAlertDialog
import com.telvinor.android.ui.dialog.setConnectionErrorMessage
import com.telvinor.android.ui.dialog.setOkButtonAsPositive
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawaySwitch
import java.math.BigDecimal
import javax.inject.Inject

/**
 * The basket of the restaurant whose menu started it (extras restaurant_id and
 * restaurantlist_location; show_reorder_error when some products of a reorder could not be added).
 * Quantities can be changed, lines deleted (with undo) and given a note (NoteActivity), and the
 * order mode switched (SwitchOrderModeActivity lists what that changes first); the order button
 * opens the checkout once the minimum order value is reached while the restaurant takes orders.
 */
class BasketActivity : BaseActivity() {

    /**
     * Set by orderFlowComponent in onCreate. It must be set before viewModel is first read, or the
     * lateinit access throws.
     */
    @Inject
    lateinit var factory: ViewModelInjectionFactory

    /**
     * Lazy, so the ViewModel is created on first use inside onCreate, after injection.
     */
    private val viewModel: BasketViewModel by lazy {
        ViewModelProviders.of(this, factory)[BasketViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes first. When restartApp() reports true, onCreate stops here and no views
        // are set up.
        TakeawayApplication.orderFlowComponent?.inject(this)
        if (restartApp()) {
            return
        }
        // Without a restaurant id there is no basket to show, so the screen closes.
        val restaurantId = intent.getStringExtra("restaurant_id")
        if (restaurantId == null) {
            finish()
            return
        }
        // May be null. It is passed unchanged to the checkout and to load.
        val restaurantListLocation = intent.getParcelableExtra<RestaurantListLocation>("restaurantlist_location")

        setContentView(R.layout.activity_basket)
        findViewById<Toolbar>(R.id.basketToolbar).apply {
            title = TextProvider.get("basket", "basket", "title")
            setNavigationIcon(R.drawable.ic_action_up_white)
            navigationContentDescription = TextProvider.get("accessibility", "header", "back_button")
            setNavigationOnClickListener { onBackPressed() }
        }

        // The note callback starts NoteActivity for a result under REQUEST_NOTE; the remark it
        // returns is applied in onActivityResult.
        val adapter = BasketAdapter(
            { formatPrice(it) },
            { viewModel.increaseQuantity(it) },
            { viewModel.decreaseQuantity(it) },
            { viewModel.deleteProduct(it) },
            { startActivityForResult(NoteActivity.starterIntent(this, it.product.productAndChoicesIds, it.product.name, it.product.remark), REQUEST_NOTE) }
        )
        findViewById<RecyclerView>(R.id.basketList).apply {
            layoutManager = LinearLayoutManager(this@BasketActivity)
            this.adapter = adapter
        }

        val emptyText = findViewById<TextView>(R.id.basketEmpty)
        emptyText.text = TextProvider.get("basket", "basket", "empty")
        findViewById<TextView>(R.id.basketSubtotalLabel).text = TextProvider.get("basket", "basket", "subtotal")
        findViewById<TextView>(R.id.basketDiscountLabel).text = TextProvider.get("basket", "basket", "discount")
        findViewById<TextView>(R.id.basketDeliveryCostsLabel).text = TextProvider.get("basket", "basket", "delivery_costs")
        findViewById<TextView>(R.id.basketTotalLabel).text = TextProvider.get("basket", "basket", "total")
        val minimumMessage = findViewById<TextView>(R.id.basketMinimumMessage)
        minimumMessage.text = TextProvider.get("basket", "basket", "minimum_not_reached")
        val orderButton = findViewById<TakeawayButton>(R.id.basketOrderButton)
        orderButton.setText("basket", "basket", "order_button")
        orderButton.setOnClickListener {
            startActivity(ContactFormActivity.starterIntent(this, restaurantId, restaurantListLocation))
        }

        // Each new list also refreshes the empty text and the order button, because the button
        // depends on there being items.
        viewModel.items.observe(this, Observer { items ->
            adapter.submitList(items)
            emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            updateOrderButton(orderButton)
        })
        viewModel.subtotal.observe(this, Observer { subtotal ->
            findViewById<TextView>(R.id.basketSubtotal).text = formatPrice(subtotal)
        })
        // A null discount hides the row. A non-null one is shown negated, so a discount of 2.50
        // shows as the formatted -2.50.
        viewModel.discount.observe(this, Observer { discount ->
            findViewById<View>(R.id.basketDiscountRow).visibility = if (discount == null) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.basketDiscount).text = discount?.let { formatPrice(it.negate()) }
        })
        // Null hides the row. signum() tests for zero whatever the scale, so both 0 and 0.00 show
        // the "free" text, while 1.50 shows a price.
        viewModel.deliveryCosts.observe(this, Observer { costs ->
            findViewById<View>(R.id.basketDeliveryCostsRow).visibility = if (costs == null) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.basketDeliveryCosts).text =
                if (costs?.signum() == 0) TextProvider.get("basket", "basket", "free") else costs?.let { formatPrice(it) }
        })
        viewModel.plasticBag.observe(this, Observer { bag ->
            findViewById<View>(R.id.basketPlasticBagRow).visibility = if (bag == null) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.basketPlasticBagLabel).text = bag?.name
            findViewById<TextView>(R.id.basketPlasticBag).text = bag?.let { formatPrice(it.price) }
        })
        viewModel.total.observe(this, Observer { total ->
            findViewById<TextView>(R.id.basketTotal).text = formatPrice(total)
        })
        // The hint shows only while the minimum is not reached, and the button is re-checked.
        viewModel.minimumOrderValueReached.observe(this, Observer { reached ->
            minimumMessage.visibility = if (reached) View.GONE else View.VISIBLE
            updateOrderButton(orderButton)
        })
        viewModel.takesOrders.observe(this, Observer { updateOrderButton(orderButton) })
        val orderModeSwitch = findViewById<TakeawaySwitch>(R.id.basketOrderModeSwitch)
        // Flipping the switch only asks the ViewModel for a switch. The shown state is then set
        // from orderMode, with PICKUP as STATE_2 and every other mode as STATE_1.
        orderModeSwitch.setOnStateChangeListener { viewModel.requestOrderModeSwitch() }
        viewModel.orderModeSwitchable.observe(this, Observer { switchable ->
            orderModeSwitch.visibility = if (switchable) View.VISIBLE else View.GONE
        })
        viewModel.orderMode.observe(this, Observer { orderMode ->
            orderModeSwitch.state = if (orderMode == OrderMode.PICKUP) TakeawaySwitch.State.STATE_2 else TakeawaySwitch.State.STATE_1
        })
        // A warning opens SwitchOrderModeActivity with the price and availability changes a switch
        // would cause. Without a loaded country the warning is ignored.
        viewModel.pickupWarning.observe(this, Observer { warning ->
            val country = configRepository.country.value ?: return@Observer
            startActivityForResult(SwitchOrderModeActivity.starterIntent(
                this, warning.productPriceChanges, warning.productAvailabilityChanges, country.isoCode,
                country.defaultLanguage, configRepository.currentLanguage, dataset.orderMode
            ), REQUEST_SWITCH_ORDER_MODE)
        })
        // The product name replaces $product in the message. Undo hands the same deleted item back
        // to the ViewModel.
        viewModel.deletedProduct.observe(this, Observer { undoable ->
            Snackbar.make(findViewById(R.id.basketList), TextProvider.get("basket", "basket", "product_deleted")
                .replace("\$product", undoable.product.name), Snackbar.LENGTH_LONG)
                .setAction(TextProvider.get("basket", "basket", "undo")) { viewModel.undoDelete(undoable) }
                .show()
        })
        viewModel.requestError.observe(this, Observer {
            TakeawayAlertDialog(this).setConnectionErrorMessage().setOkButtonAsPositive().show()
        })

        // Only on a fresh start, so the reorder error is not shown again when the activity is
        // recreated.
        if (savedInstanceState == null && intent.getBooleanExtra("show_reorder_error", false)) {
            TakeawayAlertDialog(this)
                .setTitle("basket", "basket", "reorder_error_title")
                .setMessage("basket", "basket", "reorder_error")
                .setOkButtonAsPositive()
                .show()
        }

        // Called after every observer is registered.
        viewModel.load(restaurantId, restaurantListLocation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // A result without a product id leaves onActivityResult without changing anything.
            requestCode == REQUEST_NOTE && resultCode == RESULT_OK && data != null ->
                viewModel.setRemark(data.getStringExtra(NoteActivity.RESULT_PRODUCT_ID) ?: return, data.getStringExtra(NoteActivity.RESULT_REMARK))
            // This branch must come before the catch-all REQUEST_SWITCH_ORDER_MODE branch below,
            // which handles every other result code for that request.
            requestCode == REQUEST_SWITCH_ORDER_MODE && resultCode == SwitchOrderModeActivity.RESULT_SWITCH_OK ->
                viewModel.switchOrderMode()
            // A cancelled switch shows the mode kept.
            requestCode == REQUEST_SWITCH_ORDER_MODE -> viewModel.updateBasket()
        }
    }

    override fun onResume() {
        super.onResume()
        // The cart may have changed on another screen meanwhile.
        if (configRepository.country.value != null && intent.getStringExtra("restaurant_id") != null) {
            viewModel.updateBasket()
        }
    }

    /**
     * Ordering needs products, for delivery the minimum order value, and a restaurant that takes
     * orders.
     */
    private fun updateOrderButton(orderButton: TakeawayButton) {
        // A null minimumOrderValueReached (not known yet) counts as reached, but takesOrders must
        // be exactly true. For example, two items, minimum null and takesOrders null give a
        // disabled button.
        orderButton.isEnabled = !viewModel.items.value.isNullOrEmpty() && viewModel.minimumOrderValueReached.value != false &&
            viewModel.takesOrders.value == true
    }

    private fun formatPrice(value: BigDecimal): String {
        // Without a loaded country the plain number is shown, so 12.50 becomes "12.50".
        val country = configRepository.country.value ?: return value.toPlainString()
        return value.asCurrencyString(country.isoCode, country.defaultLanguage, configRepository.currentLanguage)
    }

    /**
     * These codes tell the two activity results apart in onActivityResult.
     */
    private companion object {
        const val REQUEST_NOTE = 1
        const val REQUEST_SWITCH_ORDER_MODE = 2
    }
}
