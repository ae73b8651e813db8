package com.telvinor.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.common.TextProvider
import com.telvinor.android.deprecateddata.Order
import com.telvinor.android.repositories.location.model.RestaurantListLocation

/**
 * The page shown once an order is placed: thanks, the order number, and the way back to the
 * restaurant list.
 */
class SuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TakeawayApplication.orderFlowComponent!!.inject(this)
        setContentView(R.layout.activity_success)

        val order = intent.getSerializableExtra(EXTRA_ORDER) as? Order
        findViewById<TextView>(R.id.successTitle).text = TextProvider.get("checkout", "success", "thank_you")
        findViewById<TextView>(R.id.successOrderNumber).text =
            TextProvider.get("checkout", "success", "order_number").replace("\$number", order?.orderNumber.orEmpty())
        findViewById<Button>(R.id.successBackButton).apply {
            text = TextProvider.get("checkout", "success", "back_to_restaurants")
            setOnClickListener { openRestaurantList() }
        }
    }

    override fun onBackPressed() {
        openRestaurantList()
    }

    private fun openRestaurantList() {
        startActivity(Intent(this, RestaurantListActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    companion object {
        private const val EXTRA_ORDER = "extra_order"
        private const val EXTRA_IS_REORDER = "extra_is_reorder"
        private const val EXTRA_LOCATION = "restaurantlist_location"

        @JvmStatic
        fun newIntent(context: Context, order: Order, isReorder: Boolean, location: RestaurantListLocation): Intent =
            Intent(context, SuccessActivity::class.java)
                .putExtra(EXTRA_ORDER, order)
                .putExtra(EXTRA_IS_REORDER, isReorder)
                .putExtra(EXTRA_LOCATION, location)
    }
}
