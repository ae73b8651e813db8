/*
 * Tests the basket screen against the rule's server. openBasket opens Pizzeria Roma's menu with an
 * order_list extra, builds the BasketActivity the menu starts, and waits until the restaurant has
 * loaded. Lines and cost rows are then read as lists of texts, and lines are changed by clicks
 * inside their rows. Screens the basket starts, the note editor and the order mode warning, are
 * built with started and returned with receive. The list animates, so every wait goes through
 * settle, which runs the main looper 100 ms at a time until its condition holds.
 */
package com.telvinor.android.activity.basket

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.activity.ContactFormActivity
import com.telvinor.android.activity.basket.note.NoteActivity
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.dataWithRomasDiscountDaily
import com.telvinor.android.testing.openMenu
import com.telvinor.android.testing.rows
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.texts
import com.telvinor.android.testing.waitFor
import com.telvinor.android.ui.widget.TakeawayEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The basket of Pizzeria Roma (open at all hours), opened by a reorder on its menu from the list of
 * postcode 1017: its lines and costs, deleting with undo, product notes, switching to pickup and
 * going to the checkout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp")
class BasketTest {

    @get:Rule
    val standIn = StandInServerRule()

    @get:Rule
    val graph = AppGraphReset()

    /** The basket the menu opens after reordering orderList ("sizeId,choiceId;..."). */
    private fun openBasket(orderList: String): BasketActivity {
        // The reorder goes to the menu as its order_list extra, and the menu then starts the
        // basket.
        openMenu("Pizzeria Roma", mapOf("order_list" to orderList))
        // The basket is built from the intent the menu started, so it gets the same extras as in
        // the app.
        val basket = Robolectric.buildActivity(BasketActivity::class.java, startedActivity(BasketActivity::class.java)).setup().get()
        // The switch shows once the restaurant is in.
        settle { basket.findViewById<View>(R.id.basketOrderModeSwitch).isShown }
        return basket
    }

