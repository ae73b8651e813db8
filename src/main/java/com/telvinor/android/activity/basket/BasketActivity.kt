package com.telvinor.android.activity.basket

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
import com.telvinor.android.asCurrencyString
import com.telvinor.android.common.TextProvider
import com.telvinor.android.di.factories.ViewModelInjectionFactory
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.ui.dialog.TakeawayAlertDialog
import com.telvinor.android.ui.dialog.setConnectionErrorMessage
import com.telvinor.android.ui.dialog.setOkButtonAsPositive
import com.telvinor.android.ui.widget.TakeawayButton
import java.math.BigDecimal
import javax.inject.Inject

/**
 * The basket of the restaurant whose menu started it (extras restaurant_id and
 * restaurantlist_location; show_reorder_error when some products of a reorder could not be added).
 * Quantities can be changed and lines deleted (with undo); the order button opens the checkout
 * once the minimum order value is reached.
 */
class BasketActivity : BaseActivity() {

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    private val viewModel: BasketViewModel by lazy {
        ViewModelProviders.of(this, factory)[BasketViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TakeawayApplication.orderFlowComponent?.inject(this)
        if (restartApp()) {
            return
        }
        val restaurantId = intent.getStringExtra("restaurant_id")
        if (restaurantId == null) {
            finish()
            return
        }
        val restaurantListLocation = intent.getParcelableExtra<RestaurantListLocation>("restaurantlist_location")

        setContentView(R.layout.activity_basket)
        findViewById<Toolbar>(R.id.basketToolbar).apply {
            title = TextProvider.get("basket", "basket", "title")
            setNavigationIcon(R.drawable.ic_action_up_white)
            navigationContentDescription = TextProvider.get("accessibility", "header", "back_button")
            setNavigationOnClickListener { onBackPressed() }
        }

        val adapter = BasketAdapter(
            { formatPrice(it) },
            { viewModel.increaseQuantity(it) },
            { viewModel.decreaseQuantity(it) },
            { viewModel.deleteProduct(it) }
        )
        findViewById<RecyclerView>(R.id.basketList).apply {
            layoutManager = LinearLayoutManager(this@BasketActivity)
            this.adapter = adapter
        }

        val emptyText = findViewById<TextView>(R.id.basketEmpty)
        emptyText.text = TextProvider.get("basket", "basket", "empty")
        findViewById<TextView>(R.id.basketTotalLabel).text = TextProvider.get("basket", "basket", "total")
        val minimumMessage = findViewById<TextView>(R.id.basketMinimumMessage)
        minimumMessage.text = TextProvider.get("basket", "basket", "minimum_not_reached")
        val orderButton = findViewById<TakeawayButton>(R.id.basketOrderButton)
        orderButton.setText("basket", "basket", "order_button")
        orderButton.setOnClickListener {
            startActivity(ContactFormActivity.starterIntent(this, restaurantId, restaurantListLocation))
        }

        viewModel.items.observe(this, Observer { items ->
            adapter.submitList(items)
            emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            updateOrderButton(orderButton)
        })
        viewModel.total.observe(this, Observer { total ->
            findViewById<TextView>(R.id.basketTotal).text = formatPrice(total)
        })
        viewModel.minimumOrderValueReached.observe(this, Observer { reached ->
            minimumMessage.visibility = if (reached) View.GONE else View.VISIBLE
            updateOrderButton(orderButton)
        })
        viewModel.deletedProduct.observe(this, Observer { undoable ->
            Snackbar.make(findViewById(R.id.basketList), TextProvider.get("basket", "basket", "product_deleted")
                .replace("\$product", undoable.product.name), Snackbar.LENGTH_LONG)
                .setAction(TextProvider.get("basket", "basket", "undo")) { viewModel.undoDelete(undoable) }
                .show()
        })
        viewModel.requestError.observe(this, Observer {
            TakeawayAlertDialog(this).setConnectionErrorMessage().setOkButtonAsPositive().show()
        })

        if (savedInstanceState == null && intent.getBooleanExtra("show_reorder_error", false)) {
            TakeawayAlertDialog(this)
                .setTitle("basket", "basket", "reorder_error_title")
                .setMessage("basket", "basket", "reorder_error")
                .setOkButtonAsPositive()
                .show()
        }

        viewModel.load(restaurantId, restaurantListLocation)
    }

    override fun onResume() {
        super.onResume()
        // The cart may have changed on another screen meanwhile.
        if (configRepository.country.value != null && intent.getStringExtra("restaurant_id") != null) {
            viewModel.updateBasket()
        }
    }

    /**
     * Ordering needs products and, for delivery, the minimum order value.
     */
    private fun updateOrderButton(orderButton: TakeawayButton) {
        orderButton.isEnabled = !viewModel.items.value.isNullOrEmpty() && viewModel.minimumOrderValueReached.value != false
    }

    private fun formatPrice(value: BigDecimal): String {
        val country = configRepository.country.value ?: return value.toPlainString()
        return value.asCurrencyString(country.isoCode, country.defaultLanguage, configRepository.currentLanguage)
    }
}
