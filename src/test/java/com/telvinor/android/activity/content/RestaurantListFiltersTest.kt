package com.telvinor.android.activity.content

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.pm.ShortcutManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.dialog.FavoriteDialog
import com.telvinor.android.core.restaurantlist.RestaurantListViewModel
import com.telvinor.android.deprecateddata.Product
import com.telvinor.android.deprecateddata.ProductSize
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.enums.SortingValue
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.mondayInAmsterdam
import com.telvinor.android.testing.pickSuggestion
import com.telvinor.android.testing.restaurantCards
import com.telvinor.android.testing.restaurantNames
import com.telvinor.android.testing.rows
import com.telvinor.android.testing.startRestaurantList
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.tapRestaurant
import com.telvinor.android.testing.texts
import com.telvinor.android.testing.typeAddress
import com.telvinor.android.testing.waitFor
import com.telvinor.android.widget.ReceiverJobService
import com.telvinor.android.widget.RestaurantWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The restaurant list's own tools at 1017 on a Monday evening: the filter sheet, the cuisine bar,
 * the delivery/pickup switch, favourites, the promo banner and the map.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp", shadows = [RestaurantListFiltersTest.PlayServices::class])
class RestaurantListFiltersTest {

    /** The device has Play Services, as phones with the map do. */
    @Implements(GoogleApiAvailability::class)
    class PlayServices {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    @get:Rule
    val standIn = StandInServerRule(mondayInAmsterdam(19, 0))

    @get:Rule
    val graph = AppGraphReset()

    /**
     * Shared setup: typing must come before picking the suggestion for 1017, and restaurantCards
     * is read once before the activity is returned.
     */
    private fun listAt1017(): RestaurantListActivity {
        val list = startRestaurantList().get()
        list.typeAddress("1017")
        list.pickSuggestion("1017")
        list.restaurantCards()
        return list
    }

    /**
     * Waits until the shown names equal names, in order; if waitFor gives up with an
     * IllegalStateException, assertEquals runs instead, so a failure prints the expected and the
     * actual lists.
     */
    private fun RestaurantListActivity.waitForNames(names: List<String>) =
        try { waitFor { restaurantNames() == names } } catch (e: IllegalStateException) { assertEquals(names, restaurantNames()) }

    /**
     * One list of texts per row of the filter sheet, in the form the first test compares against.
     */
    private fun RestaurantListActivity.filterRows() = rows(findViewById(R.id.filterList))

    /** The row of the filter sheet (or the option in a row) that shows label first. */
    private fun RestaurantListActivity.filterOption(label: String): View =
        filterOptions().first { it.hasOnClickListeners() && texts(it).firstOrNull() == label }

    private fun RestaurantListActivity.filterOptions(): List<View> {
        // Depth-first walk that puts each view before its children and recurses into every
        // ViewGroup, so the result is the filter list itself plus every nested view; filterOption
        // searches it for a clickable view whose first text is the label, and the sort step picks
        // the only Spinner in it.
        fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
        return views(findViewById(R.id.filterList))
    }

    /**
     * single() fails unless the confirm button holds exactly one text, so its whole label is
     * compared, e.g. "Show 4 restaurants".
     */
    private fun RestaurantListActivity.confirmText() = texts(findViewById(R.id.filterConfirmButton)).single()

