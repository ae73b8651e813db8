/*
 * Shows one order's food tracker page in a WebView with JavaScript on, under a toolbar and a
 * progress bar that follows the page's loading. onCreate attaches observers to foodTrackerUrl and
 * requestError before acting on the intent. A given address loads at once; otherwise the order id
 * goes to loadFoodTrackerUrl and the page loads when the address arrives. An empty address or an
 * intent with neither extra finishes the activity. Back steps through the page's history before
 * leaving.
 */
package com.telvinor.android.activity.foodtracker

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.BaseActivity
import com.telvinor.android.common.TextProvider
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.core.foodtracker.FoodTrackerViewModel
import com.telvinor.android.di.factories.ViewModelInjectionFactory
import com.telvinor.android.ui.dialog.TakeawayAlertDialog
import com.telvinor.android.ui.dialog.setConnectionErrorMessage
import com.telvinor.android.ui.dialog.setOkButtonAsPositive
import javax.inject.Inject

/**
 * The live status page of one order. It opens the food tracker address it is given
 * ("food_tracker_url_bundle_key"), or, with only the order id ("order_id_bundle_key"), first asks
 * the order's details for that address (FoodTrackerViewModel).
 */
class FoodTrackerActivity : BaseActivity() {

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    private val viewModel: FoodTrackerViewModel by lazy {
        ViewModelProviders.of(this, factory)[FoodTrackerViewModel::class.java]
    }

    private lateinit var webView: WebView
    private lateinit var loading: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything touches viewModel, because the lazy delegate needs factory to
        // be set.
        TakeawayApplication.featureComponent!!.inject(this)
        setContentView(R.layout.activity_food_tracker)

        val toolbar = findViewById<Toolbar>(R.id.foodTrackerToolbar)
        toolbar.title = TextProvider.get("takeaway", "order_history_dialog", "food_tracker")
        toolbar.setNavigationOnClickListener { onBackPressed() }

        loading = findViewById(R.id.foodTrackerLoading)
        webView = findViewById(R.id.foodTrackerWebView)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar stays visible below 100, for example at 40, and hides when the page
                // reports 100.
                loading.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }

        // Attached before the intent is read, so the address that loadFoodTrackerUrl later posts
        // is caught.
        viewModel.foodTrackerUrl.observe(this, Observer { url ->
            if (url.isEmpty()) {
                TakeawayLog.log("FoodTrackerActivity - order has no food tracker")
                finish()
            } else {
                webView.loadUrl(url)
            }
        })
        viewModel.requestError.observe(this, Observer {
            // A failed request only shows an alert; the activity stays open on whatever is loaded.
            TakeawayAlertDialog(this)
                .setConnectionErrorMessage()
                .setOkButtonAsPositive()
                .show()
        })

        val url = intent.getStringExtra(FOOD_TRACKER_URL)
        val orderId = intent.getStringExtra(ORDER_ID)
        when {
            // An address in the intent wins over an order id, and a null or empty extra counts as
            // absent for both.
            !url.isNullOrEmpty() -> webView.loadUrl(url)
            !orderId.isNullOrEmpty() -> viewModel.loadFoodTrackerUrl(orderId)
            else -> finish()
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private companion object {
        const val FOOD_TRACKER_URL = "food_tracker_url_bundle_key"
        const val ORDER_ID = "order_id_bundle_key"
    }
}
