/*
 * Drives the restaurant list activity under Robolectric through the three ways an address gets
 * chosen: typing and picking a suggestion, settling a postcode through a dialog of areas, and
 * taking the device's last known network position. Each test starts the list with
 * startRestaurantList, acts on it through the shared testing helpers, and then compares the
 * restaurant names and location text it shows. The position tests call allowLocation before the
 * list starts, so the shadowed LocationManager already holds an enabled network provider and a fix
 * when the activity is created.
 */
package com.telvinor.android.activity

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.activity.dialog.CountrySelectDialog
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.answerLocationPrompt
import com.telvinor.android.testing.confirmSearch
import com.telvinor.android.testing.locationText
import com.telvinor.android.testing.mondayInAmsterdam
import com.telvinor.android.testing.pickSuggestion
import com.telvinor.android.testing.restaurantNames
import com.telvinor.android.testing.startRestaurantList
import com.telvinor.android.testing.suggestions
import com.telvinor.android.testing.typeAddress
import com.telvinor.android.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Choosing the address whose restaurants the list shows: typed, suggested, or the device's position. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class, qualifiers = "h2000dp")
class AddressSearchTest {

    /**
     * Unlike ContactFormTest and MenuCardTest, this class builds StandInServerRule from
     * mondayInAmsterdam(15, 0), and every test here shares that value.
     */
    @get:Rule
    val standIn = StandInServerRule(mondayInAmsterdam(15, 0))

    @get:Rule
    val graph = AppGraphReset()

    /**
     * A getter, so each use reads the application Robolectric set up for the running test rather
     * than a value stored once.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aSuggestedAddressListsItsRestaurantsAndIsRememberedAsRecent() {
        val list = startRestaurantList().get()

        list.typeAddress("Utrechtsestraat")
        // Picks the suggestion with exactly this text from those the typed prefix brought up.
        list.pickSuggestion("Utrechtsestraat 12, Amsterdam")

        assertEquals(listOf("Pizzeria Roma", "Burger Barn", "Sushi Sakura", "Napoli Express"), list.restaurantNames())
        assertEquals("Utrechtsestraat 12, Amsterdam", list.locationText())

        // Clearing the input brings back the empty-query rows: the current-location entry, a
        // heading, and the address picked above as the only recent one; waitFor polls because the
        // rows refresh asynchronously.
        list.typeAddress("")
        val recent = listOf(listOf("Use my current location"), listOf("Recent addresses"), listOf("Utrechtsestraat 12, Amsterdam"))
        waitFor { list.suggestions() == recent }
    }

    @Test
    fun aPostcodeSplitIntoSubAreasAsksForOne() {
        val list = startRestaurantList().get()

        list.typeAddress("1071")
        list.confirmSearch()

        // dialog is assigned inside the polling lambda through also, so once waitFor returns it
        // holds the very dialog that passed the check.
        var dialog: AlertDialog? = null
        // The list of areas, not an earlier alert.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.also { dialog = it }?.let { it.isShowing && it.listView != null } == true }
        val areas = dialog!!.listView
        assertEquals(listOf("Museumkwartier", "Hobbemakade"), (0 until areas.count).map { areas.adapter.getItem(it).toString() })
        // Position 1 and id 1 select the second area, Hobbemakade, whose restaurants then differ
        // from the Utrechtsestraat list.
        areas.performItemClick(areas.getChildAt(1), 1, 1)

        assertEquals(listOf("Burger Barn", "Poke Point", "Spice Route", "Napoli Express"), list.restaurantNames())
    }

    @Test
    fun theDevicePositionListsItsRestaurants() {
        // granted = false leaves both permissions ungranted, so the list must ask for them, while
        // the position is already set.
        allowLocation(52.3645, 4.8985, granted = false)

        val list = startRestaurantList().get()
        // The list asks for both location permissions; the user allows them in the prompt.
        val request = shadowOf(list).lastRequestedPermission
        assertEquals(107, request.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // Grants exactly what was requested, so the permission check made after the prompt's
        // answer succeeds.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        list.answerLocationPrompt(allow = true)

        assertEquals(listOf("Pizzeria Roma", "Burger Barn", "Sushi Sakura", "Napoli Express"), list.restaurantNames())
        // A position resolves to an address that includes the postcode, unlike the suggestion
        // picked in the first test.
        assertEquals("Utrechtsestraat 12, 1017 VN Amsterdam", list.locationText())
    }

    @Test
    fun aPositionInACountryNotServedOffersTheCountryChoiceWhereAStreetNeedsItsNumber() {
        // The permission is granted beforehand here, so no prompt comes first and the country
        // dialog shows up on its own.
        allowLocation(50.8467, 4.3524)

        val list = startRestaurantList().get()

        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as CountrySelectDialog
        val countries = dialog.findViewById<RadioGroup>(R.id.contentList)!!
        (0 until countries.childCount).map { countries.getChildAt(it) as RadioButton }.first { it.text == "Poland" }.performClick()
        // Runs the work the radio click posted, so Poland is in effect before the address is
        // typed.
        shadowOf(Looper.getMainLooper()).idle()

        // Poland finds restaurants by position: a street alone is put back to add the house number.
        list.typeAddress("Nowy")
        list.pickSuggestion("Nowy Świat, Warszawa")
        val input = list.findViewById<EditText>(R.id.searchableToolbarInput)
        waitFor { input.text.toString() == "Nowy Świat, Warszawa" }
        // The cursor lands right after the street, before the comma: "Nowy Świat".length is 10, so
        // selectionStart must be 10, ready for a house number.
        assertEquals("Nowy Świat".length, input.selectionStart)
    }

    /** The device knows where it is; the user has allowed the location prompt unless not yet granted. */
    private fun allowLocation(latitude: Double, longitude: Double, granted: Boolean = true) {
        // Only the fine permission is granted, while the list itself asks for both coarse and
        // fine.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // The network provider is enabled and given a last known location stamped with the current
        // wall-clock time.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
    }
}