    @Test
    fun theFilterSheetCountsEachOptionAndConfirmFiltersTheList() {
        val list = listAt1017()
        // Opens the filter sheet; its rows are filled asynchronously, so the wait must come before
        // they are read.
        list.findViewById<View>(R.id.bottomBarFilterButton).performClick()
        waitFor { list.filterRows().isNotEmpty() }
        // A header row, then its options, each label followed by the number of restaurants it
        // would leave: under Minimum order, Show all leaves 4, 10,00 or less leaves 1 and 15,00 or
        // less leaves 3, while Rating has no option texts at all.
        assertEquals(
            listOf(
                listOf("Sort by"), listOf("Best match"),
                listOf("Minimum order"), listOf("Show all", "4", "€\u00a010,00 or less", "1", "€\u00a015,00 or less", "3"),
                listOf("Delivery costs"), listOf("Show all", "4", "Free", "1", "Less than €\u00a01,00", "1", "Less than €\u00a02,50", "3"),
                listOf("Rating"), listOf(),
                listOf("Discounts"), listOf("Only restaurants with discounts", "2"),
                listOf("Reset filters")
            ),
            list.filterRows()
        )
        // With nothing chosen, the confirm label counts all 4.
        assertEquals("Show 4 restaurants", list.confirmText())

        // Free delivery leaves Burger Barn, whose minimum order is above 10: that option is then disabled.
        list.filterOption("Free").performClick()
        // After Free is picked, the counts are worked out again against that choice, and the label
        // turns singular for 1 restaurant.
        waitFor { list.confirmText() == "Show 1 restaurant" }
        // Index 3 is the Minimum order options row: sort header, sort option, min-order header,
        // then the options. With Free chosen these read Show all 1, 10,00 or less 0 and 15,00 or
        // less 1, and the option with count 0 is disabled.
        assertEquals(listOf("Show all", "1", "€\u00a010,00 or less", "0", "€\u00a015,00 or less", "1"), list.filterRows()[3])
        assertFalse(list.filterOption("€\u00a010,00 or less").isEnabled)
        // The list changes only once the filters are confirmed.
        assertEquals(4, list.restaurantNames().size)

        list.findViewById<View>(R.id.filterConfirmButton).performClick()
        list.waitForNames(listOf("Burger Barn"))
        // The bottom bar's indicator stays shown while a confirmed filter is applied.
        assertTrue(list.findViewById<View>(R.id.bottomBarFilterIndicator).isShown)

        list.findViewById<View>(R.id.bottomBarFilterButton).performClick()
        // Reset filters sits in the sheet's last row; it clears the choice, and the label counts 4
        // again.
        list.filterOption("Reset filters").performClick()
        waitFor { list.confirmText() == "Show 4 restaurants" }
        // The full list comes back in best-match order, with the promoted card first.
        list.waitForNames(listOf("Sushi Sakura", "Pizzeria Roma", "Burger Barn", "Napoli Express"))
        assertFalse(list.findViewById<View>(R.id.bottomBarFilterIndicator).isShown)

        // Sorting A to Z drops the promoted label, which belongs to best match.
        list.filterOptions().filterIsInstance<Spinner>().single()
            .setSelection(RestaurantListViewModel.DELIVERY_SORTING_OPTIONS.indexOf(SortingValue.ALPHABETICAL))
        // The spinner position is taken as the index of ALPHABETICAL in DELIVERY_SORTING_OPTIONS,
        // so it follows that list's order. Idling the main looper for 100 ms lets the posted
        // selection be handled before confirm is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.findViewById<View>(R.id.filterConfirmButton).performClick()
        // Sorted by name.
        list.waitForNames(listOf("Burger Barn", "Napoli Express", "Pizzeria Roma", "Sushi Sakura"))
        // flatten merges the texts of every card, so no card may carry the Promoted label.
        assertFalse(list.restaurantCards().flatten().contains("Promoted"))
    }

    @Test
    fun aCuisineShowsItsRestaurantsAndAllShowsThemAll() {
        val list = listAt1017()
        val bar = list.findViewById<RecyclerView>(R.id.cuisineBar)
        // Children in adapter order, with All at 0 and the cuisines after it, so child 1 is Pizza.
        assertEquals(listOf(listOf("All"), listOf("Pizza"), listOf("Sushi"), listOf("Burgers")), rows(bar))

        bar.getChildAt(1).performClick()
        list.waitForNames(listOf("Pizzeria Roma", "Napoli Express"))
        bar.getChildAt(0).performClick()
        // All brings back the full list in best-match order.
        list.waitForNames(listOf("Sushi Sakura", "Pizzeria Roma", "Burger Barn", "Napoli Express"))
    }

