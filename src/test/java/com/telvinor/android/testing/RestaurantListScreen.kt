package com.telvinor.android.testing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.Splash
import com.telvinor.android.common.TextProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/*
 * The restaurant list as a user works it: what they tap, type and read.
 */

/** Starts the app from its launcher: Splash loads the countries and opens the restaurant list. */
fun startRestaurantList(): ActivityController<RestaurantListActivity> {
    Robolectric.buildActivity(Splash::class.java).setup()
    return Robolectric.buildActivity(RestaurantListActivity::class.java, nextStartedActivity()).setup()
}

/** The next activity of that class the app starts; others started meanwhile (e.g. the location prompt) are passed over. */
fun startedActivity(activity: Class<out Activity>): Intent {
    var intent: Intent
    do {
        intent = nextStartedActivity()
    } while (intent.component?.className != activity.name)
    return intent
}

/** The user answers the location prompt. */
fun RestaurantListActivity.answerLocationPrompt(allow: Boolean) {
    onRequestPermissionsResult(
        107,
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
        intArrayOf(if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)
    )
}

/**
 * Taps the list's drawer button, which must start the drawer's slide. No frames are drawn here, so
 * the slide is moved on as each frame would; where the animation clock stands still (after earlier
 * tests) the drawer is put where the slide ends.
 */
fun RestaurantListActivity.tapDrawerButton() {
    val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
    var sliding = false
    drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
        override fun onDrawerStateChanged(newState: Int) {
            sliding = sliding || newState == DrawerLayout.STATE_SETTLING
        }
    })
    findViewById<View>(R.id.searchableToolbarDrawerButton).performClick()
    check(sliding || drawer.isDrawerOpen(GravityCompat.START)) { "the drawer button did not open the drawer" }
    repeat(50) {
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            drawer.computeScroll()
        }
    }
    if (!drawer.isDrawerOpen(GravityCompat.START)) {
        drawer.openDrawer(GravityCompat.START, false)
    }
}

/** Opens the address search with the location button and types text into the search field. */
fun RestaurantListActivity.typeAddress(text: String) {
    findViewById<View>(R.id.restaurantListLocationButton).performClick()
    type(text)
}

/** Types text into the toolbar's search field (of the address or the restaurant search). */
fun RestaurantListActivity.type(text: String) {
    val input = findViewById<EditText>(R.id.searchableToolbarInput)
    waitFor { input.isShown }
    input.setText(text)
}

/** Confirms the typed text with the keyboard's search key. */
fun RestaurantListActivity.confirmSearch() {
    findViewById<EditText>(R.id.searchableToolbarInput).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
}

/** The rows of the address suggestions, each as its texts. */
fun RestaurantListActivity.suggestions(): List<List<String>> = rows(findViewById(R.id.addressSearchList))

/** Taps the first suggestion row whose text starts with text, once it shows. */
fun RestaurantListActivity.pickSuggestion(text: String) {
    val list = findViewById<RecyclerView>(R.id.addressSearchList)
    var row: View? = null
    waitFor {
        row = children(list).firstOrNull { row -> texts(row).any { it.startsWith(text) } }
        row != null
    }
    row!!.performClick()
}

/**
 * Waits until the search of an address has an outcome: restaurant cards, an empty state other than
 * the one asking for an address, or a dialog (a sub area to choose, a connection problem).
 */
fun RestaurantListActivity.waitForRestaurants() {
    val title = findViewById<TextView>(R.id.emptyStateTitle)
    val noAddress = TextProvider.get("restaurants", "emptystate", "no_address_title")
    waitFor {
        hasCards() || (emptyState().isNotEmpty() && title.text.toString() != noAddress) ||
            ShadowDialog.getLatestDialog()?.isShowing == true
    }
}

/** The restaurant cards of the list once it has loaded, each as its texts. */
fun RestaurantListActivity.restaurantCards(): List<List<String>> {
    waitFor { hasCards() }
    return rows(findViewById(R.id.listView))
}

/** The names on the restaurant cards once the list has loaded. */
fun RestaurantListActivity.restaurantNames(): List<String> {
    waitFor { hasCards() }
    return children(findViewById(R.id.listView)).map { it.findViewById<TextView>(R.id.restaurantCardName).text.toString() }
}

/** Taps the card of the restaurant with that name in a list (the list or the search results). */
fun RestaurantListActivity.tapRestaurant(name: String, listId: Int = R.id.listView) {
    val list = findViewById<RecyclerView>(listId)
    var card: View? = null
    waitFor {
        card = children(list).mapNotNull { it.findViewById<View>(R.id.restaurantCard) }
            .firstOrNull { it.findViewById<TextView>(R.id.restaurantCardName).text.toString() == name }
        card != null
    }
    card!!.performClick()
}

/** The text of the location button above the list. */
fun RestaurantListActivity.locationText(): String =
    findViewById<TextView>(R.id.restaurantListLocationButton).text.toString()

/** Title, message and button of the empty state, or nothing while the list shows. */
fun RestaurantListActivity.emptyState(): List<String> =
    findViewById<View>(R.id.restaurantListEmptyStateContainer).let { if (it.isShown) texts(it) else emptyList() }

/** Whether the list shows restaurant cards (and no skeleton rows). */
private fun RestaurantListActivity.hasCards(): Boolean {
    val rows = children(findViewById(R.id.listView))
    return rows.isNotEmpty() && rows.all { it.findViewById<View>(R.id.restaurantCard) != null }
}

/** The rows a list shows, each as its texts. */
fun rows(list: RecyclerView): List<List<String>> = children(list).map { texts(it) }

private fun children(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

/** The texts a view shows, in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
