/*
 * Runs the checkout activity end to end under Robolectric: each test fills a cart of restaurant
 * 1001 through its menu, opens the checkout, fills and submits it, and then reads what the
 * StandInServerRule server recorded. The private extensions read the payment methods shown, the
 * address fields and the total on the order button, and orderAndWait ties one tap to both the
 * single stored order and the intent for the success page. Some tests stop the server and start it
 * again with a fixed clock or changed data, so requests made later in the same test meet different
 * server behaviour.
 */
package com.telvinor.android.activity

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.externals.LinkNoUnderlineSpan
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.user.User
import com.telvinor.android.repositories.user.UserSocialType
import com.telvinor.android.repositories.userinfo.models.UserAddress
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.addToCart
import com.telvinor.android.testing.alert
import com.telvinor.android.testing.copyOfData
import com.telvinor.android.testing.field
import com.telvinor.android.testing.fillDetails
import com.telvinor.android.testing.logIn
import com.telvinor.android.testing.nextStartedActivity
import com.telvinor.android.testing.openCheckout
import com.telvinor.android.testing.openMenu
import com.telvinor.android.testing.orderButton
import com.telvinor.android.testing.pick
import com.telvinor.android.testing.pickerEntries
import com.telvinor.android.testing.redeem
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.texts
import com.telvinor.android.testing.voucherButton
import com.telvinor.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.Checkout
import java.math.BigDecimal
import java.nio.file.Files
import java.time.Clock
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * The checkout of Pizzeria Roma (open at all hours; cash, iDEAL, vouchers, PayPal and Google Pay;
 * minimum order € 12,50 in 1012), filled through its menu: the details, the order and its success
 * page, the field checks and the vouchers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp")
class ContactFormTest {

    /**
     * Built with no argument; tests that need other server behaviour call standIn.start themselves
     * after stopping it.
     */
    @get:Rule
    val standIn = StandInServerRule()

    @get:Rule
    val graph = AppGraphReset()

    /**
     * Collects the texts inside the payment method list, one per method, e.g. Cash, iDEAL, PayPal.
     */
    private fun ContactFormActivity.paymentMethods(): List<String> =
        texts(findViewById<LinearLayout>(R.id.paymentMethodList))

    /** Taps the order button: the order the server keeps and the success page the app starts. */
    private fun ContactFormActivity.orderAndWait(): Pair<Checkout.Order, Intent> {
        orderButton().performClick()
        // startedActivity yields the intent the checkout started for SuccessActivity.
        val success = startedActivity(SuccessActivity::class.java)
        // single() throws unless exactly one order is stored, so this suits one order per running
        // server.
        return standIn.server.orders().single() to success
    }

    /**
     * Street with number, postcode and city, in that order, as compared in the logged-in test.
     */
    private fun ContactFormActivity.address(): List<String> =
        listOf(R.id.checkoutAddress, R.id.postcodeEdittext, R.id.cityEdittext).map { field(it).text }

    /** The total the order button shows, e.g. 20.60 for "Order and pay (€ 20,60)". */
    private fun ContactFormActivity.total(): BigDecimal =
        BigDecimal(orderButton().text.toString().substringAfterLast("\u00a0").removeSuffix(")").replace(",", "."))

    @Test
    fun aCashOrderIsPlacedAndTheSuccessPageShowsIt() {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        // No wallet is ready to pay on the device, so Google Pay is not offered.
        assertEquals(listOf("Cash", "iDEAL", "PayPal"), checkout.paymentMethods())
        // Without a choice, the time picker starts at the earliest time.
        assertEquals("As soon as possible", checkout.findViewById<TextView>(R.id.timePicker).text.toString())

        checkout.fillDetails()
        // The courier brings change for the largest amount offered.
        checkout.findViewById<View>(R.id.paymentMethodItemPicker).performClick()
        // The first entry is the exact amount; the last is the largest note offered, picked on the
        // next line.
        assertTrue(checkout.pickerEntries().first().startsWith("The exact amount"))
        checkout.pick(checkout.pickerEntries().lastIndex)
        // The picker then shows € 50,00 with a no-break space, and the order below carries it as
        // "50.00".
        assertEquals("€\u00a050,00", checkout.findViewById<TextView>(R.id.paymentMethodItemPicker).text.toString())
        val (order, success) = checkout.orderAndWait()
        assertEquals("1001", order.restaurantId)
        // Two Salami lines are sent as the product id 1101 twice, each followed by a semicolon.
        assertEquals("1101;1101;", order.products)
        assertEquals(listOf("0", "50.00", "ASAP", "1", "Damrak 10", "1012 LG", "jan@example.com"),
            listOf(order.paymentMethod, order.paidWith, order.deliveryTime, order.deliveryMethod, order.street, order.postcode, order.email))
        // After a successful order, the cart of restaurant 1001 is emptied and the checkout
        // finishes.
        assertTrue(Dataset.instance().getCart("1001").isEmpty)
        assertTrue(checkout.isFinishing)

        // The success page is built from the very intent the checkout started, so it reads the
        // same extras.
        val page = Robolectric.buildActivity(SuccessActivity::class.java, success).setup().get()
        waitFor { page.findViewById<TextView>(R.id.successRestaurant).text.isNotEmpty() }
        assertEquals("Order number: ${order.number}", page.findViewById<TextView>(R.id.successOrderNumber).text.toString())
        assertEquals("Pizzeria Roma, Damrak 5, 1012 LG Amsterdam", page.findViewById<TextView>(R.id.successRestaurant).text.toString())
        // Tipping is offered in the Netherlands (TipDriverTest tips).
        waitFor { page.findViewById<View>(R.id.successTipButton).visibility == View.VISIBLE }
    }

