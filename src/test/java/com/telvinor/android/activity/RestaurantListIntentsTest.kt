/*
 * Checks the ways outside intents reach RestaurantListActivity: a telvinor deep link at cold
 * start, a favourite shortcut, a reorder with a postcode and order list, and a review link. Every
 * test runs against a server fixed to a Monday in Amsterdam and with the DeviceGeocoder shadow.
 * Each test sets the shadow's places so that postcodes resolve without a real geocoder. Intents
 * sent after start go through newIntent to the running list. The outcome is read from the
 * MenuCardActivity intent the list starts or from the dialog it shows.
 */
package com.telvinor.android.activity

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.room.Room
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.activity.dialog.ReviewRestaurantDialog
import com.telvinor.android.repositories.database.favorite.FavoriteDatabase
import com.telvinor.android.repositories.favorite.model.NewFavorite
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.DeviceGeocoder
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.locationText
import com.telvinor.android.testing.mondayInAmsterdam
import com.telvinor.android.testing.nextStartedActivity
import com.telvinor.android.testing.startRestaurantList
import com.telvinor.android.testing.startedActivity
import com.telvinor.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The restaurant list opened for a location: a deep link, a favourite's shortcut, a reorder. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, shadows = [DeviceGeocoder::class])
class RestaurantListIntentsTest {

    @get:Rule
    val standIn = StandInServerRule(mondayInAmsterdam(15, 0))

    @get:Rule
    val graph = AppGraphReset()

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aDeepLinkStartsTheAppAndOpensItsRestaurant() {
        // The geocoder shadow knows only this place, so postcode 1017 resolves to these
        // coordinates.
        DeviceGeocoder.places = listOf(DeviceGeocoder.place("1017", "Amsterdam", 52.3645, 4.8930))
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("telvinor://restaurant?id=1002&zip=1017"))
        // The component is set to the activity the package manager resolves for the link, as when
        // the link is opened from outside the app.
        link.setClassName(app, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        // Without the country list the screen goes through Splash, which passes the link on.
        Robolectric.buildActivity(RestaurantListActivity::class.java, link).create()
        // nextStartedActivity takes the intent each screen started. Splash is built from the
        // intent the list started, and the list again from the one Splash started, which carries
        // the link on.
        Robolectric.buildActivity(Splash::class.java, nextStartedActivity()).setup()
        Robolectric.buildActivity(RestaurantListActivity::class.java, nextStartedActivity()).setup()

        val menu = startedActivity(MenuCardActivity::class.java)
        assertEquals("1002", menu.getStringExtra("restaurant_id"))
        // The link's id 1002 reaches the menu along with the name the server gives that
        // restaurant.
        assertEquals("Sushi Sakura", menu.getStringExtra("restaurant_name"))
    }

    @Test
    fun aFavouritesShortcutOpensTheFavouriteAtItsAddress() {
        // The favourite is written straight into the Room database before the list starts, so the
        // shortcut finds it. Main-thread queries are allowed because the test runs there, and the
        // database is closed afterwards.
        Room.databaseBuilder(app, FavoriteDatabase::class.java, FavoriteDatabase.name).allowMainThreadQueries().build().apply {
            favoriteDao().insert(NewFavorite("1003", "Burger Barn", 0, null, "Rembrandtplein 10, Amsterdam", "1017",
                "Utrechtsestraat 12, 1017 VN Amsterdam", 52.3645, 4.8985, null, "1", "3", 0L))
            close()
        }
        val list = startRestaurantList()

        // newIntent delivers the shortcut to the already running list.
        list.newIntent(Intent(app, RestaurantListActivity::class.java).setAction(Intent.ACTION_VIEW).putExtra("favoriteId", "1003"))

        val menu = startedActivity(MenuCardActivity::class.java)
        assertEquals("1003", menu.getStringExtra("restaurant_id"))
        // The list's location becomes the favourite's stored delivery address.
        assertEquals("Utrechtsestraat 12, 1017 VN Amsterdam", list.get().locationText())
    }

    @Test
    fun aReorderListsItsPostcodeAndOpensTheRestaurantWithTheOrder() {
        // Here the geocoder shadow resolves only postcode 1071.
        DeviceGeocoder.places = listOf(DeviceGeocoder.place("1071", "Amsterdam", 52.3560, 4.8830))
        val list = startRestaurantList()

        list.newIntent(Intent(app, RestaurantListActivity::class.java)
            .putExtra("postcode", "1071")
            .putExtra("restaurant_id", "1005")
            .putExtra("order_list", "[{\"id\":\"1001\",\"count\":2}]"))

        // 1071 is split into sub areas: the user picks one before the list comes in.
        var dialog: AlertDialog? = null
        // waitFor keeps checking until the latest dialog is an AlertDialog that is showing, and
        // keeps it in dialog.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.also { dialog = it }?.isShowing == true }
        // Picking the second sub area lets the list load and then open the reorder's restaurant.
        dialog!!.listView.performItemClick(dialog!!.listView.getChildAt(1), 1, 1)

        val menu = startedActivity(MenuCardActivity::class.java)
        assertEquals("1005", menu.getStringExtra("restaurant_id"))
        // The order list reaches the menu unchanged, as the same JSON text it arrived in.
        assertEquals("[{\"id\":\"1001\",\"count\":2}]", menu.getStringExtra("order_list"))
    }

    @Test
    fun aReviewLinkOpensTheReviewFormAtItsAddress() {
        val list = startRestaurantList()

        // The review address is encoded so that its own ? and = stay inside the review_url
        // parameter. The form must get back the decoded address.
        list.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("telvinor://review?review_url=" + Uri.encode("https://review.example/vote?order=77")))
            .setClass(app, RestaurantListActivity::class.java))

        val dialog = ShadowDialog.getLatestDialog() as ReviewRestaurantDialog
        assertTrue(dialog.isShowing)
        // lastLoadedUrl of the shadowed WebView shows which address the review form loaded.
        assertEquals("https://review.example/vote?order=77", shadowOf(dialog.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
