/*
 * Drives the restaurant list's drawer under Robolectric against the server run by
 * StandInServerRule, with AppGraphReset applied as a second rule. Each test starts with
 * listWithOpenDrawer, which starts the list, denies the location prompt and taps the drawer
 * button. It then clicks a drawer entry and reads whichever dialog ShadowDialog reports as latest.
 * The history test places orders first and reopens the history through orderHistoryWith, which
 * waits for the expected row count. The colophon test checks the URL the web view loaded and
 * fetches that page itself with the same headers.
 */
package com.telvinor.android.activity.sidebar

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.SuccessActivity
import com.telvinor.android.activity.dialog.ColofonDialog
import com.telvinor.android.activity.dialog.CountrySelectDialog
import com.telvinor.android.activity.dialog.OrderHistoryDialog
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.addToCart
import com.telvinor.android.testing.answerLocationPrompt
import com.telvinor.android.testing.chargedAmount
import com.telvinor.android.testing.copyOfData
import com.telvinor.android.testing.fillDetails
import com.telvinor.android.testing.openCheckout
import com.telvinor.android.testing.openMenu
import com.telvinor.android.testing.orderButton
import com.telvinor.android.testing.pickSuggestion
import com.telvinor.android.testing.restaurantNames
import com.telvinor.android.testing.rows
import com.telvinor.android.testing.startRestaurantList
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.tapDrawerButton
import com.telvinor.android.testing.typeAddress
import com.telvinor.android.testing.waitFor
import com.telvinor.orderhistory.OrderHistoryAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files

