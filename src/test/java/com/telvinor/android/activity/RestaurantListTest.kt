/*
 * Walks RestaurantListActivity through its states against the rule's server at a fixed Monday
 * time. These are skeleton rows while loading, the prompt for an address, cards for a postcode, no
 * results, a server notice, a connection error, opening a menu, and the search inside the list. An
 * address is chosen by typing a postcode and picking its suggestion. restaurantCards and
 * emptyState then read what the list shows as lists of texts. Every expected text follows from the
 * data the server serves for that postcode.
 */
package com.telvinor.android.activity

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.activity.dialog.CountrySelectDialog
import com.telvinor.android.activity.dialog.EmergencyDialog
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.answerLocationPrompt
import com.telvinor.android.testing.emptyState
import com.telvinor.android.testing.locationText
import com.telvinor.android.testing.mondayInAmsterdam
import com.telvinor.android.testing.pickSuggestion
import com.telvinor.android.testing.restaurantCards
import com.telvinor.android.testing.rows
import com.telvinor.android.testing.startRestaurantList
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.suggestions
import com.telvinor.android.testing.tapRestaurant
import com.telvinor.android.testing.texts
import com.telvinor.android.testing.type
import com.telvinor.android.testing.typeAddress
import com.telvinor.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The restaurant list of an address: its cards and states, opening a restaurant, searching it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp")
class RestaurantListTest {

    @get:Rule
    val standIn = StandInServerRule(mondayInAmsterdam(15, 0))

    @get:Rule
    val graph = AppGraphReset()

    @Test
    fun showsSkeletonRowsThenAsksForAnAddressThenItsRestaurantsAsCards() {
        val list = startRestaurantList().get()
        val rows = list.findViewById<RecyclerView>(R.id.listView)
        // At first the list has at least one row, and no row yet holds a restaurant card, so all
        // of them are placeholders.
        assertTrue(rows.childCount > 0 && (0 until rows.childCount).none { rows.getChildAt(it).findViewById<View>(R.id.restaurantCard) != null })
        assertEquals("Looking for restaurants…", list.findViewById<TextView>(R.id.restaurantListHeroText).text.toString())

        // Refusing the location prompt leaves the list without an address, so it asks for one.
        list.answerLocationPrompt(allow = false)
        waitFor { list.emptyState().isNotEmpty() }
        assertEquals(listOf("Where should we deliver?", "Choose an address to see the restaurants that deliver there.", "Choose an address"), list.emptyState())

        list.findViewById<View>(R.id.emptyStateButton).performClick()
        list.type("1017")
        list.pickSuggestion("1017")

        // Each card is read as its texts in view order. A Tip or New label comes before the name.
        // A restaurant not open at the fixed time shows when it opens or that it is closed.
        assertEquals(
            listOf(
                listOf("Tip", "Pizzeria Roma", "Pizza", "(120)", "35 min", "€\u00a01,50", "Min. order €\u00a012,50"),
                listOf("New", "Burger Barn", "Burgers", "(85)", "30 min", "Free", "Min. order €\u00a015,00"),
                listOf("Sushi Sakura", "Sushi", "(310)", "Opens at 17:00", "€\u00a02,50", "Min. order €\u00a020,00", "Promoted"),
                listOf("Napoli Express", "Pizza, Burgers", "(18)", "Closed", "€\u00a01,00", "Min. order €\u00a010,00")
            ),
            list.restaurantCards()
        )
        assertEquals("1017 Amsterdam", list.locationText())
        val hero = list.findViewById<TextView>(R.id.restaurantListHeroText)
        // The four cards above give the count in the hero text. Only Burger Barn has free
        // delivery, so the banner counts 1.
        waitFor { hero.text.toString() == "Order from 4 restaurants" }
        assertEquals("Free delivery from 1 restaurant near you", list.findViewById<TextView>(R.id.restaurantListBannerInfoText).text.toString())
    }

    @Test
    fun aPostcodeWithoutRestaurantsShowsTheNoRestaurantsState() {
        val list = startRestaurantList().get()

        list.typeAddress("1102")
        list.pickSuggestion("1102")

        // The second condition skips the address prompt, which may still show before the search
        // result arrives.
        waitFor { list.emptyState().isNotEmpty() && list.emptyState()[0] != "Where should we deliver?" }
        assertEquals(listOf("No restaurants found", "No restaurant delivers to this address right now.", "Choose another address"), list.emptyState())
    }