    @Test
    fun pickupListsThePickupRestaurantsWithTheirDistanceAndTheBannerFollowsTheMode() {
        val list = listAt1017()
        val banner = list.findViewById<TextView>(R.id.restaurantListBannerInfoText)
        // In delivery mode the banner counts free-delivery restaurants, 1 here, which is the same
        // count the filter sheet's Free option showed.
        assertEquals("Free delivery from 1 restaurant near you", banner.text.toString())

        // Option 2 of the takeaway switch is pickup, as the order-mode check confirms; only the
        // pickup list contains Tandoori Palace, so waiting for it waits for the reload.
        list.findViewById<View>(R.id.takeawaySwitchOption2).performClick()
        waitFor { list.restaurantNames().contains("Tandoori Palace") }
        assertEquals(OrderMode.PICKUP, list.dataset.orderMode)
        // Pickup cards show distance and address in place of delivery time and costs, in ascending
        // distance from 380 m to 1.2 km; a closed restaurant still appears, marked Closed, and the
        // farthest card starts with a Tip label.
        assertEquals(
            listOf(
                listOf("Sushi Sakura", "Sushi", "(310)", "380 m", "Utrechtsestraat 40, 1017 VP Amsterdam"),
                listOf("Napoli Express", "Pizza, Burgers", "(18)", "Closed", "470 m", "Leidsestraat 50, 1017 PB Amsterdam"),
                listOf("Tandoori Palace", "Indian", "(42)", "1.0 km", "Paulus Potterstraat 8, 1071 CZ Amsterdam"),
                listOf("Tip", "Pizzeria Roma", "Pizza", "(120)", "1.2 km", "Damrak 5, 1012 LG Amsterdam")
            ),
            list.restaurantCards()
        )
        // The banner switches to the pickup discount count on its own schedule, which can come
        // after the cards.
        waitFor { banner.text.toString() == "2 restaurants with discounts for pickup" }

        // Closing the banner hides it for pickup; delivery's comes back with its mode.
        list.findViewById<View>(R.id.restaurantListBannerInfoClose).performClick()
        // Hidden for pickup only: switching back to option 1 shows the container again, with the
        // delivery text.
        waitFor { !list.findViewById<View>(R.id.restaurantListBannerInfoContainer).isShown }
        list.findViewById<View>(R.id.takeawaySwitchOption1).performClick()
        waitFor { list.findViewById<View>(R.id.restaurantListBannerInfoContainer).isShown }
        assertEquals("Free delivery from 1 restaurant near you", banner.text.toString())
        // Back on delivery, best match shows the promoted restaurant as promoted again.
        waitFor { list.restaurantCards().first() == listOf("Sushi Sakura", "Sushi", "(310)", "45 min", "€\u00a02,50", "Min. order €\u00a020,00", "Promoted") }
    }

    @Test
    fun switchingModeWithProductsTheModeCannotServeAsksFirstAndDropsThemOnConfirm() {
        val list = listAt1017()
        // One product in cart 1003, with a size whose deliveryMethod the pickup mode cannot serve,
        // so switching to pickup must ask first.
        val size = ProductSize().apply { sizeid = "3101"; deliveryMethod = "1" }
        val burger = Product().apply { setName("Classic Burger"); sizesList = arrayListOf(size); selectedSize = size }
        list.dataset.getCart("1003").addProductToCart(burger)

        list.findViewById<View>(R.id.takeawaySwitchOption2).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's second text holds a message, a blank line, then the affected restaurant and
        // product; substringAfter keeps only that last part.
        assertEquals("Burger Barn: Classic Burger", texts(dialog.window!!.decorView)[1].substringAfter("\n\n"))
        // Negative cancels: the switch goes back to option 1 and the mode stays DELIVERY.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor { list.findViewById<View>(R.id.takeawaySwitchOption1).isSelected }
        assertEquals(OrderMode.DELIVERY, list.dataset.orderMode)

        list.findViewById<View>(R.id.takeawaySwitchOption2).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Positive confirms: the mode becomes PICKUP, cart 1003 is emptied of the product pickup
        // cannot serve, and the pickup list loads.
        waitFor { list.dataset.orderMode == OrderMode.PICKUP }
        assertTrue(list.dataset.getCart("1003").isEmpty)
        waitFor { list.restaurantNames().contains("Tandoori Palace") }
    }

