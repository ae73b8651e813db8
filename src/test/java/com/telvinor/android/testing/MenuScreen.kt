package com.telvinor.android.testing

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.telvinor.android.R
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import com.telvinor.android.ui.widget.TakeawayProductSideDishItemView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/*
 * The menu screen as a user works it: what they tap and read.
 */

/**
 * Opens the menu of the restaurant with that name from the list of postcode 1017 (the last address
 * searched, where the list starts), with the extras the list gives and those given here.
 */
fun openMenu(name: String, extras: Map<String, String> = emptyMap()): ActivityController<MenuCardActivity> {
    val intent = tapInList(name)
    extras.forEach { (key, value) -> intent.putExtra(key, value) }
    val menu = Robolectric.buildActivity(MenuCardActivity::class.java, intent).setup()
    waitFor { menu.get().productCards().isNotEmpty() }
    return menu
}

/** Taps the restaurant with that name in the list of postcode 1017: the menu screen it starts. */
fun tapInList(name: String): Intent {
    Room.databaseBuilder(RuntimeEnvironment.getApplication(), LocationHistoryDatabase::class.java, LocationHistoryDatabase.name)
        .allowMainThreadQueries().build().apply {
            locationHistoryDao().insert(LocationHistoryNominatim("1017 Amsterdam", "NL", null, null).apply { postcode = "1017" })
            close()
        }
    val list = startRestaurantList().get()
    list.answerLocationPrompt(allow = false)
    list.tapRestaurant(name)
    return startedActivity(MenuCardActivity::class.java)
}

/** The rows of the menu list, each as its texts. */
fun MenuCardActivity.menuRows(): List<List<String>> = rows(findViewById(R.id.menuListView))

/** The names in the category bar. */
fun MenuCardActivity.categoryBar(): List<String> = rows(findViewById(R.id.menuHeaderCategoryBar)).map { it.single() }

/** The product cards the menu list shows. */
fun MenuCardActivity.productCards(list: RecyclerView = findViewById(R.id.menuListView)): List<View> =
    (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.productCard) }

/** Taps the card of the product with that name, in the menu list or in another list. */
fun MenuCardActivity.tapProduct(name: String, list: RecyclerView = findViewById(R.id.menuListView)) {
    var card: View? = null
    waitFor {
        card = productCards(list).firstOrNull { it.findViewById<TextView>(R.id.productName).text.toString() == name }
        card != null
    }
    card!!.performClick()
}

/** The open side-dish panel: its size picker and side dishes, by their titles. */
fun MenuCardActivity.sideDish(title: String): TakeawayProductSideDishItemView {
    var item: TakeawayProductSideDishItemView? = null
    waitFor {
        item = findViewById<View>(R.id.menuListView).descendants().filterIsInstance<TakeawayProductSideDishItemView>()
            .firstOrNull { it.isShown && it.findViewById<TextView>(R.id.sidedishTitle).text.toString() == title }
        item != null
    }
    return item!!
}

/** Picks the entry of a drop-down (a size or a choice of one) that starts with text. */
fun TakeawayProductSideDishItemView.pick(text: String) {
    val spinner = findViewById<Spinner>(R.id.sideDishSpinner)
    val position = (0 until spinner.count).first { spinner.getItemAtPosition(it).toString().startsWith(text) }
    spinner.setSelection(position)
    // The spinner reports a new selection after its next layout.
    repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
}

/** Ticks the choice that starts with text. */
fun TakeawayProductSideDishItemView.tick(text: String) {
    descendants().filter { it.id == R.id.sidedishItem }
        .first { it.findViewById<TextView>(R.id.sidedishName).text.toString().startsWith(text) }
        .findViewById<CheckBox>(R.id.checkBoxSidedish).performClick()
}

/** Taps a button of the open side-dish panel (e.g. R.id.sideDishAddToBasketButton), returning its text. */
fun MenuCardActivity.tapPanelButton(id: Int): String {
    val button = findViewById<View>(R.id.menuListView).descendants().first { it.id == id && it.isShown } as TextView
    val text = button.text.toString()
    button.performClick()
    return text
}

private fun View.descendants(): List<View> =
    listOf(this) + if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).descendants() } else emptyList()
