/*
 * Drives the menu activity under Robolectric against the StandInServerRule server: the header,
 * category bar and rows, adding configured products to the cart, a reorder from an intent extra,
 * keeping bar and list in step while scrolling, expanding a description, the info sheet, the
 * product search, back navigation and the dialog shown when the server is down. Most tests open a
 * menu through openMenu and then read either its views or the Dataset cart, which cart() turns
 * into one string of ids per cart line.
 */
package com.telvinor.android.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.activity.basket.BasketActivity
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.categoryBar
import com.telvinor.android.testing.menuRows
import com.telvinor.android.testing.openMenu
import com.telvinor.android.testing.pick
import com.telvinor.android.testing.rows
import com.telvinor.android.testing.sideDish
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.tapInList
import com.telvinor.android.testing.tapPanelButton
import com.telvinor.android.testing.tapProduct
import com.telvinor.android.testing.texts
import com.telvinor.android.testing.tick
import com.telvinor.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The menu of a restaurant: its categories and products, the category bar, adding products with
 * their sizes and side dishes to the cart, the food information, a reorder, the search and leaving.
 * Pizzeria Roma takes orders at any time, Napoli Express never.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp")
class MenuCardTest {

    @get:Rule
    val standIn = StandInServerRule()

    @get:Rule
    val graph = AppGraphReset()

    /**
     * One string per cart line, the product id followed by its choice ids, e.g. "1002,511,502".
     */
    private fun cart(restaurantId: String) =
        Dataset.instance().getCart(restaurantId).productList.map { it.productAndChoicesIds }

    @Test
    fun showsTheHeaderThenPopularDishesAndTheCategoriesInOrder() {
        val menu = openMenu("Pizzeria Roma").get()

        assertEquals(listOf("Popular dishes", "Pizza", "Drinks", "Breakfast"), menu.categoryBar())
        assertEquals("Pizzeria Roma", menu.findViewById<TextView>(R.id.menuHeaderRestaurantName).text.toString())
        // menuRows gives the texts of each row; the first three are the Popular dishes heading and
        // its two products.
        assertEquals(
            listOf(
                listOf("Popular dishes"),
                listOf("Margherita [Medium]", "Tomato, mozzarella, basil", "Choice of: Classic crust, Wholewheat crust, Olives and more", "Available 07:00-06:59", "€\u00a08,50"),
                listOf("Cola", "Contains caffeine (10.0 mg/100 ml) - Plus €\u00a00,25 deposit - 0.33 l - €\u00a06,06 per litre",
                    "Available 07:00-06:59", "Does not count towards the minimum order value", "€\u00a02,00")
            ),
            menu.menuRows().take(3)
        )
        // Row 3 is the Pizza category header: name, hours and description.
        assertEquals(listOf("Pizza", "07:00-06:59", "From the stone oven"), menu.menuRows()[3])
    }

    @Test
    fun aSizeAndASideDishGoToTheCartWithTheirPrice() {
        val menu = openMenu("Pizzeria Roma").get()

        // Opens the side dish panel of the product, where size and extras are chosen before
        // adding.
        menu.tapProduct("Margherita")
        menu.sideDish("Margherita").pick("Large")
        menu.sideDish("Extra toppings").tick("Extra cheese")
        // tapPanelButton returns the button text; € 12,50 already includes the Large size and the
        // extra cheese.
        assertEquals("Add to basket (€\u00a012,50)", menu.tapPanelButton(R.id.sideDishAddToBasketButton))

        // The crust's first choice, shown as picked, goes with it.
        assertEquals(listOf("1002,511,502"), cart("1001"))
        // With the delivery costs and the plastic bag.
        waitFor { menu.findViewById<TextView>(R.id.menuBasketText).text.toString() == "Basket (€\u00a014,10)" }
        // The count is 1: the Margherita with its choices is a single cart line, while the basket
        // total of € 14,10 is € 1,60 above the € 12,50 product price.
        assertEquals("1", menu.findViewById<TextView>(R.id.menuBasketQuantity).text.toString())

        menu.findViewById<View>(R.id.menuBasketButton).performClick()
        // The basket opens for restaurant 1001 through the restaurant_id extra.
        assertEquals("1001", startedActivity(BasketActivity::class.java).getStringExtra("restaurant_id"))
    }