    /** Runs the widget's pending job, as the system would. */
    private fun RestaurantListActivity.runWidgetJob() {
        // Reads job 17 from the JobScheduler; a job must be pending, or job is null and job.id
        // throws.
        val job = getSystemService(JobScheduler::class.java).getPendingJob(17)
        // setupService creates the service, then onStartJob runs with hand-built JobParameters
        // that carry the job's id and extras, with every other field null, zero or false.
        Robolectric.setupService(ReceiverJobService::class.java)
            .onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null))
    }

    @Test
    fun aFavouriteFromTheMenuGoesOnTopAndStaysThereAcrossModesAndReloads() {
        val controller = startRestaurantList()
        val list = controller.get()
        // The home-screen widget learns the country (its site) from the job that loading it left.
        val widgets = shadowOf(AppWidgetManager.getInstance(list))
        // The widget exists before the first job runs and before the address is entered, so that
        // job comes from loading the list alone.
        val widget = widgets.createWidget(RestaurantWidgetProvider::class.java, R.layout.widget_restaurants)
        list.runWidgetJob()
        list.typeAddress("1017")
        list.pickSuggestion("1017")
        list.restaurantCards()

        list.tapRestaurant("Napoli Express")
        // The menu is built from the intent the tap started, and the list is paused meanwhile, so
        // it goes through the pause and resume it would get while covered by the menu.
        val menuController = Robolectric.buildActivity(MenuCardActivity::class.java, startedActivity(MenuCardActivity::class.java))
        controller.pause()
        val menu = menuController.setup().get()
        val favourite = menu.findViewById<View>(R.id.menuHeaderRestaurantFavouriteButton)
        // The header's favourite button gets its listener only once the restaurant has loaded.
        waitFor { favourite.hasOnClickListeners() }
        favourite.performClick()
        // The menu is torn down before the list resumes, matching a return with back.
        menuController.pause().stop().destroy()
        controller.resume()

        // take(2) because the Favourite label comes before the name on the card.
        waitFor { list.restaurantCards().first().take(2) == listOf("Favourite", "Napoli Express") }
        list.findViewById<View>(R.id.takeawaySwitchOption2).performClick()
        list.findViewById<View>(R.id.takeawaySwitchOption1).performClick()
        // After pickup and back, both conditions are checked in one wait, 4 restaurants and the
        // favourite first, so neither is read from a half-loaded list.
        waitFor { list.restaurantNames().size == 4 && list.restaurantCards().first().take(2) == listOf("Favourite", "Napoli Express") }

        // Entering the address again reloads the list, and the favourite must still come first
        // afterwards.
        list.typeAddress("1017")
        list.pickSuggestion("1017")
        waitFor { list.restaurantCards().first().take(2) == listOf("Favourite", "Napoli Express") }

        // The home-screen widget's job and the launcher shortcuts follow the favourites.
        assertEquals("com.telvinor.android.widget.INSERT", list.getSystemService(JobScheduler::class.java).getPendingJob(17).extras.getString("action"))
        // Running the INSERT job puts the favourite on the widget; the launcher then holds one
        // dynamic shortcut, id 1005, the same id the favourites dialog hands on as favoriteId.
        list.runWidgetJob()
        assertEquals(listOf("bestelthuis.example", "Napoli Express"), texts(widgets.getViewFor(widget)))
        assertEquals(listOf("1005"), list.getSystemService(ShortcutManager::class.java).dynamicShortcuts.map { it.id })

        // The favourites dialog shows its card, which opens the list at the favourite.
        list.showTakeawayDialog(FavoriteDialog(list), null)
        // The latest dialog is the one showTakeawayDialog just opened, with its header first and
        // then the favourite's card.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Favourites", "Napoli Express", "Pizza, Burgers", "Leidsestraat 50, Amsterdam"), texts(dialog.window!!.decorView))
        // Clicking child 1 of favoriteList starts RestaurantListActivity with the favourite's id
        // in the favoriteId extra.
        dialog.findViewById<ViewGroup>(R.id.favoriteList).getChildAt(1).performClick()
        assertEquals("1005", startedActivity(RestaurantListActivity::class.java).getStringExtra("favoriteId"))

        // Taking the favourite off again from the menu takes its shortcut off at once.
        list.tapRestaurant("Napoli Express")
        // A second menu, built without pausing the list, used only to take the favourite off.
        val again = Robolectric.buildActivity(MenuCardActivity::class.java, startedActivity(MenuCardActivity::class.java)).setup().get()
        val button = again.findViewById<View>(R.id.menuHeaderRestaurantFavouriteButton)
        waitFor { button.hasOnClickListeners() }
        button.performClick()
        // Checked without waiting: the shortcut is already gone by the time the click returns.
        assertEquals(emptyList<String>(), list.getSystemService(ShortcutManager::class.java).dynamicShortcuts.map { it.id })
    }

    @Test
    fun theMapShowsTheRestaurantsOfTheChosenCuisineAndClosesBackToTheList() {
        val list = listAt1017()
        // Child 1 of the cuisine bar is Pizza, as in the cuisine test, so only its two restaurants
        // stay in the list.
        list.findViewById<RecyclerView>(R.id.cuisineBar).getChildAt(1).performClick()
        list.waitForNames(listOf("Pizzeria Roma", "Napoli Express"))

        list.findViewById<View>(R.id.bottomBarMapButton).performClick()
        // The list's current content, cast so that isMapVisible and the restaurants handed to the
        // map can be read.
        val content = list.content as RestaurantListContent
        // The markers are set once the map has faded in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One second of main-looper time covers the fade-in, after which the map counts as
        // visible.
        assertTrue(content.isMapVisible)
        // restaurants!! fails if the markers were never set; they must be the cuisine-filtered
        // names, in list order.
        assertEquals(listOf("Pizzeria Roma", "Napoli Express"), content.restaurants!!.map { it.name })

        list.findViewById<View>(R.id.mapCloseButton).performClick()
        // Closing takes effect within the click, with no idling, and the list view shows again.
        assertFalse(content.isMapVisible)
        assertTrue(list.findViewById<View>(R.id.listView).isShown)
    }
}