    @Test
    fun aServerNoticeShowsOnceAndNoLaterDialogCoversIt() {
        val list = startRestaurantList().get()
        list.typeAddress("1013")
        list.pickSuggestion("1013")

        // The server's notice for 1013 arrives as an EmergencyDialog once the list loads.
        waitFor { (ShadowDialog.getLatestDialog() as? EmergencyDialog)?.isShowing == true }
        val notice = ShadowDialog.getLatestDialog() as EmergencyDialog
        assertEquals(listOf("Road works", "Because of road works in 1013, restaurants do not deliver there today.", "OK"), texts(notice.window!!.decorView))

        // A dialog requested while the notice shows must not cover it, so the latest dialog is
        // still the notice.
        list.showTakeawayDialog(CountrySelectDialog(list), null)
        assertSame(notice, ShadowDialog.getLatestDialog())
        assertTrue(notice.isShowing)

        notice.findViewById<View>(R.id.emergencyOkButton)!!.performClick()
        // After OK, searching 1013 again and then 1017 must not bring the notice back.
        // restaurantCards is read so the 1017 load comes in before the shown dialogs are counted.
        list.typeAddress("1013")
        list.pickSuggestion("1013")
        list.typeAddress("1017")
        list.pickSuggestion("1017")
        list.restaurantCards()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is EmergencyDialog })
    }

    @Test
    fun withTheServerDownTheSearchShowsTheConnectionProblem() {
        val list = startRestaurantList().get()
        list.typeAddress("1017")
        // Suggestions are awaited while the server is up, so only loading the list after the pick
        // fails.
        waitFor { list.suggestions().any { it == listOf("Suggestions") } }

        standIn.server.stop()
        list.pickSuggestion("1017")

        var dialog: AlertDialog? = null
        // The error shows in a DialogFragment tagged dialog_fragment, and its AlertDialog is read
        // once it is showing.
        waitFor {
            val fragment = list.supportFragmentManager.findFragmentByTag("dialog_fragment") as DialogFragment?
            dialog = fragment?.dialog as AlertDialog?
            dialog?.isShowing == true
        }
        assertEquals(listOf("Connection problem", "We could not reach our servers. Please check your internet connection and try again.", "OK"), texts(dialog!!.window!!.decorView))
        standIn.start()
    }

    @Test
    fun aTappedRestaurantOpensItsMenu() {
        // The last address searched is where the list starts when the location prompt is refused.
        val app = RuntimeEnvironment.getApplication()
        // A saved search for 1017 is where the list starts when location is refused, so the cards
        // come in without typing an address.
        Room.databaseBuilder(app, LocationHistoryDatabase::class.java, LocationHistoryDatabase.name).allowMainThreadQueries().build().apply {
            locationHistoryDao().insert(LocationHistoryNominatim("1017 Amsterdam", "NL", null, null).apply { postcode = "1017" })
            close()
        }
        val list = startRestaurantList().get()
        list.answerLocationPrompt(allow = false)

        list.tapRestaurant("Burger Barn")

        val menu = startedActivity(MenuCardActivity::class.java)
        // The menu intent carries the id the served data gives Burger Barn.
        assertEquals("1003", menu.getStringExtra("restaurant_id"))
        assertEquals("Burger Barn", menu.getStringExtra("restaurant_name"))
    }

    @Test
    fun theRestaurantSearchFindsRestaurantsByNameAndCuisine() {
        val list = startRestaurantList().get()
        list.typeAddress("1017")
        list.pickSuggestion("1017")
        list.restaurantCards()

        // The bottom bar's search button opens the search inside the list, and its results go to a
        // separate RecyclerView.
        list.findViewById<View>(R.id.bottomBarSearchButton).performClick()
        val results = list.findViewById<RecyclerView>(R.id.restaurantListSearchList)
        list.type("sushi")
        // Sushi Sakura has no label, so the first text of its row is its name.
        waitFor { rows(results).map { it.getOrNull(0) } == listOf("Sushi Sakura") }
        list.type("burgers")
        // A New label comes before the name, so it is dropped. "burgers" finds Burger Barn by name
        // or cuisine and Napoli Express by its cuisine "Pizza, Burgers".
        waitFor { rows(results).map { it.dropWhile { text -> text == "New" }.first() } == listOf("Burger Barn", "Napoli Express") }
        list.type("noodles")
        // With no match, the search view holds only the message text.
        waitFor { texts(list.findViewById(R.id.restaurantListSearch)) == listOf("No restaurants match your search.") }
    }
}
