/*
 * Checks three data migrations against in-memory Room databases under Robolectric. Old address
 * history is moved from SharedPreferences into the history database. Delivery area ids in that
 * history are rewritten to four-digit postcodes. Favourites get shorter postcodes and areas. A
 * CoroutineContextProvider whose io is Dispatchers.Unconfined starts migration coroutines on the
 * calling thread, and eventually polls for results that still arrive later. Both databases belong
 * to the test instance and are closed in close after every test. The netherlands Country supplies
 * the postcode patterns handed to the migrations.
 */
package com.telvinor.android.database

import android.app.Application
import android.content.Context
import androidx.room.Room
import com.telvinor.android.deprecateddata.DeliveryArea
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.database.favorite.FavoriteDatabase
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.favorite.FavoriteRepository
import com.telvinor.android.repositories.favorite.model.NewFavorite
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository
import com.telvinor.android.repositories.locationhistory.migration.LocationHistoryDeliveryAreaMigration
import com.telvinor.android.repositories.sharedprefs.SharedPreferenceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import kotlin.coroutines.CoroutineContext

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MigrationsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Only io is overridden; every other context keeps the provider's own default.
     */
    private val dispatchers = object : CoroutineContextProvider() {
        override val io: CoroutineContext = Dispatchers.Unconfined
    }
    /**
     * Built without allowMainThreadQueries, so the history is only read here through suspending
     * calls inside runBlocking.
     */
    private val historyDatabase = Room.inMemoryDatabaseBuilder(context, LocationHistoryDatabase::class.java).build()
    private val history = LocationHistoryRepository(historyDatabase)
    // The unconfined dispatcher runs the favourites migration on the test's main thread.
    private val favoriteDatabase = Room.inMemoryDatabaseBuilder(context, FavoriteDatabase::class.java)
        .allowMainThreadQueries()
        .build()
    private val favorites = FavoriteRepository(favoriteDatabase.favoriteDao(), dispatchers)

    /**
     * The first regex matches four digits; the second matches four digits with an optional space
     * and two letters, as in 1012 LG.
     */
    private val netherlands = Country(
        "1", "NL", 1, Country.Name(mapOf("en" to "The Netherlands")), "nl.example", "", "", Language.NL,
        listOf(Language.NL), true, emptyList(), Regex("[0-9]{4}"), Regex("[0-9]{4}\\s?([A-Za-z]{2})?")
    )

    @After
    fun close() {
        historyDatabase.close()
        favoriteDatabase.close()
    }

    /** Waits for a migration that runs in the background. */
    private fun <T> eventually(expected: T, actual: suspend () -> T) = runBlocking {
        var value = actual()
        var tries = 0
        // Polls up to 100 more times, 20 ms apart (about two seconds), then asserts the last value
        // read. The loop stops early as soon as the value matches.
        while (value != expected && tries++ < 100) {
            delay(20)
            value = actual()
        }
        assertEquals(expected, value)
    }

    @Test
    fun movesTheOldAddressHistoryOutOfThePreferences() {
        // The provider is initialised with the context before the migration reads the preferences.
        SharedPreferenceProvider.init(context)
        val preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE)
        // Two old entries under suffixes 0 and 1. The second has an empty postcode and coordinates
        // of zero.
        preferences.edit()
            .putString("Nom_country_0", "nl").putString("Nom_address_0", "Damrak 1, Amsterdam")
            .putString("Nom_postcode_0", "1012").putFloat("Nom_lat_0", 52.37f).putFloat("Nom_lng_0", 4.89f)
            .putString("Nom_country_1", "nl").putString("Nom_address_1", "Coolsingel 2, Rotterdam")
            .putString("Nom_postcode_1", "").putFloat("Nom_lat_1", 0f).putFloat("Nom_lng_1", 0f)
            .commit()

        MigrationLocationHistory(dispatchers, history).startMigration()

        // The moved addresses come back in suffix order, 0 then 1.
        eventually(listOf("Damrak 1, Amsterdam", "Coolsingel 2, Rotterdam")) {
            history.getSuspending("nl", 5)!!.map { it.formattedAddress }
        }
        val moved = runBlocking { history.getSuspending("nl", 5)!! }
        assertEquals("1012", moved[0].postcode)
        // Zero coordinates in an old entry become a null latitude rather than 0.0.
        assertNull(moved[1].latitude)
        // The old preference keys are removed after the move, also in the background, so this is
        // polled as well.
        eventually(false) { preferences.contains("Nom_address_0") }
    }

    @Test
    fun rewritesHistoryDeliveryAreasToParentPostcodes() {
        runBlocking {
            // The first entry has the long area id area-1012-2 and postcode 1012 LG; the second
            // has area 3011 and no postcode.
            history.add(LocationHistoryNominatim("Damrak 1, Amsterdam", "nl", 52.37, 4.89).apply {
                postcode = "1012 LG"
                deliveryAreaId = "area-1012-2"
                deliveryAreaName = "Centrum"
            })
            history.add(LocationHistoryNominatim("Coolsingel 2, Rotterdam", "nl", 51.92, 4.48).apply {
                deliveryAreaId = "3011"
            })
        }

        LocationHistoryDeliveryAreaMigration(dispatchers, history, listOf(netherlands)).startMigration()

        // Sorted by address, Coolsingel comes before Damrak. The id 3011 stays unchanged, while
        // area-1012-2 becomes 1012, the four digits of its postcode.
        eventually(listOf("3011", "1012")) {
            history.getSuspending("nl", 5)!!.sortedBy { it.formattedAddress }.map { it.deliveryAreaId }
        }
    }

    @Test
    fun rewritesFavouritePostcodesAndAreas() {
        // Area id area-1017-1 and postcode 1017 AB should both become 1017, while the area name
        // Grachtengordel stays the same.
        val area = DeliveryArea().apply { id = "area-1017-1"; name = "Grachtengordel" }
        favorites.addBlocking(
            NewFavorite("9", "Pizza", 0, null, "Main St 1, Town", "1017 AB", "Herengracht 1", 52.37, 4.89, area, "1", "1", 1)
        )

        // No polling follows, so the rewrite must be complete when this call returns.
        MigrationFavoriteDeliveryArea(favorites, dispatchers).migrateFavoritesPostcode(listOf(netherlands))

        val favorite = favorites.getByIdBlocking("9")!!
        assertEquals("1017", favorite.postcode)
        assertEquals("1017", favorite.deliveryArea!!.id)
        assertEquals("Grachtengordel", favorite.deliveryArea!!.name)
    }

    @Test
    fun rewritesTheAreaOfTheChosenFavourite() {
        favorites.addBlocking(
            NewFavorite("9", "Pizza", 0, null, "Main St 1, Town", "1017", "Herengracht 1", 52.37, 4.89, null, "1", "1", 1)
        )
        // Area id x-2000 matched against the four-digit regex gives 2000 as the favourite's new
        // area id.
        val current = DeliveryArea().apply { id = "x-2000"; name = "Noord" }

        MigrationFavoriteDeliveryArea(favorites, dispatchers).migrateFavoriteDeliveryArea("9", current, Regex("[0-9]{4}"))

        assertEquals("2000", favorites.getByIdBlocking("9")!!.deliveryArea!!.id)
        // No favourite with id 10 appears, so the rewrite changes favourite 9 in place instead of
        // adding a record.
        assertFalse(favorites.containsBlocking("10"))
    }
}
