/*
 * Drives a driver-tipping screen. It loads tip percentages, payment methods and the currency,
 * computes the tip for the chosen percentage, places the tip payment and then polls its status.
 * init must run first, because the other methods read the order id, amount and return URL that it
 * stores. Results reach the screen through LiveData fields. The invoice key returned by confirmTip
 * is polled by getTippingPaymentStatus, and poll results and browser result codes all go through
 * setPaymentState, which clears order details on success and drops the invoice key on failure or
 * cancellation.
 */
package com.telvinor.android.tipping

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.telvinor.android.asCurrencyString
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.core.tipping.mapper.ReadableTippingPaymentsMapper
import com.telvinor.android.core.tipping.model.ReadableTippingBank
import com.telvinor.android.core.tipping.model.ReadableTippingPaymentMethod
import com.telvinor.android.core.tipping.model.TippingPaymentMethod
import com.telvinor.android.core.tipping.usecase.GetCurrency
import com.telvinor.android.core.tipping.usecase.GetTipAmount
import com.telvinor.android.core.tipping.usecase.GetTippingPaymentMethods
import com.telvinor.android.core.tipping.usecase.GetTippingPaymentStatus
import com.telvinor.android.core.tipping.usecase.GetTippingPercentages
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.currencyCode
import com.telvinor.android.repositories.config.country.isGooglePaySupportedCountry
import com.telvinor.android.repositories.sharedprefs.Prefs
import com.telvinor.android.repositories.tipping.paymentstatus.result.TippingPaymentStatus
import com.telvinor.android.repositories.tipping.paymentstatus.result.TippingPaymentStatusEnum
import com.telvinor.android.repositories.tipping.result.TipPayment
import com.telvinor.android.ui.widget.CardState
import com.telvinor.android.usecase.ClearOrderDetails
import com.telvinor.android.usecase.PlaceTipPayment
import com.telvinor.android.util.Result
import com.telvinor.android.util.SingleLiveEvent

import java.math.BigDecimal

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Public fields are typed as read-only LiveData and are written inside the class through
 * mutable(), mostly with postValue, so a value read back right after a post may still be the old
 * one.
 */
