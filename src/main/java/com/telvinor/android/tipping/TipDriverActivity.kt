/*
 * Runs the driver-tipping screen. onCreate injects dependencies, binds the views, checks whether a
 * Google Pay wallet is ready, subscribes to the view model and then loads the order's details to
 * start it. The view model's LiveData drive the UI: tip percentages become radio buttons tagged
 * with their percentage, payment methods become radio buttons tagged with their index in the view
 * model's list, and banks fill a spinner. Clicks go back to the view model as setter calls, and
 * updateConfirm re-evaluates the confirm button whenever a value it depends on changes.
 */
package com.telvinor.android.tipping

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.wallet.Wallet
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.BaseActivity
import com.telvinor.android.common.TextProvider
import com.telvinor.android.di.factories.ViewModelInjectionFactory
import com.telvinor.android.repositories.cache.CachePolicy
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRequestParameters
import com.telvinor.android.ui.widget.CardState
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Tipping the driver of a placed order, opened from the success page with the order's id. The
 * order's total comes from its details (kept once read, dropped again when the tip is paid);
 * TipDriverViewModel does the rest: the tip percentages and the amount of the chosen one, the
 * payment methods and banks, the payment, and a payment page opened in the browser, whose return
 * to the app (telvinor://tipping?result=...) comes back to this screen.
 */
class TipDriverActivity : BaseActivity() {

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    @Inject
    lateinit var orderDetailsRepository: OrderDetailsRepository

    /**
     * Created on first use, which must come after onCreate's injection has set factory.
     */
    private val viewModel: TipDriverViewModel by lazy {
        ViewModelProviders.of(this, factory)[TipDriverViewModel::class.java]
    }

    private lateinit var tipOptions: RadioGroup
    private lateinit var paymentMethods: RadioGroup
    private lateinit var banks: Spinner
    private lateinit var error: TextView
    private lateinit var confirm: Button

    /** Google Pay is offered only when a wallet on the device can pay. */
    private var googlePayReady = false

    /** The payment methods shown, as indices of the view model's list. */
    private var shownMethods: List<Int> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before anything touches viewModel, because the lazy view model
        // needs factory.
        TakeawayApplication.featureComponent!!.inject(this)
        setContentView(R.layout.activity_tip_driver)

        tipOptions = findViewById(R.id.tipOptions)
        paymentMethods = findViewById(R.id.tipPaymentMethods)
        banks = findViewById(R.id.tipBanks)
        error = findViewById(R.id.tipError)
        confirm = findViewById(R.id.tipConfirmButton)
        findViewById<TextView>(R.id.tipTitle).text = text("title")
        confirm.text = text("confirm")
        confirm.setOnClickListener { viewModel.confirmTip() }

        // Read before observing, so the payment-method filter already knows whether Google Pay may
        // be shown.
        googlePayReady = Wallet.isReadyToPay(this)
        viewModel.setGooglePayEnabled(googlePayReady)
        observeViewModel()

        // Without an order id there is nothing to tip, so the screen finishes and onCreate returns
        // in the same step.
        val orderId = intent.getStringExtra(ORDER_ID) ?: return finish()
        loadOrderTotal(orderId)
    }

    private fun observeViewModel() {
        val orderTotal = findViewById<TextView>(R.id.tipOrderTotal)
        // The total is put in place of the literal $total placeholder in the translated text.
        viewModel.orderTotal.observe(this, Observer { orderTotal.text = text("order_total").replace("\$total", it) })

        viewModel.tipOptions.observe(this, Observer { options ->
            tipOptions.removeAllViews()
            options.forEach { percentage ->
                tipOptions.addView(RadioButton(this).apply {
                    id = View.generateViewId()
                    tag = percentage
                    text = "$percentage %"
                    setOnClickListener { viewModel.updateTipPercentage(percentage) }
                })
            }
            // The current percentage is checked again because the new buttons start unchecked.
            viewModel.tipPercentage.value?.let { checkTipOption(it) }
        })
        viewModel.tipPercentage.observe(this, Observer { checkTipOption(it) })
        val tipAmount = findViewById<TextView>(R.id.tipAmount)
        viewModel.formattedTipAmount.observe(this, Observer {
            tipAmount.text = text("tip_amount").replace("\$amount", it)
            // A new amount can enable confirm, since updateConfirm needs a non-null tipAmount.
            updateConfirm()
        })

        viewModel.paymentMethods.observe(this, Observer { list ->
            val methods = list.orEmpty()
            paymentMethods.removeAllViews()
            // Keeps indices into the full list and drops the Google Pay method unless a wallet is
            // ready. Example: methods [A, Google Pay, B] with no wallet give shownMethods [0, 2].
            shownMethods = methods.indices.filter { methods[it].paymentMethodId != GOOGLE_PAY || googlePayReady }
            if (shownMethods.isEmpty()) {
                showError(text("no_payment_methods"))
            }
            shownMethods.forEach { index ->
                paymentMethods.addView(RadioButton(this).apply {
                    id = View.generateViewId()
                    // The tag is the index in the full list, not the button's position, so
                    // findViewWithTag(index) in the selection observer matches it.
                    tag = index
                    text = methods[index].name
                    setOnClickListener { viewModel.setSelectedPaymentMethodIndex(index) }
                })
            }
            updateConfirm()
        })
        viewModel.selectedPaymentMethod.observe(this, Observer { method ->
            val index = viewModel.paymentMethods.value.orEmpty().indexOf(method)
            if (index in shownMethods) {
                paymentMethods.findViewWithTag<RadioButton>(index)?.isChecked = true
            } else if (shownMethods.isNotEmpty()) {
                viewModel.setSelectedPaymentMethodIndex(shownMethods.first())
            }
            updateConfirm()
        })

        viewModel.paymentBanks.observe(this, Observer { list ->
            banks.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
            banks.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list.orEmpty().map { it.name })
        })
        viewModel.selectedPaymentBank.observe(this, Observer { bank ->
            val index = viewModel.paymentBanks.value.orEmpty().indexOf(bank)
            // Skips setSelection when the spinner already shows this bank.
            if (index >= 0 && index != banks.selectedItemPosition) banks.setSelection(index)
        })
        banks.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only a bank that differs is sent back, so the spinner's own selection callback
                // and the selectedPaymentBank observer do not keep calling each other.
                if (viewModel.paymentBanks.value?.getOrNull(position) != viewModel.selectedPaymentBank.value) {
                    viewModel.setSelectedPaymentBankIndex(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }

        val loading = findViewById<View>(R.id.tipLoading)
        viewModel.loadingPaymentUrl.observe(this, Observer {
            loading.visibility = if (it) View.VISIBLE else View.GONE
            updateConfirm()
        })
        // The payment page opens in the browser; its redirect to RETURN_URL brings the app back
        // through onNewIntent.
        viewModel.startBrowser.observe(this, Observer { url ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        })
        val state = findViewById<TextView>(R.id.tipState)
        viewModel.paymentState.observe(this, Observer {
            // A null state hides the label; each of the four states maps to its own text.
            state.visibility = if (it == null) View.GONE else View.VISIBLE
            state.text = when (it) {
                CardState.SUCCESS -> text("state_success")
                CardState.PENDING -> text("state_pending")
                CardState.FAILED -> text("state_failed")
                CardState.CANCELLED -> text("state_cancelled")
                null -> ""
            }
            updateConfirm()
        })
        viewModel.paymentError.observe(this, Observer { showError(it) })
    }

    /** Reads the order's total from its details, then starts the view model on it. */
    private fun loadOrderTotal(orderId: String) {
        // The !! makes this throw when the country value is null.
        val parameters = OrderDetailsRequestParameters(userRepository.user, orderId, clientIdsRepository.clientId, configRepository.country.value!!)
        viewModel.launch {
            // A null successBody shows order_unknown and leaves the view model without an order.
            val details = orderDetailsRepository.get(parameters, CachePolicy(CachePolicy.CachePolicyType.ALWAYS)).successBody
            if (details != null) {
                viewModel.init(orderId, details.totalPrice, RETURN_URL)
            } else {
                // runOnUiThread puts the error text on the main thread, whatever thread the
                // coroutine resumes on.
                runOnUiThread { showError(text("order_unknown")) }
            }
        }
    }

    /** The payment page's return to the app: its result, then the payment's status while it is pending. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A missing data URI or result parameter passes null to the view model.
        viewModel.onBrowserResult(intent.data?.getQueryParameter(RESULT))
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the screen while the payment is pending asks for its status again.
        if (viewModel.paymentState.value == CardState.PENDING) {
            viewModel.getTippingPaymentStatus()
        }
    }

    private fun checkTipOption(percentage: Int) {
        // If no button carries this percentage, nothing is checked.
        tipOptions.findViewWithTag<RadioButton>(percentage)?.isChecked = true
    }

    private fun showError(message: String) {
        error.text = message
        error.visibility = View.VISIBLE
    }

    /** Paying takes a tip amount and a method shown, and no payment under way or paid. */
    private fun updateConfirm() {
        val state = viewModel.paymentState.value
        val method = viewModel.paymentMethods.value.orEmpty().indexOf(viewModel.selectedPaymentMethod.value)
        // Example: with a tip amount and a hidden Google Pay selected, confirm stays disabled
        // because that index is not in shownMethods. It also stays off while the payment URL loads
        // and once the state is SUCCESS or PENDING, which keeps a second payment from starting.
        confirm.isEnabled = viewModel.tipAmount.value != null && method in shownMethods &&
            viewModel.loadingPaymentUrl.value != true && state != CardState.SUCCESS && state != CardState.PENDING
    }

    /**
     * All texts come from the checkout/tipping section of TextProvider, under the given key.
     */
    private fun text(key: String): String = TextProvider.get("checkout", "tipping", key)

    companion object {
        private const val ORDER_ID = "order_id"
        private const val RESULT = "result"
        // The paymentMethodId that marks Google Pay among the view model's methods.
        private const val GOOGLE_PAY = 30
        /** Where the payment page sends the browser back to; this screen's intent filter. */
        private const val RETURN_URL = "telvinor://tipping"

        // Builds the intent with the order id under the key that onCreate reads.
        @JvmStatic
        fun newIntent(context: Context, orderId: String): Intent =
            Intent(context, TipDriverActivity::class.java).putExtra(ORDER_ID, orderId)
    }
}
