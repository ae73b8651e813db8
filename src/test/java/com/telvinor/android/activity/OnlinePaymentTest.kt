/*
 * Drives the online payment flow under Robolectric against the server of StandInServerRule. A
 * checkout with two Salami from Pizzeria Roma is opened, its details are filled in, a method is
 * picked by its place in the payment list, and the order button leads to the payment page dialog.
 * Each test then presses a button on that page and follows where it leads. It checks the activity
 * started next, the orders the server holds, and the cart. payWith and orderPaidWith are the
 * shared steps, and they run in that order.
 */
package com.telvinor.android.activity

import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.activity.dialog.OnlinePaymentDialog
import com.telvinor.android.deprecateddata.Order
import com.telvinor.android.repositories.user.User
import com.telvinor.android.repositories.user.UserSocialType
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.addToCart
import com.telvinor.android.testing.chargedAmount
import com.telvinor.android.testing.dataWithRomasDiscountDaily
import com.telvinor.android.testing.fillDetails
import com.telvinor.android.testing.finalPaymentStatus
import com.telvinor.android.testing.follow
import com.telvinor.android.testing.logIn
import com.telvinor.android.testing.openCheckout
import com.telvinor.android.testing.openMenu
import com.telvinor.android.testing.openPaymentPage
import com.telvinor.android.testing.openTipScreen
import com.telvinor.android.testing.orderButton
import com.telvinor.android.testing.press
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.status
import com.telvinor.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Orders of Pizzeria Roma paid online: the checkout reserves the order, the payment page opens in
 * the payment screen, and its return to the app opens the screen that asks the server how the
 * payment went.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp")
class OnlinePaymentTest {

    /**
     * Starts the server before each test. A test that needs other data stops it and starts it
     * again with that data.
     */
    @get:Rule
    val standIn = StandInServerRule()

    @get:Rule
    val graph = AppGraphReset()