@Suppress("TooManyFunctions")
class TipDriverViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val getTippingPercentages: GetTippingPercentages,
    private val getTipAmount: GetTipAmount,
    private val placeTipPayment: PlaceTipPayment,
    private val clearOrderDetails: ClearOrderDetails,
    private val getTippingPaymentMethods: GetTippingPaymentMethods,
    private val readableTippingPaymentsMapper: ReadableTippingPaymentsMapper,
    private val getCurrency: GetCurrency,
    private val getTippingPaymentStatus: GetTippingPaymentStatus,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    /**
     * Percentages the user can pick, filled once by init when the percentages call succeeds.
     */
    val tipOptions: LiveData<List<Int>> = MutableLiveData()

    val tipPercentage: LiveData<Int> = MutableLiveData()
    val tipAmount: LiveData<BigDecimal> = MutableLiveData()
    /**
     * Re-formats every tip amount with the member asCurrencyString below, so it follows the
     * country and language settings.
     */
    val formattedTipAmount: LiveData<String> =
        Transformations.map(tipAmount) { value -> value.asCurrencyString() }
    val orderTotal: LiveData<String> = MutableLiveData()

    /**
     * True only while placeTipPayment runs inside confirmTip.
     */
    val loadingPaymentUrl: LiveData<Boolean> = MutableLiveData()

    /**
     * These three fields, paymentError and startBrowser are called like functions in confirmTip to
     * emit their payloads.
     */
    val startGooglePayment: LiveData<GooglePayData> = SingleLiveEvent()
    val startGooglePayApp: LiveData<Unit> = SingleLiveEvent()
    val startBrowser: LiveData<String> = SingleLiveEvent()

    val paymentState: LiveData<CardState> = MutableLiveData()
    val paymentError: LiveData<String> = SingleLiveEvent()

    val paymentMethods: LiveData<List<ReadableTippingPaymentMethod>> = MutableLiveData()
    val paymentBanks: LiveData<List<ReadableTippingBank>> = MutableLiveData()
    val selectedPaymentMethod: LiveData<ReadableTippingPaymentMethod> = MutableLiveData()
    val selectedPaymentBank: LiveData<ReadableTippingBank> = MutableLiveData()
    val currency: LiveData<String> = MutableLiveData()

    /**
     * Makes init run once; later calls keep the first order's id, amount and return URL.
     */
    private var initialized: Boolean = false
    /**
     * lateinit: reading these before init throws UninitializedPropertyAccessException, so
     * updateTipPercentage and confirmTip depend on init having run.
     */
    private lateinit var orderId: String
    private lateinit var orderAmount: BigDecimal
    private lateinit var returnUrl: String

    /**
     * Set from a placed payment and read by the status poll; null means there is nothing to poll.
     */
    internal var invoiceKey: String? = null
    internal var paymentStatusJob: Job? = null
    /**
     * Subtracted from the 60 s poll window; restartTipping resets it to 0.
     */
    internal var paymentStatusJobElapsedTime: Long = 0

    private var googlePayEnabled: Boolean = true

    fun init(orderId: String, orderAmount: BigDecimal, returnUrl: String) {
        if (initialized) return
        initialized = true

        this.orderId = orderId
        this.orderAmount = orderAmount
        this.returnUrl = returnUrl

        // The total is posted at once, before any of the async loads.
        orderTotal.mutable().postValue(orderAmount.asCurrencyString())

        // Percentages and payment methods load one after the other in this coroutine, so the
        // default tip is requested before the methods are fetched.
        launch {
            val percentagesResult = getTippingPercentages.execute()
            if (percentagesResult is Result.Success) {
                val (options, _, default) = percentagesResult.value
                tipOptions.mutable().postValue(options)
                // orderAmount is already set above, so the tip amount request can read it.
                updateTipPercentage(default)
            }

            val paymentMethodsResult = getTippingPaymentMethods.execute()
            updatePaymentsInfo(paymentMethodsResult)
        }

        // The currency loads in its own coroutine, in parallel with the block above.
        updateCurrency()
    }

    internal fun updateCurrency() {
        launch {
            val currencyResult = getCurrency.execute()
            if (currencyResult is Result.Success) {
                currency.mutable().postValue(currencyResult.value)
            } else if (currencyResult is Result.Error) {
                // An error still posts a value, so observers get an update either way; any other
                // result type posts nothing.
                currency.mutable().postValue("")
            }
        }
    }

    private fun updatePaymentsInfo(paymentMethodsResult: Result<List<TippingPaymentMethod>>) {
        // Id of the method used last time, matched against paymentMethodId below.
        val lastPaidByMethod: Int = Prefs.Payment.lastPaymentMethod.get()

        // indexOf gives -1 when the id is absent; takeIf excludes it, and index 0 also falls
        // through to firstOrNull, which yields the same element.
        if (paymentMethodsResult is Result.Success) {
            val readableTippingPaymentMethods =
                readableTippingPaymentsMapper.map(paymentMethodsResult.value).filterGooglePay()

            // uses last payment method as a default, falls back to first; none at all is a failure
            val paymentMethod = readableTippingPaymentMethods
                .map { it.paymentMethodId }
                .indexOf(lastPaidByMethod)
                .takeIf { it > 0 }
                ?.let { readableTippingPaymentMethods[it] }
                ?: readableTippingPaymentMethods.firstOrNull()
                ?: return updatePaymentsInfo(Result.Error("No tipping payment methods"))

            // When the default method has no banks, the bank fields keep their earlier values.
            paymentMethods.mutable().postValue(readableTippingPaymentMethods)
            if (paymentMethod.banks.isNotEmpty()) {
                paymentBanks.mutable().postValue(paymentMethod.banks)
                selectedPaymentBank.mutable().postValue(paymentMethod.banks.first())
            }
            selectedPaymentMethod.mutable().postValue(paymentMethod)
        } else {
            // Reached on a failed load and through the recursive call above when the filtered list
            // is empty.
            paymentMethods.mutable().postValue(null)
            paymentBanks.mutable().postValue(null)
            selectedPaymentBank.mutable().postValue(null)
        }
    }

    /**
     * Example: picking 15 posts 15 at once, then posts whatever GetTipAmount returns for 15 and
     * orderAmount; a failed call leaves the previous tipAmount.
     */
    fun updateTipPercentage(percentage: Int) {
        tipPercentage.mutable().postValue(percentage)
        launch {
            val params = GetTipAmount.Params(percentage.toBigDecimal(), orderAmount)
            val tipAmountResult = getTipAmount.execute(params)
            if (tipAmountResult is Result.Success) {
                tipAmount.mutable().postValue(tipAmountResult.value)
            }
        }
    }

    /**
     * An index outside the list, or a list not loaded yet, is ignored. A method with banks
     * preselects its first bank, and one without banks clears both bank fields.
     */
    fun setSelectedPaymentMethodIndex(paymentMethodIndex: Int) {
        paymentMethods.value?.let { methods ->
            if (paymentMethodIndex !in methods.indices) return@let
            val paymentMethod = methods[paymentMethodIndex]
            selectedPaymentMethod.mutable().postValue(paymentMethod)
            if (paymentMethod.banks.isNotEmpty()) {
                paymentBanks.mutable().postValue(paymentMethod.banks)
                selectedPaymentBank.mutable().postValue(paymentMethod.banks.first())
            } else {
                paymentBanks.mutable().postValue(null)
                selectedPaymentBank.mutable().postValue(null)
            }
        }
    }

    /**
     * Out-of-range indexes and a missing bank list leave the selection unchanged.
     */
    fun setSelectedPaymentBankIndex(paymentBankIndex: Int) {
        paymentBanks.value?.let { banks ->
            if (paymentBankIndex !in banks.indices) return@let
            val paymentBank = banks[paymentBankIndex]
            selectedPaymentBank.mutable().postValue(paymentBank)
        }
    }

    fun confirmTip(googlePayToken: String? = null) {
        // Throws IllegalStateException when no method is selected yet.
        val selectedPaymentMethod = selectedPaymentMethod.value ?: error("no payment method selected")

        // 30 is the Google Pay payment method id
        if (selectedPaymentMethod.paymentMethodId == 30 && googlePayToken == null) {
            // A Google Pay selection without a token only emits a start event; a later call that
            // passes the token takes the placement branch.
            if (googlePayEnabled) {
                // Nothing is emitted while the tip amount is still unknown.
                tipAmount.value?.let { tipAmount ->
                    startGooglePayment(
                        GooglePayData(
                            country.countryInternalCode,
                            tipAmount,
                            country.currencyCode,
                            country.platformName
                        )
                    )
                }
            } else {
                startGooglePayApp()
            }
        } else {
            launch {
                // Without a tip amount the placement is skipped silently, and the loading flag is
                // never raised.
                val tipAmount = tipAmount.value ?: return@launch
                loadingPaymentUrl.mutable().postValue(true)
                val params = PlaceTipPayment.Parameters(
                    orderId,
                    tipAmount,
                    returnUrl,
                    selectedPaymentMethod.value,
                    selectedPaymentBank.value?.value,
                    googlePayToken
                )
                val paymentResult = placeTipPayment.execute(params)
                loadingPaymentUrl.mutable().postValue(false)
                if (paymentResult is Result.Success) {
                    val payment = paymentResult.value
                    // Stored before the state change, so a later getTippingPaymentStatus can poll
                    // this invoice.
                    invoiceKey = payment.invoiceKey
                    // A direct payment finishes here; a link payment stays pending until polling
                    // or the browser result settles it.
                    if (payment is TipPayment.DirectPayment) {
                        setPaymentState(CardState.SUCCESS)
                    } else if (payment is TipPayment.ByLink) {
                        setPaymentState(CardState.PENDING)
                        startBrowser(payment.url)
                    }
                } else if (paymentResult is Result.Error) {
                    // Posts a readable error and logs the cause; the state is not changed.
                    paymentError(
                        "Error: ${paymentResult.message}, Code: ${paymentResult.cause?.errorCode}, Message: ${paymentResult.cause?.message}"
                    )
                    TakeawayLog.log("tippingplacepayment failed: ${paymentResult.cause?.message}")
                }
            }
        }
    }

    fun setGooglePayEnabled(enabled: Boolean) {
        googlePayEnabled = enabled
    }

    /**
     * SUCCESS clears the order details in a new coroutine, FAILED and CANCELLED drop the invoice
     * key, and any other value, including null, only posts the state.
     */
    fun setPaymentState(state: CardState?) {
        when (state) {
            CardState.SUCCESS -> launch { clearOrderDetails() }
            CardState.FAILED, CardState.CANCELLED -> invoiceKey = null
            else -> Unit
        }
        paymentState.mutable().postValue(state)
    }

    private suspend fun clearOrderDetails() {
        clearOrderDetails.execute(ClearOrderDetails.Parameters(orderId))
    }

    fun onBrowserResult(resultCode: String?) {
        when {
            // null and codes in neither list leave the state unchanged; for example "expired" maps
            // to FAILED.
            resultCode in BROWSER_RESULT_CODES_CANCELLED -> setPaymentState(CardState.CANCELLED)
            resultCode in BROWSER_RESULT_CODES_FAILED -> setPaymentState(CardState.FAILED)
        }
    }

    // drops Google Pay (id 30) where the country does not support it
    private fun List<ReadableTippingPaymentMethod>.filterGooglePay() = this.filter {
        it.paymentMethodId != 30 || country.isGooglePaySupportedCountry()
    }

    fun getTippingPaymentStatus() {
        // Returns while a poll is active, so at most one poll loop runs from here.
        if (paymentStatusJob?.isActive == true) return

        invoiceKey?.let { key ->
            val parameters = GetTippingPaymentStatus.Parameters(key)
            val jobStartedAt = System.currentTimeMillis()
            // Example: with 0 elapsed the window is 60000 ms; with 20000 already elapsed it is
            // 40000 ms.
            val paymentStatusJobDuration = PAYMENT_STATUS_REQUEST_RETRY_DURATION - paymentStatusJobElapsedTime

            // With instant requests, a 60000 ms window polls at 0, 5, …, 60 s, which makes 13
            // requests, and stops after the check at 60 s.
            paymentStatusJob = launch {
                var isTipPaymentFinalized = false

                while (!isTipPaymentFinalized) {
                    // A failed request counts as a failed payment, which cancels this job and sets
                    // FAILED.
                    val statusResult = getTippingPaymentStatus.execute(parameters)
                    if (statusResult is Result.Success) {
                        handlePaymentStatusResult(statusResult.value)
                    } else if (statusResult is Result.Error) {
                        onFailedPaymentStatus()
                    }

                    val elapsedTime = System.currentTimeMillis() - jobStartedAt
                    isTipPaymentFinalized = elapsedTime >= paymentStatusJobDuration

                    if (!isTipPaymentFinalized) {
                        // Cancelling the job from the handlers takes effect at this suspension
                        // point, ending the loop early.
                        delay(PAYMENT_STATUS_REQUEST_RETRY_DELAY)
                    }
                }
            }
        }
    }

    internal fun handlePaymentStatusResult(result: TippingPaymentStatus) {
        // SUCCESS and CANCELLED stop polling before posting their state, FAILED goes through
        // onFailedPaymentStatus, and every other status posts PENDING and keeps polling.
        when (result.status) {
            TippingPaymentStatusEnum.SUCCESS -> {
                cancelPaymentStatusJob()
                setPaymentState(CardState.SUCCESS)
            }
            TippingPaymentStatusEnum.FAILED -> onFailedPaymentStatus()
            TippingPaymentStatusEnum.CANCELLED -> {
                cancelPaymentStatusJob()
                setPaymentState(CardState.CANCELLED)
            }
            else -> setPaymentState(CardState.PENDING)
        }
    }

    /**
     * The invoice key is cleared here and again by setPaymentState(FAILED), so no further poll can
     * start for it.
     */
    private fun onFailedPaymentStatus() {
        invoiceKey = null
        cancelPaymentStatusJob()
        setPaymentState(CardState.FAILED)
    }

    /**
     * Resets the elapsed time so the next poll gets the full 60 s window; invoiceKey is left as it
     * is.
     */
    fun restartTipping() {
        paymentStatusJob?.cancel()
        paymentStatusJobElapsedTime = 0
    }

    fun cancelPaymentStatusJob() = paymentStatusJob?.cancel()

    /**
     * A member extension, so calls inside this class use the country's ISO code, default language
     * and the current language instead of the top-level function's own arguments.
     */
    fun BigDecimal.asCurrencyString(): String =
        asCurrencyString(country.isoCode, country.defaultLanguage, language)

    companion object {
        // Both values are milliseconds: a 5 s pause between status requests inside a 60 s window.
        private const val PAYMENT_STATUS_REQUEST_RETRY_DELAY: Long = 5000
        private const val PAYMENT_STATUS_REQUEST_RETRY_DURATION: Long = 60000
        val BROWSER_RESULT_CODES_CANCELLED = listOf("cancelled")
        val BROWSER_RESULT_CODES_FAILED = listOf("refused", "failure", "expired")
    }
}
