package com.telvinor.android.database

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository
import com.telvinor.android.repositories.sharedprefs.SharedPreferenceProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Moves the address history that older versions kept in the "userdata" preferences (up to five
 * entries, newest first, as Nom_country_i, Nom_postcode_i, Nom_address_i, Nom_lat_i and
 * Nom_lng_i) into the location history database, and removes it from the preferences, so that it
 * moves once. Needs SharedPreferenceProvider to be initialised.
 */
class MigrationLocationHistory(
    private val dispatchers: CoroutineContextProvider,
    private val repository: LocationHistoryRepository
) {

    /** Runs in the background; the caller does not wait for it. */
    fun startMigration() {
        GlobalScope.launch(dispatchers.io) {
            try {
                migrate()
            } catch (e: Exception) {
                TakeawayLog.log(e)
            }
        }
    }

    private suspend fun migrate() {
        val preferences = SharedPreferenceProvider.get(PREFERENCES)
        val keys = (0 until OLD_ENTRIES).flatMap { i -> FIELDS.map { field -> field + i } }
        if (keys.none { preferences.contains(it) }) {
            return
        }
        val now = System.currentTimeMillis()
        // Stored oldest first, so that the newest (index 0) gets the latest timestamp.
        for (i in OLD_ENTRIES - 1 downTo 0) {
            val country = preferences.getString(COUNTRY + i, null)
            val address = preferences.getString(ADDRESS + i, null)
            if (country.isNullOrEmpty() || address.isNullOrEmpty()) {
                continue
            }
            val latitude = preferences.getFloat(LATITUDE + i, 0f)
            val longitude = preferences.getFloat(LONGITUDE + i, 0f)
            // 0,0 was stored for an entry without coordinates.
            val hasCoordinates = latitude != 0f || longitude != 0f
            val entry = LocationHistoryNominatim(
                address,
                country,
                if (hasCoordinates) latitude.toDouble() else null,
                if (hasCoordinates) longitude.toDouble() else null
            ).apply {
                postcode = preferences.getString(POSTCODE + i, null)?.takeIf { it.isNotEmpty() }
                timestamp = now - i
            }
            repository.add(entry)
        }
        val editor = preferences.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
        TakeawayLog.log("Location history moved to the database")
    }

    private companion object {
        const val PREFERENCES = "userdata"
        const val OLD_ENTRIES = 5
        const val COUNTRY = "Nom_country_"
        const val POSTCODE = "Nom_postcode_"
        const val ADDRESS = "Nom_address_"
        const val LATITUDE = "Nom_lat_"
        const val LONGITUDE = "Nom_lng_"
        val FIELDS = listOf(COUNTRY, POSTCODE, ADDRESS, LATITUDE, LONGITUDE)
    }
}
