/*
 * Checks the Splash screen in three ways. It loads the country list and moves on to the restaurant
 * list. With the server down it shows a connection problem whose retry reloads. An order screen
 * left paused for over an hour is sent back to it. The app is read through app to check the chosen
 * configuration and to write the shared preference that resume reads.
 */
package com.telvinor.android.activity

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.telvinor.android.Dataset
import com.telvinor.android.testing.AppGraphReset
import com.telvinor.android.testing.StandInServerRule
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Dataset::class)
class SplashTest {

    @get:Rule
    val standIn = StandInServerRule()

    @get:Rule
    val graph = AppGraphReset()

    /**
     * The cast holds because the config makes Dataset the application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as Dataset

    @Test
    fun loadsTheCountriesAndOpensTheRestaurantList() {
        Robolectric.buildActivity(Splash::class.java).setup()

        // The next activity Splash starts must be the restaurant list.
        assertEquals(RestaurantListActivity::class.java.name, nextStartedActivity().component!!.className)
        // The first country of the list was chosen: the app now calls its servers.
        assertEquals("nl", app.takeawayConfiguration!!.countryCode)
    }

    @Test
    fun withTheServerDownItShowsTheConnectionProblemAndRetryReloads() {
        standIn.server.stop()
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()

        var dialog: AlertDialog? = null
        // The retry dialog shows in a DialogFragment tagged dialog_fragment once the failed load
        // is handled.
        waitFor {
            val fragment = splash.supportFragmentManager.findFragmentByTag("dialog_fragment") as DialogFragment?
            dialog = fragment?.dialog as AlertDialog?
            dialog?.isShowing == true
        }
        assertEquals("Connection problem", dialog!!.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        // The server must be back before retry, so the reload it starts succeeds.
        standIn.start()
        // Retry is the dialog's neutral button.
        dialog!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()

        assertEquals(RestaurantListActivity::class.java.name, nextStartedActivity().component!!.className)
    }

    @Test
    fun anOrderScreenResumedMoreThanAnHourAfterItsPauseStartsAgainAtSplash() {
        val list = startRestaurantList()
        // The timestamp is written after the pause, so it replaces any value the pause stored.
        list.pause()
        // Paused an hour and a minute ago.
        app.getSharedPreferences("takeaway", 0).edit()
            .putLong("orderFlowTimeoutTimestamp", System.currentTimeMillis() - 3_660_000L).commit()

        list.resume()

        startedActivity(Splash::class.java)
        // The list finishes itself after starting Splash.
        assertTrue(list.get().isFinishing)
    }
}
