package com.telvinor.android.activity.content.aboutrestaurant

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.activity.content.RestaurantListFiltersTest
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.mondayInAmsterdam
import com.telvinor.android.testing.pickSuggestion
import com.telvinor.android.testing.restaurantCards
import com.telvinor.android.testing.startRestaurantList
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.tapRestaurant
import com.telvinor.android.testing.texts
import com.telvinor.android.testing.typeAddress
import com.telvinor.android.testing.waitFor
import com.telvinor.android.views.WorkaroundMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The restaurant sheet of the menu screen, opened at 1017 on a device with Play Services (so with
 * the info tab's map): its info tab and its reviews tab.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, shadows = [RestaurantListFiltersTest.PlayServices::class])
class RestaurantBottomSheetTest {

    @get:Rule
    val standIn = StandInServerRule(mondayInAmsterdam(19, 0))

    @get:Rule
    val graph = AppGraphReset()

    /** The menu of the restaurant with that name, opened from the list at 1017. */
    private fun menuControllerAt1017(restaurant: String): ActivityController<MenuCardActivity> {
        val list = startRestaurantList().get()
        list.typeAddress("1017")
        list.pickSuggestion("1017")
        list.restaurantCards()
        list.tapRestaurant(restaurant)
        // buildActivity takes the intent tapRestaurant started, and setup brings the activity to
        // resumed and visible; the controller is returned so a test can pause and resume it.
        return Robolectric.buildActivity(MenuCardActivity::class.java, startedActivity(MenuCardActivity::class.java)).setup()
    }

    private fun menuAt1017(restaurant: String): MenuCardActivity = menuControllerAt1017(restaurant).get()

    /** Taps a button of the menu's header once the restaurant has loaded. */
    private fun MenuCardActivity.tap(id: Int) {
        val button = findViewById<View>(id)
        waitFor { button.hasOnClickListeners() }
        button.performClick()
    }

    private fun MenuCardActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The menu of the restaurant with its info tab open and filled in. */
    private fun infoTabAt1017(restaurant: String): MenuCardActivity {
        val menu = menuAt1017(restaurant)
        menu.tap(R.id.menuHeaderRestaurantInfoButton)
        // The tab fills in after a load, so an empty today value means it has not arrived yet.
        waitFor { menu.text(R.id.timeTodayValue).isNotEmpty() }
        return menu
    }

    /** The reviews tab's rows from the first to the last loaded, as the list binds them. */
    private fun RecyclerView.reviewRows(): List<List<String>> {
        // Skips position 0, the rating header, and the last position, the loading row, so an
        // itemCount of 12 yields positions 1 to 10. Each position gets a fresh holder of its own
        // view type, which is bound and then read, in place of the RecyclerView's laid-out
        // children.
        val adapter = adapter!!
        return (1 until adapter.itemCount - 1).map { position ->
            val holder = adapter.createViewHolder(this, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            texts(holder.itemView)
        }
    }

    @Test
    fun theInfoTabShowsTheHoursAndTheCostsOfTheListsDeliveryArea() {
        val menu = infoTabAt1017("Sushi Sakura")
        assertEquals("Utrechtsestraat 40", menu.text(R.id.addressText))
        assertEquals("1017 VP", menu.text(R.id.postcodeText))
        assertEquals("Delivery times", menu.text(R.id.openingHoursHeader))
        assertEquals("12:00 - 14:00\n17:00 - 22:00", menu.text(R.id.timeTodayValue))
        assertEquals("12:00 - 14:00\n17:00 - 22:00", menu.text(R.id.timeTomorrowValue))
        // The list's delivery area: minimum order 20,00, delivery costs of 2,50 for orders from
        // 0,00 to 25,00, and a Free tier as well.
        assertEquals(
            listOf("Minimum order", "€\u00a020,00", "Delivery costs", "Orders from €\u00a00,00 to €\u00a025,00", "€\u00a02,50", "Free"),
            texts(menu.findViewById(R.id.deliveryContainer))
        )
        // Cash and PayPal; only cash has a label.
        assertEquals(listOf("Cash"), texts(menu.findViewById(R.id.paymentLogos)))
        // Two logos but only one label, so the texts check alone would miss the second logo.
        assertEquals(2, menu.findViewById<GridLayout>(R.id.paymentLogos).childCount)
        // The small map of the restaurant's position.
        val map = menu.findViewById<ViewGroup>(R.id.smallMapsContainer).getChildAt(0)
        // findFragment goes from the map's view to the fragment that owns it, which must be a
        // WorkaroundMapFragment.
        assertTrue(FragmentManager.findFragment<Fragment>(map) is WorkaroundMapFragment)
    }

    /** A tall screen, so that the list shows the card of Napoli Express. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun aClosedRestaurantSaysSoAndShowsItsLegalNotice() {
        val menu = infoTabAt1017("Napoli Express")
        // A closed restaurant shows Closed both where the opening time goes and in today's hours.
        assertEquals("Closed", menu.text(R.id.opensAt))
        assertEquals("Closed", menu.text(R.id.timeTodayValue))
        assertEquals(listOf("Legal notice", "Napoli Express B.V.\nLeidsestraat 50, 1017 PB Amsterdam"),
            texts(menu.findViewById(R.id.colophonHeader)) + texts(menu.findViewById(R.id.colophonText)))
    }

    @Test
    fun theReviewsLoadPageByPageAsTheListReachesItsEnd() {
        val controller = menuControllerAt1017("Sushi Sakura")
        val menu = controller.get()
        menu.tap(R.id.menuHeaderRestaurantReviews)
        val list = menu.findViewById<RecyclerView>(R.id.fragmentRestaurantReviewsRecyclerView)
        // 12 items: the rating header, a first page of 10 reviews and the loading row.
        waitFor { list.adapter?.itemCount == 12 }
        assertEquals(listOf("4.5 out of 5 stars", "310 reviews"), texts(list.getChildAt(0)))
        val firstPage = listOf("Anna", "Bram", "Chloé", "Daan", "Eva", "Finn", "Greta", "Hugo", "Iris", "Jasper")
        assertEquals(firstPage, list.reviewRows().map { it.first() })

        // Leaving the screen and coming back loads no further page.
        controller.pause().resume()
        // Lets 2 seconds of wall-clock time pass inside waitFor, so any page load started by
        // resuming would have time to arrive before the count is checked.
        val end = System.currentTimeMillis() + 2_000
        waitFor { System.currentTimeMillis() > end }
        assertEquals(12, list.adapter!!.itemCount)

        // Scrolling to position 11, the loading row, asks for the next page, and 22 items then
        // means 20 reviews. The second page starts with one new name and then repeats nine names
        // of the first page.
        list.scrollToPosition(11)
        waitFor { list.adapter!!.itemCount == 22 }
        assertEquals(firstPage + listOf("Lotte") + firstPage.take(9), list.reviewRows().map { it.first() })
    }

    @Test
    fun reviewsThatCannotBeLoadedShowTheConnectionProblem() {
        val menu = menuAt1017("Sushi Sakura")
        waitFor { menu.findViewById<View>(R.id.menuHeaderRestaurantReviews).hasOnClickListeners() }
        // The server stops only after the header button is ready, so the menu itself has loaded
        // and only the reviews request fails.
        standIn.server.stop()
        menu.tap(R.id.menuHeaderRestaurantReviews)

        // The failure surfaces as a dialog, which is awaited before its texts are read.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(
            listOf("Connection problem", "We could not reach our servers. Please check your internet connection and try again.", "OK"),
            texts(ShadowDialog.getLatestDialog().window!!.decorView)
        )
        // The loading row is gone: only the rating stays.
        assertEquals(1, menu.findViewById<RecyclerView>(R.id.fragmentRestaurantReviewsRecyclerView).adapter!!.itemCount)
    }
}
