package com.telvinor.android.activity.foodtracker

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.BaseActivity
import com.telvinor.android.common.TextProvider
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.deprecateddata.Order
import com.telvinor.android.requests.RequestEventHandler
import com.telvinor.android.requests.parameters.HistoryDetailsRequestParameter
import com.telvinor.android.requests.result.HistoryDetailsRequestResult
import com.telvinor.android.requests.result.RequestError
import com.telvinor.android.requests.result.RequestResult
import com.telvinor.android.ui.dialog.TakeawayAlertDialog
import com.telvinor.android.ui.dialog.setConnectionErrorMessage
import com.telvinor.android.ui.dialog.setOkButtonAsPositive

/**
 * The live status page of one order. It opens the food tracker address it is given
 * ("food_tracker_url_bundle_key"), or, with only the order id ("order_id_bundle_key"), first asks
 * the order's details for that address.
 */
class FoodTrackerActivity : BaseActivity() {

    private lateinit var webView: WebView
    private lateinit var loading: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TakeawayApplication.orderFlowComponent!!.inject(this)
        setContentView(R.layout.activity_food_tracker)

        val toolbar = findViewById<Toolbar>(R.id.foodTrackerToolbar)
        toolbar.title = TextProvider.get("takeaway", "order_history_dialog", "food_tracker")
        toolbar.setNavigationOnClickListener { onBackPressed() }

        loading = findViewById(R.id.foodTrackerLoading)
        webView = findViewById(R.id.foodTrackerWebView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                loading.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }

        val url = intent.getStringExtra(FOOD_TRACKER_URL)
        val orderId = intent.getStringExtra(ORDER_ID)
        when {
            !url.isNullOrEmpty() -> webView.loadUrl(url)
            !orderId.isNullOrEmpty() -> loadFoodTrackerUrl(orderId)
            else -> finish()
        }
    }

    private fun loadFoodTrackerUrl(orderId: String) {
        val country = configRepository.country.value
        if (country == null) {
            finish()
            return
        }
        val parameter = HistoryDetailsRequestParameter()
        parameter.country = country
        parameter.order = Order().apply { id = orderId }
        parameter.userAccount = userRepository.user
        parameter.email = userRepository.user.email
        parameter.clientId = clientIdsRepository.clientId

        dataset.requestHelper.sendHistoryDetailsRequest(parameter, object : RequestEventHandler(this) {
            override fun onResult(result: RequestResult) {
                val url = (result as HistoryDetailsRequestResult).order.foodTrackUrl
                if (url.isNullOrEmpty()) {
                    TakeawayLog.log("FoodTrackerActivity - order $orderId has no food tracker")
                    finish()
                } else {
                    webView.loadUrl(url)
                }
            }

            override fun onError(error: RequestError) {
                TakeawayLog.log(Throwable("${error.errorMessage} ${parameter.parameters}"))
                TakeawayAlertDialog(this@FoodTrackerActivity)
                    .setConnectionErrorMessage()
                    .setOkButtonAsPositive()
                    .show()
            }
        })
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