    /** Waits for the condition while the clock runs on (for the list's animations). */
    private fun settle(condition: () -> Boolean) = waitFor {
        // Each check moves the clock 100 ms, so animations and delayed posts run between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    /**
     * Reads each basket line as its texts in view order.
     */
    private fun BasketActivity.lines() = rows(findViewById(R.id.basketList))

    private fun BasketActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * line is the child position as shown, so after a delete the lines below move up one.
     */
    private fun BasketActivity.tapInLine(line: Int, id: Int) =
        findViewById<RecyclerView>(R.id.basketList).getChildAt(line).findViewById<View>(id).performClick()

    /** Starts the activity the basket asked for, as it would start. */
    private fun <T : Activity> started(activity: Class<T>): Pair<T, Intent> {
        val intent = startedActivity(activity)
        // The intent is returned too, because receive needs it to match the result to the basket's
        // request.
        return Robolectric.buildActivity(activity, intent).setup().get() to intent
    }

    /** Hands the finished activity's result back to the basket. */
    private fun BasketActivity.receive(started: Pair<Activity, Intent>) {
        // The started screen must have finished before its result is handed back.
        assertEquals(true, started.first.isFinishing)
        // receiveResult delivers the result code and data the finished screen set, as if it had
        // returned to the basket.
        shadowOf(this).receiveResult(started.second, shadowOf(started.first).resultCode, shadowOf(started.first).resultIntent)
    }

    @Test
    fun showsTheLinesTheCostsOfTheLocationAndTheReorderError() {
        // A day of Roma's discount: the second pizza half price.
        standIn.server.stop()
        standIn.start(dataWithRomasDiscountDaily())
        // Entries are split by ";", and choices follow an id after commas. Repeated entries join
        // into one line with a count. Entry 9999 is not on the menu and is left out.
        val basket = openBasket("1002,502,501;1101;1101;3001;3001;9999")

        // Six entries give three lines: one Margherita with two choices, two Salami and two Cola.
        settle { basket.lines().size == 3 }
        assertEquals(
            listOf(
                listOf("1x", "Margherita [Large]", "Extra cheese, Olives", "€\u00a013,00", "Add note"),
                listOf("2x", "Salami", "€\u00a019,00", "Add note"),
                listOf("2x", "Cola", "€\u00a04,00", "Add note")
            ),
            basket.lines()
        )
        // Less the discount, plus the area of 1017 and the menu's plastic bag: the lines add up to the total.
        assertEquals("€\u00a036,00", basket.text(R.id.basketSubtotal))
        // Two Salami cost 19,00, so 9,50 each, and the second at half price takes off 4,75.
        assertEquals(listOf("Discount", "€\u00a0-4,75"), texts(basket.findViewById(R.id.basketDiscountRow)))
        assertEquals("€\u00a01,50", basket.text(R.id.basketDeliveryCosts))
        assertEquals(listOf("Plastic bag", "€\u00a00,10"), texts(basket.findViewById(R.id.basketPlasticBagRow)))
        // 36,00 minus 4,75, plus 1,50 delivery and 0,10 for the bag, gives 32,85.
        assertEquals("€\u00a032,85", basket.text(R.id.basketTotal))
        assertFalse(basket.findViewById<View>(R.id.basketMinimumMessage).isShown)
        // The left-out product is reported in a DialogFragment tagged dialog_fragment. Only its
        // title and message are compared.
        val dialog = (basket.supportFragmentManager.findFragmentByTag("dialog_fragment") as DialogFragment).dialog as AlertDialog
        assertEquals(listOf("Not everything could be added", "Some products of your earlier order are no longer on the menu and were left out."),
            texts(dialog.window!!.decorView).take(2))
    }

    @Test
    fun undoPutsADeletedLineBackInItsPlaceAndDeletingAllEmptiesTheBasket() {
        val basket = openBasket("1002,511;1101;1101;3001")
        settle { basket.lines().size == 3 }
        val total = basket.text(R.id.basketTotal)

        // Deletes the second line, the Salami.
        basket.tapInLine(1, R.id.basketItemDelete)
        settle { basket.lines().map { it[1] } == listOf("Margherita [Large]", "Cola") }
        assertNotEquals(total, basket.text(R.id.basketTotal))

        // The Undo action is found by its text, and exactly one view must have it.
        ArrayList<View>().also { basket.window.decorView.findViewsWithText(it, "Undo", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        // Undo puts the Salami line back in the middle with its count of 2.
        settle { basket.lines().map { it.take(2) } == listOf(listOf("1x", "Margherita [Large]"), listOf("2x", "Salami"), listOf("1x", "Cola")) }
        assertEquals(total, basket.text(R.id.basketTotal))

        // Deletes the first line three times. left counts from 0, so 2, 1 and then 0 lines remain.
        repeat(3) { left ->
            basket.tapInLine(0, R.id.basketItemDelete)
            settle { basket.lines().size == 2 - left }
        }
        settle { basket.findViewById<View>(R.id.basketEmpty).isShown }
        assertEquals("Your basket is empty", basket.text(R.id.basketEmpty))
        // An empty basket cannot be ordered.
        assertFalse(basket.findViewById<View>(R.id.basketOrderButton).isEnabled)
    }

    @Test
    fun aNoteWrittenInNoteActivityShowsOnItsLineUntilItIsRemoved() {
        val basket = openBasket("1101")
        settle { basket.lines().size == 1 }

        basket.tapInLine(0, R.id.basketItemNoteButton)
        var note = started(NoteActivity::class.java)
        assertEquals("Add note", note.first.title)
        assertEquals("Add a note for Salami", note.first.findViewById<TakeawayEditText>(R.id.noteInput).label)
        // save looks the button up on each call, on the note screen currently shown.
        val save = { note.first.findViewById<View>(R.id.noteConfirmButton) }
        // Save is off while the note is empty.
        assertFalse(save().isEnabled)
        // The text has spaces at both ends, two spaces inside and a newline. The line shows it as
        // "No onions", with the ends trimmed and the inner spaces joined.
        note.first.findViewById<TakeawayEditText>(R.id.noteInput).setText("  No  onions\n")
        save().performClick()
        basket.receive(note)
        // The note sits under the product name, and the button changes to Edit note.
        settle { basket.lines() == listOf(listOf("1x", "Salami", "No onions", "€\u00a09,50", "Edit note")) }

        basket.tapInLine(0, R.id.basketItemNoteButton)
        note = started(NoteActivity::class.java)
        // The editor opens with the saved note.
        assertEquals("No onions", note.first.findViewById<TakeawayEditText>(R.id.noteInput).text)
        // Delete removes the note, and the line goes back to Add note.
        note.first.findViewById<View>(R.id.noteDeleteButton).performClick()
        basket.receive(note)
        settle { basket.lines() == listOf(listOf("1x", "Salami", "€\u00a09,50", "Add note")) }
    }

    @Test
    fun switchingToPickupListsThePriceAndAvailabilityChangesAndConfirmSwitches() {
        val basket = openBasket("1001,511;3101")
        settle { basket.lines().size == 2 }
        // The second option of the order mode switch is Pickup.
        val pickup = basket.findViewById<View>(R.id.takeawaySwitchOption2)

        pickup.performClick()
        // Tapping Pickup does not switch at once. It starts SwitchOrderModeActivity, which lists
        // what would change.
        var warning = started(SwitchOrderModeActivity::class.java)
        // For pickup, the Margherita goes from 8,50 to 8,00 and the Milkshake is not offered.
        assertEquals(
            listOf(
                "Switch to Pickup",
                "When switching to Pickup, the price of the product below will change.",
                "Margherita [Medium]", "€\u00a08,50", "€\u00a08,00",
                "When switching to Pickup, the product below will not be available.",
                "Milkshake",
                "Cancel", "Switch to Pickup"
            ),
            texts(warning.first.findViewById(android.R.id.content))
        )
        // Cancel keeps delivery.
        warning.first.findViewById<View>(R.id.basketProductWarningCancelButton).performClick()
        basket.receive(warning)
        // After Cancel the Pickup option is not selected and the mode stays delivery.
        settle { !pickup.isSelected }
        assertEquals(OrderMode.DELIVERY, Dataset.instance().orderMode)

        pickup.performClick()
        warning = started(SwitchOrderModeActivity::class.java)
        warning.first.findViewById<View>(R.id.basketProductWarningConfirmButton).performClick()
        basket.receive(warning)
        // After confirming, the Milkshake line is gone and the Margherita shows its pickup price
        // of 8,00.
        settle { basket.lines() == listOf(listOf("1x", "Margherita [Medium]", "Classic crust", "€\u00a08,00", "Add note")) }
        assertEquals(OrderMode.PICKUP, Dataset.instance().orderMode)
        // Pickup has no delivery costs, so that row is hidden.
        assertFalse(basket.findViewById<View>(R.id.basketDeliveryCostsRow).isShown)
    }

    @Test
    fun belowTheMinimumTheOrderButtonIsOffAndAboveItOpensTheCheckout() {
        val basket = openBasket("1001,511")
        val order = basket.findViewById<View>(R.id.basketOrderButton)
        // One Margherita alone is below the restaurant's minimum, so the message shows.
        settle { basket.lines().size == 1 && basket.findViewById<View>(R.id.basketMinimumMessage).isShown }
        assertFalse(order.isEnabled)

        // Two at 8,50 each make 17,00, which is enough to enable the order button.
        basket.tapInLine(0, R.id.basketItemIncrease)
        settle { order.isEnabled }
        order.performClick()

        val checkout = startedActivity(ContactFormActivity::class.java)
        // The checkout gets the restaurant id and the location the list was opened for, whose
        // lookup postcode is 1017.
        assertEquals("1001", checkout.getStringExtra("restaurant_id"))
        assertEquals("1017", checkout.getParcelableExtra<RestaurantListLocation>("restaurantlist_location")!!.lookupPostcode)
    }
}
