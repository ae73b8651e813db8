package com.telvinor.android.tipping

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.repositories.cache.CachePolicy
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRequestParameters
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.copyOfData
import com.telvinor.android.testing.fillDetails
import com.telvinor.android.testing.nextStartedActivity
import com.telvinor.android.testing.openCheckout
import com.telvinor.android.testing.openTipScreen
import com.telvinor.android.testing.orderButton
import com.telvinor.android.testing.pressOnPage
import com.telvinor.android.testing.texts
import com.telvinor.android.testing.users
import com.telvinor.android.testing.waitFor
import com.telvinor.android.ui.widget.CardState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.file.Files
import java.nio.file.Path

/**
 * Tipping the driver of a cash order of Pizzeria Roma, delivered, from its success page: the
 * Netherlands offer iDEAL and PayPal, paid on a page, and Telvinor Pay, paid at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp")
class TipDriverTest {

    @get:Rule
    val standIn = StandInServerRule()

    @get:Rule
    val graph = AppGraphReset()

    /** Places the order and taps the success page's tip button: the tip screen. */
    private fun orderAndOpenTipping(): ActivityController<TipDriverActivity> {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        checkout.fillDetails()
        checkout.orderButton().performClick()
        return openTipScreen()
    }

    private fun TipDriverActivity.viewModel(): TipDriverViewModel = ViewModelProviders.of(this)[TipDriverViewModel::class.java]

    /** Picks the payment method with that name once the methods are in, and taps pay. */
    private fun TipDriverActivity.payWith(method: String) {
        val methods = findViewById<RadioGroup>(R.id.tipPaymentMethods)
        waitFor { methods.childCount > 0 && findViewById<View>(R.id.tipConfirmButton).isEnabled }
        (0 until methods.childCount).map { methods.getChildAt(it) as RadioButton }.first { it.text == method }.performClick()
        waitFor { viewModel().selectedPaymentMethod.value?.name == method }
        findViewById<View>(R.id.tipConfirmButton).performClick()
    }

    private fun TipDriverActivity.state(): String = findViewById<TextView>(R.id.tipState).text.toString()

    @Test
    fun aTenPercentTipPaidDirectlyIsPaidAndTheOrderDetailsAreReadAgain() {
        val tipping = orderAndOpenTipping().get()
        val order = standIn.server.orders().single()
        val options = tipping.findViewById<RadioGroup>(R.id.tipOptions)
        waitFor { options.childCount == 3 && (options.getChildAt(1) as RadioButton).isChecked }
        assertEquals(listOf("5 %", "10 %", "15 %"), texts(options))
        // The order's details were read for its total and kept.
        val details = OrderDetailsRequestParameters(users().user, order.id, order.clientId, tipping.viewModel().country)
        assertEquals(304, runBlocking { tipping.orderDetailsRepository.get(details, CachePolicy(CachePolicy.CachePolicyType.ALWAYS)) }.statusCode)

        tipping.payWith("Telvinor Pay")
        waitFor { tipping.state() == "Thank you! The driver gets your tip." }
        assertEquals(CardState.SUCCESS, tipping.viewModel().paymentState.value)
        val tip = order.total.multiply(BigDecimal.TEN).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
        assertEquals(tip, order.tip)
        // The kept details were dropped: they are asked for again and show the tip.
        waitFor { runBlocking { tipping.orderDetailsRepository.get(details, CachePolicy(CachePolicy.CachePolicyType.ALWAYS)) }.statusCode == 200 }
        val fresh = runBlocking { tipping.orderDetailsRepository.get(details, CachePolicy(CachePolicy.CachePolicyType.ALWAYS)) }.successBody!!
        assertEquals(tip, fresh.tippingStatus.amount)
        assertFalse(fresh.tippingStatus.isTippable)
    }

    /**
     * Pays the tip with PayPal, whose page opens in the browser, presses the page's button and
     * hands the page's return to the app back to the tip screen, which the browser had covered.
     */
    private fun ActivityController<TipDriverActivity>.pressOnTipPage(button: String): String {
        get().payWith("PayPal")
        waitFor { get().state() == "Waiting for your payment..." }
        var browser = nextStartedActivity()
        while (browser.action != Intent.ACTION_VIEW) {
            browser = nextStartedActivity()
        }
        val page = browser.data.toString()
        assertEquals(standIn.server.url() + "/tip/", page.substringBeforeLast("/") + "/")
        val back = pressOnPage(button, page)
        pause()
        newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(back)))
        resume()
        return back
    }

    @Test
    fun aTipCancelledOnItsPaymentPageIsCancelled() {
        val controller = orderAndOpenTipping()
        assertEquals("telvinor://tipping?result=cancelled", controller.pressOnTipPage("Cancel"))
        val tipping = controller.get()
        waitFor { tipping.state() == "You cancelled the payment of your tip." }
        assertEquals(CardState.CANCELLED, tipping.viewModel().paymentState.value)
        assertNull(standIn.server.orders().single().tip)
    }

    @Test
    fun aTipPaidOnItsPaymentPageIsAskedForUntilPaid() {
        val controller = orderAndOpenTipping()
        assertEquals("telvinor://tipping?result=success", controller.pressOnTipPage("Pay"))
        val tipping = controller.get()
        waitFor { tipping.state() == "Thank you! The driver gets your tip." }
        assertEquals(CardState.SUCCESS, tipping.viewModel().paymentState.value)
        assertEquals(standIn.server.orders().single().total.divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP), standIn.server.orders().single().tip)
    }

    @Test
    fun noPaymentMethodShowsTheErrorInsteadOfCrashing() {
        // A CDN that lists no tip payment method for the Netherlands.
        standIn.server.stop()
        standIn.start(dataWithoutTipping())

        val tipping = orderAndOpenTipping().get()
        val error = tipping.findViewById<TextView>(R.id.tipError)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals("Tipping is not possible right now: no payment method could be loaded.", error.text.toString())
        assertFalse(tipping.findViewById<View>(R.id.tipConfirmButton).isEnabled)
    }

    /** A copy of the stand-in's data where no country offers a tip payment method. */
    private fun dataWithoutTipping(): Path = copyOfData { Files.write(it.resolve("tipping.xml"), "<tipping />".toByteArray()) }
}
