/*
 * Checks LocationHistoryRepository over Room databases. History is filtered by country code
 * whatever its case, ordered newest first and cut to the requested count. Adding an address again
 * replaces its older row. A database written in the version 1 layout opens after migration with
 * its row intact. Every database a test opens is kept in databases so close can shut each one
 * after the test.
 */
package com.telvinor.android.repositories.locationhistory

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationHistoryRepositoryTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Holds every database opened, in memory or on file, so close releases them all.
     */
    private val databases = mutableListOf<LocationHistoryDatabase>()

    private fun inMemory() = Room.inMemoryDatabaseBuilder(context, LocationHistoryDatabase::class.java)
        .build()
        .also { databases.add(it) }

    @After
    fun close() {
        databases.forEach { it.close() }
    }

    /**
     * All entries share one coordinate pair; only address, country code and timestamp vary, and
     * timestamp is set after construction.
     */
    private fun entry(address: String, iso: String, timestamp: Long) =
        LocationHistoryNominatim(address, iso, 52.37, 4.89).apply { this.timestamp = timestamp }

    @Test
    fun givesTheNewestEntriesOfTheCountry() = runBlocking {
        val repository = LocationHistoryRepository(inMemory())
        repository.add(entry("Damrak 1, Amsterdam", "nl", 1))
        repository.add(entry("Coolsingel 2, Rotterdam", "nl", 3))
        repository.add(entry("Unter den Linden 3, Berlin", "de", 2))

        // Asked with "NL" though entries were added as "nl": the Berlin entry is left out and the
        // two Dutch ones come back newest first, timestamp 3 before 1.
        val history = repository.getSuspending("NL", 5)!!

        assertEquals(listOf("Coolsingel 2, Rotterdam", "Damrak 1, Amsterdam"), history.map { it.formattedAddress })
        // The limit caps the result, so 1 returns only one of the two Dutch entries.
        assertEquals(1, repository.getSuspending("nl", 1)!!.size)
    }

    @Test
    fun anAddressIsStoredOnce() = runBlocking {
        val repository = LocationHistoryRepository(inMemory())
        repository.add(entry("Damrak 1, Amsterdam", "nl", 1))
        repository.add(entry("Coolsingel 2, Rotterdam", "nl", 2))
        // Re-adding Damrak 1 with timestamp 3 and a postcode leaves one row for it, now newest and
        // carrying the new postcode, so the list holds two entries, not three.
        repository.add(entry("Damrak 1, Amsterdam", "nl", 3).apply { postcode = "1012" })

        val history = repository.getSuspending("nl", 5)!!

        assertEquals(listOf("Damrak 1, Amsterdam", "Coolsingel 2, Rotterdam"), history.map { it.formattedAddress })
        assertEquals("1012", history[0].postcode)
    }

    @Test
    fun migratesAVersion1Database() = runBlocking {
        // Writes a file database by hand in the version 1 layout: the address lives in a `query`
        // column with a unique index, and there is no postcode or delivery area column.
        val name = "history-v1.db"
        val file = context.getDatabasePath(name)
        file.parentFile?.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE location_history (`query` TEXT NOT NULL, `isoCode` TEXT NOT NULL, `latitude` REAL, " +
                    "`longitude` REAL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL)"
            )
            db.execSQL("CREATE UNIQUE INDEX `index_location_history_query` ON `location_history` (`query`)")
            db.execSQL(
                "INSERT INTO location_history (`query`, isoCode, latitude, longitude, `timestamp`) VALUES (?, ?, ?, ?, ?)",
                arrayOf<Any>("Damrak 1, Amsterdam", "nl", 52.37, 4.89, 5L)
            )
            // Setting the SQLite user version to 1 is what makes Room treat the file as version 1
            // and run migrations when it opens it.
            db.version = 1
        }

        // Room needs a chain of migrations starting at version 1 to open this file; the two given
        // are applied in turn.
        val database = Room.databaseBuilder(context, LocationHistoryDatabase::class.java, name)
            .addMigrations(LocationHistoryDatabase.MIGRATION_1_2, LocationHistoryDatabase.MIGRATION_2_3)
            .build()
            .also { databases.add(it) }
        val history = LocationHistoryRepository(database).getSuspending("nl", 5)!!

        // The migrated row reads back as formattedAddress, and columns the old layout lacked come
        // back null.
        assertEquals(listOf("Damrak 1, Amsterdam"), history.map { it.formattedAddress })
        assertNull(history[0].postcode)
        assertNull(history[0].deliveryAreaId)
    }
}