    @Test
    fun aClosedRestaurantTakesNoOrder() {
        val menu = openMenu("Napoli Express").get()

        menu.tapProduct("Double smash burger")

        // Nothing reaches the cart of restaurant 1005; a toast gives the reason instead.
        assertEquals(emptyList<String>(), cart("1005"))
        assertEquals("Napoli Express is closed at the moment. You cannot order right now.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aReorderFillsTheCart() {
        // The order_list extra is split at the semicolon, so "1002,502,501;3001" gives two cart
        // lines, the first a product with two choices.
        openMenu("Pizzeria Roma", mapOf("order_list" to "1002,502,501;3001"))

        assertEquals(listOf("1002,502,501", "3001"), cart("1001"))
    }

    @Test
    @Config(qualifiers = "h470dp")
    fun theCategoryBarFollowsTheListAndScrollsItToATappedCategory() {
        // h470dp is far shorter than the class's h2000dp, so not all rows fit and the list has to
        // scroll.
        val menu = openMenu("Pizzeria Roma").get()
        val bar = menu.findViewById<RecyclerView>(R.id.menuHeaderCategoryBar)
        val list = menu.findViewById<RecyclerView>(R.id.menuListView)
        // The texts of the bar children marked selected, expected to be exactly one.
        fun selected() = (0 until bar.childCount).map { bar.getChildAt(it) }.filter { it.isSelected }.map { texts(it).single() }

        // Child 2 of the bar is Drinks, after Popular dishes and Pizza.
        bar.getChildAt(2).performClick()
        // Position 6 is where the Drinks category starts, so the list scrolled it to the top.
        waitFor { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 6 }
        assertEquals(listOf("Drinks"), texts(list.getChildAt(0)).take(1))
        assertEquals(listOf("Drinks"), selected())

        list.scrollToPosition(0)
        // Scrolling back to the top selects the first category again in the bar.
        waitFor { selected() == listOf("Popular dishes") }
    }

    @Test
    fun aLongCategoryDescriptionOpensWhenTapped() {
        val menu = openMenu("Sushi Sakura").get()
        val list = menu.findViewById<RecyclerView>(R.id.menuListView)
        // Only rows laid out as children are searched, which the tall screen makes enough to reach
        // Poke bowls.
        val card = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.categoryCard) }
            .first { texts(it).first() == "Poke bowls" }
        val collapsed = card.findViewById<TextView>(R.id.categoryDescriptionCollapsed)
        val extended = card.findViewById<TextView>(R.id.categoryDescriptionExtended)
        // The collapsed text ends in an ellipsis and " more".
        assertTrue(collapsed.text.endsWith("pic\u2026 more"))

        collapsed.performClick()

        waitFor {
            // Each poll moves the main looper on by 50 ms, so the change between the two texts can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            !collapsed.isShown && extended.isShown
        }
        assertTrue(extended.text.endsWith("sweet soy and sesame dressing. less"))
    }

    @Test
    fun theInfoButtonOfAProductShowsItsAllergens() {
        val menu = openMenu("Pizzeria Roma").get()

        // Child 4 of the list is the row whose info sheet is titled Margherita.
        menu.findViewById<View>(R.id.menuListView).let { it as RecyclerView }.getChildAt(4).findViewById<View>(R.id.productInfoButton).performClick()

        val sheet = menu.findViewById<View>(R.id.bottomsheet_holder)
        waitFor { texts(sheet).firstOrNull() == "Margherita" }
        // The sheet lists the product name, the Allergens heading and the allergens joined by
        // newlines.
        assertEquals(listOf("Margherita", "Allergens", "gluten\nmilk"), texts(sheet).take(3))
    }

    @Test
    fun theSearchShowsTheProductsMatchingTheWordsTyped() {
        val menu = openMenu("Pizzeria Roma").get()
        menu.findViewById<View>(R.id.searchButton).performClick()
        val input = menu.findViewById<EditText>(R.id.menucardSearchInput)
        val results = menu.findViewById<RecyclerView>(R.id.menucardSearchList)

        input.setText("mozzarella sal")
        // Margherita's description holds mozzarella yet it is not listed, so that word alone does
        // not bring a product up here; the count row comes first.
        waitFor { rows(results).map { it.first() } == listOf("1 results", "Salami") }

        input.setText("sushi")
        waitFor { menu.findViewById<View>(R.id.menucardSearchEmpty).isShown }
        // A word matching nothing shows the empty state instead of the list.
        assertEquals("No dishes found", menu.findViewById<TextView>(R.id.menucardSearchEmpty).text.toString())
    }

    @Test
    fun backReturnsToTheListAlsoAfterASearchByPosition() {
        val controller = openMenu("Pizzeria Roma")
        // A search by position leaves no postcode.
        Dataset.instance().currentPostcode = null

        // Back is pressed with no postcode set, and the menu must still finish.
        controller.get().onBackPressed()

        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun withoutTheServerTheMenuShowsTheConnectionProblemAndCloses() {
        // The intent is taken while the server runs; the menu is built only after the server
        // stops, so its loading fails.
        val intent = tapInList("Pizzeria Roma")
        standIn.server.stop()

        val menu = Robolectric.buildActivity(MenuCardActivity::class.java, intent).setup().get()

        var dialog: AlertDialog? = null
        waitFor {
            // The alert lives in a DialogFragment tagged dialog_fragment; each poll looks it up
            // again until it shows.
            dialog = (menu.supportFragmentManager.findFragmentByTag("dialog_fragment") as DialogFragment?)?.dialog as AlertDialog?
            dialog?.isShowing == true
        }
        assertEquals("Connection problem", texts(dialog!!.window!!.decorView).first())
        // Confirming the alert closes the menu.
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { menu.isFinishing }
        // The server is started again before the test returns, so it is running again as it was at
        // the start.
        standIn.start()
    }
}
