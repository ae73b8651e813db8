/*
 * Places an order paid with the second payment method. It then builds OrderOverviewActivity
 * directly from the extras the success screen received and checks what it shows of the restaurant
 * and the order. The success screen's intent is the only link between the order flow and the
 * overview. The restaurant and order data come from the server of StandInServerRule.
 */
package com.telvinor.android.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.fillDetails
import com.telvinor.android.testing.follow
import com.telvinor.android.testing.openCheckout
import com.telvinor.android.testing.openPaymentPage
import com.telvinor.android.testing.orderButton
import com.telvinor.android.testing.press
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The old success page, which nothing opens (the app shows SuccessActivity after an order), started
 * directly while the app holds the order paid online.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp")
class OrderOverviewTest {

    @get:Rule
    val standIn = StandInServerRule()

    @get:Rule
    val graph = AppGraphReset()

    /**
     * Reads a text view's text by id. The !! fails the test at once if the screen has no such
     * view.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun thePaidOrderShowsWithItsNumberAndRestaurant() {
        val checkout = openCheckout("Pizzeria Roma", "Salami", "Salami").get()
        checkout.fillDetails()
        // Child 1 of the payment list is the second method, the one paid online in this flow.
        checkout.findViewById<LinearLayout>(R.id.paymentMethodList).getChildAt(1).performClick()
        checkout.orderButton().performClick()
        val page = openPaymentPage()
        page.follow(page.press("Pay"))
        val success = startedActivity(SuccessActivity::class.java)

        // putExtras copies every extra of the success intent, so the overview is given the same
        // order the success screen got.
        val overview = Robolectric.buildActivity(OrderOverviewActivity::class.java,
            Intent(checkout, OrderOverviewActivity::class.java).putExtras(success)).setup().get()
        // The restaurant name fills in after loading, so the test waits for it before reading the
        // other fields.
        waitFor { overview.text(R.id.restName).isNotEmpty() }

        assertEquals("Pizzeria Roma", overview.text(R.id.restName))
        assertEquals("Damrak 5, 1012 LG Amsterdam", overview.text(R.id.restAddress))
        // The number shown must be that of the single order the server holds.
        assertEquals("Order number: " + standIn.server.orders().single().number, overview.text(R.id.orderNumber))
        assertEquals(View.VISIBLE, overview.findViewById<View>(R.id.popup)!!.visibility)
    }
}