    /** Picks the payment method at that place of the list (1 iDEAL, 2 PayPal). */
    private fun ContactFormActivity.payWith(index: Int) {
        findViewById<LinearLayout>(R.id.paymentMethodList).getChildAt(index).performClick()
        // Idling the main looper runs the work the click posted. The list has then reacted to the
        // chosen method before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Fills in the details, picks the payment method and taps the order button: the payment page. */
    private fun ContactFormActivity.orderPaidWith(index: Int): OnlinePaymentDialog {
        fillDetails()
        payWith(index)
        orderButton().performClick()
        // Returns the payment page opened after the tap, so callers can press its buttons without
        // repeating these steps.
        return openPaymentPage()
    }

    @Test
    fun aPaidOrderGoesToTheSuccessPageAndItsTipScreenShowsTheTotalCharged() {
        // On a day of Roma's discount, paid with PayPal, which adds its costs.
        standIn.server.stop()
        // The server is stopped first so that start can bring it up again with the discount data
        // this test needs.
        standIn.start(dataWithRomasDiscountDaily())
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        checkout.fillDetails()
        checkout.payWith(2)
        // The charged amount is read while the checkout still shows it. It is compared later with
        // the tip screen's total.
        val charged = checkout.chargedAmount()
        checkout.orderButton().performClick()
        val page = openPaymentPage()
        // The payment page is served by the rule's server under its /pay/ path.
        assertTrue(page.url.startsWith(standIn.server.url() + "/pay/"))
        // The reserved order is kept once it is paid.
        assertTrue(standIn.server.orders().isEmpty())
        // The value press returns is handed to follow, which gives back the screen it opened. Here
        // the success screen is looked up separately right after.
        page.follow(page.press("Pay"))

        val success = startedActivity(SuccessActivity::class.java)
        val order = standIn.server.orders().single()
        // The server's record must carry the payment method value expected for the second list
        // entry, along with the street and email filled in at the checkout.
        assertEquals(listOf("18", "Damrak 10", "jan@example.com"), listOf(order.paymentMethod, order.street, order.email))
        // The order number the server gave must match the Order passed to the success screen as
        // its extra.
        assertEquals(order.number, (success.getSerializableExtra("extra_order") as Order).orderNumber)
        // The cart under id "1001" must be empty after a paid order, unlike after a cancel in the
        // next test.
        assertTrue(Dataset.instance().getCart("1001").isEmpty)
        val total = openTipScreen(success).get().findViewById<TextView>(R.id.tipOrderTotal)
        // waitFor polls until the tip screen has loaded its total, which must equal the amount
        // read before ordering.
        waitFor { total.text.toString() == "Your order: $charged" }
    }

    @Test
    fun aCancelledPaymentReturnsToTheCheckoutWithItsMessage() {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        val page = checkout.orderPaidWith(2)
        // finish is the screen the cancelled return opened, and it must close once the status
        // screen's OK is tapped.
        val finish = page.follow(page.press("Cancel"))
        val status = finalPaymentStatus()
        assertEquals("You cancelled the payment. Your order was not placed.", status.status())

        // After OK the checkout stays open with its button usable, the server holds no order, and
        // the cart keeps its items, so the user can order again.
        status.findViewById<View>(R.id.paymentStatusOkButton)!!.performClick()
        assertTrue(finish.isFinishing)
        assertFalse(checkout.isFinishing)
        assertTrue(checkout.orderButton().isEnabled)
        assertTrue(standIn.server.orders().isEmpty())
        assertFalse(Dataset.instance().getCart("1001").isEmpty)
    }

    @Test
    fun aPaymentStillPendingIsAskedForAgain() {
        val page = openCheckout("Pizzeria Roma", "Salami", "Salami").get().orderPaidWith(2)
        // The user comes back from the page before paying: the payment is pending.
        val address = page.url
        page.follow("telvinor://payment?ec=" + address.substringAfterLast("/") + "&reference=0")
        // The payment is made only after the app has come back, so the app must find out about it
        // later. press is given the address so it acts on that page.
        page.press("Pay", address)
        // Running the clock on by ten seconds lets the app ask the server again, and this time the
        // payment is done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        startedActivity(SuccessActivity::class.java)
        assertEquals("18", standIn.server.orders().single().paymentMethod)
    }

    @Test
    fun paypalDetailsKeptWithTheSwitchAreOfferedForTheNextOrder() {
        val menu = openMenu("Pizzeria Roma").get()
        menu.addToCart("Salami", "Salami")
        // The user is logged in after the cart is filled and before the checkout opens, so the
        // checkout opens for a logged-in user.
        logIn(User("7", "jan", "jan@example.com", "token", UserSocialType.NotSocial, null, emptyList(), 0))
        val checkout = openCheckout(menu, "1001").get()
        checkout.fillDetails()
        checkout.payWith(2)
        val label = checkout.findViewById<TextView>(R.id.recurringPaymentLabel)
        waitFor { label.text.toString() == "Remember my PayPal account" }
        // The switch is turned on before ordering, so the paid order keeps the PayPal details that
        // the next checkout offers.
        checkout.findViewById<View>(R.id.recurringPaymentSwitch).performClick()
        checkout.orderButton().performClick()
        val page = openPaymentPage()
        page.follow(page.press("Pay"))
        startedActivity(SuccessActivity::class.java)

        // The same menu fills the cart again for a second checkout.
        menu.addToCart("Salami", "Salami")
        val next = openCheckout(menu, "1001").get()
        next.payWith(2)
        val nextLabel = next.findViewById<TextView>(R.id.recurringPaymentLabel)
        waitFor { nextLabel.text.toString() == "Use my stored PayPal account" }
        // Switched on, the choice stays PayPal's through a visit to cash; switched off, the stored account is forgotten.
        val switch = next.findViewById<CompoundButton>(R.id.recurringPaymentSwitch)
        switch.performClick()
        // Going to the first method and back to PayPal must leave the switch on and its label
        // unchanged.
        next.payWith(0)
        next.payWith(2)
        assertTrue(switch.isChecked)
        assertEquals("Use my stored PayPal account", nextLabel.text.toString())
        // Turning the switch off brings back the offer to remember the account.
        switch.performClick()
        waitFor { nextLabel.text.toString() == "Remember my PayPal account" }
    }
}