    @Test
    fun aWrongFieldBlocksTheOrderAndGetsTheFocus() {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        // The street is given without a house number and the e-mail address has no domain, so two
        // fields are wrong.
        checkout.fillDetails(address = "Damrak")
        checkout.field(R.id.emailEdittext).setText("jan@")

        checkout.orderButton().performClick()
        // Idles the main looper so the focus change and error texts posted by the check are
        // applied before reading them.
        shadowOf(Looper.getMainLooper()).idle()

        val address = checkout.field(R.id.checkoutAddress)
        assertTrue(address.hasFocus())
        // texts gives the field's hint, its content and then its error message.
        assertEquals(listOf("Street and house number", "Damrak", "Your house number is missing"), texts(address))
        // A failed check sends nothing to the server.
        assertTrue(standIn.server.orders().isEmpty())

        // With the number the e-mail address is the first wrong field.
        address.setText("Damrak 10")
        checkout.orderButton().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the address is valid, the e-mail field is the first wrong one, so focus moves
        // there.
        assertTrue(checkout.field(R.id.emailEdittext).hasFocus())
        assertEquals("This is no valid e-mail address", texts(checkout.field(R.id.emailEdittext)).last())
        assertTrue(standIn.server.orders().isEmpty())
    }

    @Test
    fun aValidVoucherLowersTheTotalAndRemovingItRestoresIt() {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        // The total before any voucher, kept to compare with after the voucher is removed.
        val total = checkout.total()

        checkout.redeem("WELCOME5")
        waitFor { checkout.findViewById<View>(R.id.checkoutVoucherRedeemedInfo).visibility == View.VISIBLE }

        assertEquals(listOf("- €\u00a05,00", "Welcome voucher"), texts(checkout.findViewById(R.id.checkoutVoucherRedeemedInfo)))
        // Only an order paid online sends a voucher that pays part of it.
        assertEquals(listOf("iDEAL", "PayPal"), checkout.paymentMethods())
        // Only a lower total is checked here; the exact discount shows in the info row above.
        assertTrue(checkout.total() < total)

        // With a voucher redeemed, the same button removes it.
        checkout.voucherButton().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, checkout.findViewById<View>(R.id.checkoutVoucherRedeemedInfo).visibility)
        assertEquals(listOf("Cash", "iDEAL", "PayPal"), checkout.paymentMethods())
        // Equality holds including scale, so the total returns to exactly the earlier amount.
        assertEquals(total, checkout.total())
    }

    @Test
    fun aVoucherPayingTheWholeOrderIsItsOnlyPayment() {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        checkout.redeem("FREEFOOD")
        // Polls until the voucher is the only payment method listed.
        waitFor { checkout.paymentMethods() == listOf("Voucher") }
        assertEquals(BigDecimal("0.00"), checkout.total())

        checkout.fillDetails()
        val order = checkout.orderAndWait().first
        // The order names payment method "13" together with the voucher code.
        assertEquals(listOf("13", "FREEFOOD"), listOf(order.paymentMethod, order.voucher))
    }

    @Test
    fun anOrderTheRestaurantNoLongerTakesIsRefusedWithItsReason() {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        checkout.fillDetails()
        // Roma's day runs from 07:00 to 06:59: when the order arrives, the server's clock is past it.
        standIn.server.stop()
        // The fixed instant is built from Amsterdam local time 06:59:30, while the clock's own
        // zone is UTC, so server code that reads the time in the clock's zone sees it as UTC.
        standIn.start(clock = Clock.fixed(ZonedDateTime.of(2026, 12, 14, 6, 59, 30, 0, ZoneId.of("Europe/Amsterdam")).toInstant(), ZoneId.of("UTC")))

        // The details filled in before the restart are sent to the restarted server.
        checkout.orderButton().performClick()
        val dialog = checkout.alert()
        // The alert holds a title, the server's reason and an OK button, in that order.
        assertEquals(listOf("Something went wrong", "The restaurant cannot deliver at the chosen time. Please choose another time.", "OK"), texts(dialog.window!!.decorView))
        assertTrue(standIn.server.orders().isEmpty())
    }

    @Test
    fun anInvalidVoucherShowsTheServersMessageAndSpacesSendNothing() {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()

        checkout.redeem("   ")
        // Checked right after the tap: a code of only spaces starts no request, so the button is
        // not loading.
        assertFalse(checkout.voucherButton().isLoading)

        checkout.redeem("NOPE")
        val dialog = checkout.alert()
        assertEquals("This voucher code is not valid.", texts(dialog.window!!.decorView).first { it.startsWith("This voucher") })
        // After the server's answer the button is no longer loading.
        assertFalse(checkout.voucherButton().isLoading)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Dismissing the alert keeps the rejected code in the input for correction.
        assertEquals("NOPE", checkout.field(R.id.checkoutVoucherInput).text)

        // A server that fails (500: its voucher list is gone) is a connection problem, not a voucher.
        standIn.server.stop()
        standIn.start(copyOfData { data -> Files.delete(data.resolve("vouchers.xml")) })
        checkout.redeem("WELCOME5")
        assertEquals("Connection problem", texts(checkout.alert().window!!.decorView).first())
        // A failed redeem leaves no voucher on the cart of restaurant 1001.
        assertNull(Dataset.instance().getCart("1001").voucher)
    }
    @Test
    fun theLastOrdersDetailsFillTheNextCheckout() {
        // One menu opens both checkouts, so the second one sees what the first order left behind.
        val menu = openMenu("Pizzeria Roma").get()
        menu.addToCart("Salami", "Salami")
        val first = openCheckout(menu, "1001").get()
        first.fillDetails()
        first.field(R.id.remarksEditText).setText("Ring twice")
        // Switching the remarks saver on keeps the remarks for the next checkout; the mailing list
        // switch makes the order carry newsletter = true.
        first.findViewById<View>(R.id.remarksSaverSwitch).performClick()
        first.findViewById<View>(R.id.mailListSwitch).performClick()
        assertTrue(first.orderAndWait().first.newsletter)

        val next = openCheckout(menu, "1001").get()
        // The second checkout is prefilled with the name, phone, e-mail and saved remarks of the
        // first order.
        assertEquals(listOf("Jan Jansen", "0612345678", "jan@example.com", "Ring twice"),
            listOf(R.id.nameEdittext, R.id.phoneEdittext, R.id.emailEdittext, R.id.remarksEditText).map { next.field(it).text })
        assertTrue(next.findViewById<SwitchCompat>(R.id.remarksSaverSwitch).isChecked)
        // The address already gets the newsletter, so it is not offered again.
        waitFor { next.findViewById<View>(R.id.mailListContainer).visibility == View.GONE }
        // The switch still reads checked though its container is hidden.
        assertTrue(next.findViewById<SwitchCompat>(R.id.mailListSwitch).isChecked)
    }

    @Test
    fun aLoggedInUserPicksOneOfTheirAddresses() {
        val menu = openMenu("Pizzeria Roma").get()
        menu.addToCart("Salami", "Salami")
        // The user has two saved addresses; the first one is preselected at checkout.
        logIn(User("7", "jan", "jan@example.com", "token", UserSocialType.NotSocial, null,
            listOf(UserAddress("a1", "Keizersgracht", "1", "1017 AB", "Amsterdam"), UserAddress("a2", "Damrak", "10", "1012 LG", "Amsterdam")), 0))
        val checkout = openCheckout(menu, "1001").get()

        // A logged-in user sees no sign-in section, and the e-mail field is locked to the
        // account's address.
        assertEquals(View.GONE, checkout.findViewById<View>(R.id.signInContainer).visibility)
        assertFalse(checkout.field(R.id.emailEdittext).isEnabled)
        assertEquals(listOf("Keizersgracht 1", "1017 AB", "Amsterdam"), checkout.address())

        checkout.findViewById<View>(R.id.addressPicker).performClick()
        // The first picker entry adds a new address, so index 2 is the second saved address,
        // Damrak.
        assertEquals(listOf("Add a new address", "Keizersgracht 1, Amsterdam", "Damrak 10, Amsterdam"), checkout.pickerEntries())
        checkout.pick(2)
        assertEquals(listOf("Damrak 10", "1012 LG", "Amsterdam"), checkout.address())

        checkout.field(R.id.nameEdittext).setText("Jan Jansen")
        checkout.field(R.id.phoneEdittext).setText("0612345678")
        val order = checkout.orderAndWait().first
        // The order refers to the saved address by its id "a2".
        assertEquals(listOf("a2", "jan@example.com"), listOf(order.addressId, order.email))
    }

    @Test
    fun pickupShowsTheRestaurantsAddressAndNeedsNoDeliveryAddress() {
        val menu = openMenu("Pizzeria Roma").get()
        menu.addToCart("Salami")
        // Pickup is set on Dataset before the checkout opens, so it starts in pickup mode.
        Dataset.instance().setOrderingMode(OrderMode.PICKUP)
        val checkout = openCheckout(menu, "1001").get()

        assertEquals(View.GONE, checkout.findViewById<View>(R.id.checkoutDeliveryAddress).visibility)
        assertEquals("Damrak 5, 1012 LG Amsterdam", checkout.findViewById<TextView>(R.id.restaurantAddress).text.toString())
        assertEquals("Pickup time", checkout.findViewById<TextView>(R.id.timePickerLabel).text.toString())

        // Empty address fields still pass the checks in pickup mode.
        checkout.fillDetails(address = "", postcode = "", city = "")
        val order = checkout.orderAndWait().first
        // Delivery method "3", no street, and the one Salami as "1101;".
        assertEquals(listOf("3", "", "1101;"), listOf(order.deliveryMethod, order.street, order.products))
    }

    @Test
    fun theIdealBankPickerRemembersTheFavouriteBank() {
        val menu = openMenu("Pizzeria Roma").get()
        menu.addToCart("Salami", "Salami")
        val checkout = openCheckout(menu, "1001").get()
        val picker = checkout.findViewById<TextView>(R.id.paymentMethodItemPicker)

        // Child 1 of the method list is iDEAL, the second of Cash, iDEAL, PayPal; its picker
        // starts at the first bank.
        checkout.findViewById<LinearLayout>(R.id.paymentMethodList).getChildAt(1).performClick()
        waitFor { picker.text.toString() == "Noordbank" }
        picker.performClick()
        assertEquals(listOf("Noordbank", "Polderbank", "Grachtbank", "Duinbank"), checkout.pickerEntries())
        // A bank with a mobile website, sent as "1", is chosen without a notice.
        checkout.pick(0)
        shadowOf(Looper.getMainLooper()).idle()
        // No dialog fragment was added for the first bank.
        assertNull(checkout.supportFragmentManager.findFragmentByTag("dialog_fragment"))
        picker.performClick()
        // Index 3 is Duinbank, the last of the four banks listed.
        checkout.pick(3)
        // A bank without a mobile website is still chosen, with a notice.
        assertTrue(texts(checkout.alert().window!!.decorView).any { it.contains("no mobile website") })
        assertEquals("Duinbank", picker.text.toString())

        // A new checkout on the same menu shows the bank chosen last after iDEAL is picked again.
        val next = openCheckout(menu, "1001").get()
        next.findViewById<LinearLayout>(R.id.paymentMethodList).getChildAt(1).performClick()
        waitFor { next.findViewById<TextView>(R.id.paymentMethodItemPicker).text.toString() == "Duinbank" }
    }

    @Test
    fun theTermsLinkOpensTheTermsPageOfTheCountry() {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        val terms = checkout.findViewById<TextView>(R.id.terms)
        // Finds every LinkNoUnderlineSpan in the terms text; the next lines read the linked words
        // from each span's start and end.
        val links = (terms.text as Spanned).getSpans(0, terms.text.length, LinkNoUnderlineSpan::class.java)
        assertEquals(listOf("terms of use", "privacy statement"), links.map {
            terms.text.subSequence((terms.text as Spanned).getSpanStart(it), (terms.text as Spanned).getSpanEnd(it)).toString()
        })

        // Clicks the first link, the terms of use, as if tapped.
        links.first().onClick(terms)
        var page: Intent
        // Skips started intents until one with ACTION_VIEW, the page the link opens.
        do {
            page = nextStartedActivity()
        } while (page.action != Intent.ACTION_VIEW)
        // The terms address is the server's URL followed by /legal/nl/terms.
        assertEquals(standIn.server.url() + "/legal/nl/terms", page.dataString)
    }
}