/**
 * The drawer of the restaurant list, opened with its drawer button: the order history, the
 * country and the legal pages, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp")
class SidebarTest {

    /**
     * Runs the server the app talks to; the history test stops it through its server member and
     * starts it again on other data.
     */
    @get:Rule
    val standIn = StandInServerRule()

    @get:Rule
    val graph = AppGraphReset()

    /** The restaurant list with its drawer opened by the drawer button. */
    private fun listWithOpenDrawer(): RestaurantListActivity {
        // get() returns the started activity, and the location prompt is answered with allow =
        // false before the drawer button is tapped.
        val list = startRestaurantList().get()
        list.answerLocationPrompt(allow = false)
        list.tapDrawerButton()
        return list
    }

    @Test
    fun theOrderHistoryShowsTheOrdersPlacedBeforeNewestFirstPageByPage() {
        // On a copy of the stand-in's data, whose country list changes below.
        val data = copyOfData {}
        // copyOfData {} gives a copy of the server's data. Restarting the server on that copy lets
        // countries.xml be rewritten further down without changing the data other tests use.
        standIn.server.stop()
        standIn.start(data)
        // Eleven guest orders: more than a page of ten.
        val menu = openMenu("Pizzeria Roma").get()
        // Keeps the amount from the last checkout, which is the newest order and so the first row
        // of the history.
        var charged = ""
        // Each pass adds a salami, checks out and places the order, then waits for SuccessActivity
        // before the next pass, so the eleven orders reach the server one after another.
        repeat(11) {
            menu.addToCart("Salami", "Salami")
            val checkout = openCheckout(menu, "1001").get()
            checkout.fillDetails()
            charged = checkout.chargedAmount()
            checkout.orderButton().performClick()
            startedActivity(SuccessActivity::class.java)
        }
        // The history must show these order numbers reversed, newest first; eleven confirms every
        // pass placed its order.
        val placed = standIn.server.orders()
        assertEquals(11, placed.size)

        // Eleven rows are more than a page of ten, so the wait only passes once the second page
        // has loaded as well.
        val list = orderHistoryWith(11)

        // currentList is the adapter's paged list, and reversing the server's order numbers gives
        // the expected newest-first sequence.
        assertEquals(placed.map { it.number }.reversed(), (list.adapter as OrderHistoryAdapter).currentList!!.map { it!!.orderNumber })
        // All of them are on their way yet: the first row heads the active orders.
        // With the total the checkout charged, plastic bag included.
        assertTrue(rows(list).first().containsAll(listOf("Active orders", "Pizzeria Roma", "Damrak 10, Amsterdam", charged)))

        // A country listed first where this device has a client id but no orders is passed over.
        val countries = data.resolve("countries.xml")
        val text = String(Files.readAllBytes(countries))
        // Destructuring takes the first two <co> blocks, the Netherlands and then Germany, and
        // fails if the file holds fewer than two.
        val (netherlands, germany) = Regex("<co>.*?</co>", RegexOption.DOT_MATCHES_ALL).findAll(text).map { it.value }.toList()
        // The Germany block is cut out and written back in front of the Netherlands, so Germany
        // becomes the first country listed.
        Files.write(countries, text.replace(germany, "").replace(netherlands, germany + netherlands).toByteArray())
        // Storing a client id under ClientIDDE gives Germany an id on this device. The history
        // must still show the same eleven orders, skipping Germany because it has none.
        RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE).edit().putString("ClientIDDE", "none").commit()
        // Opens the history again with the reordered countries and waits for the same eleven rows.
        orderHistoryWith(11)
    }

    /** Opens the order history from the drawer and waits until it shows that many orders: its list. */
    private fun orderHistoryWith(orders: Int): RecyclerView {
        listWithOpenDrawer().findViewById<View>(R.id.sidebarOrderHistory).performClick()
        val dialog = ShadowDialog.getLatestDialog() as OrderHistoryDialog
        val list = dialog.findViewById<RecyclerView>(R.id.orderHistoryList)!!
        val adapter = list.adapter as OrderHistoryAdapter
        // A paged list can hold null placeholders for rows that have not loaded yet, so the wait
        // ends only when the count matches and every slot is filled.
        waitFor { adapter.currentList?.let { shown -> shown.size == orders && shown.none { it == null } } == true }
        return list
    }

    @Test
    fun aNewCountryResetsTheListWhichThenSearchesThatCountry() {
        val list = listWithOpenDrawer()
        // The country entry is reached through the settings entry, so settings is clicked first.
        list.findViewById<View>(R.id.sidebarSettings).performClick()
        list.findViewById<View>(R.id.sidebarCountry).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CountrySelectDialog
        val countries = dialog.findViewById<RadioGroup>(R.id.contentList)!!
        // The radio buttons appear only after the dialog has opened, so the test waits for at
        // least one before searching them.
        waitFor { countries.childCount > 0 }
        (0 until countries.childCount).map { countries.getChildAt(it) as RadioButton }
            .first { it.text.toString() == "Germany" }.performClick()

        // The switch completes asynchronously, and afterwards the postcode is cleared; this is the
        // reset the test name refers to.
        waitFor { Dataset.instance().currentCountry.isoCode == "DE" }
        assertEquals(null, Dataset.instance().currentPostcode)
        assertEquals("Country: Germany", list.findViewById<TextView>(R.id.sidebarCountry).text.toString())
        // After the reset, 10115 resolves to a German suggestion, and the list then includes a
        // German restaurant.
        list.typeAddress("10115")
        list.pickSuggestion("10115")
        assertTrue(list.restaurantNames().contains("Döner Haus"))
    }

    @Test
    fun theColophonLoadsTheCountrysPageFromTheServer() {
        val list = listWithOpenDrawer()
        list.findViewById<View>(R.id.sidebarInfo).performClick()
        // Clicking the info entry expands the panel that contains the colophon entry.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.sidebarInfoPanel).visibility)
        list.findViewById<View>(R.id.sidebarColofon).performClick()
        // Idling the main looper lets the dialog show and its web view load its URL.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as ColofonDialog
        val web = shadowOf(dialog.findViewById<android.webkit.WebView>(R.id.webview))
        // The URL is built from the server address, the language path en, the colofon page and a
        // stripMe query.
        assertEquals(standIn.server.url() + "/en/colofon?stripMe", web.lastLoadedUrl)
        val page = URL(web.lastLoadedUrl).openConnection() as HttpURLConnection
        // The request is repeated with the same extra headers the web view sent, and the page
        // returned carries NL.
        web.lastAdditionalHttpHeaders.forEach { (name, value) -> page.setRequestProperty(name, value) }
        assertEquals("<html><body><h1>colophon</h1><p>NL</p></body></html>", page.inputStream.reader().readText())
    }
}
