package com.telvinor.android.repositories.locationhistory

import androidx.lifecycle.LiveData
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The locations the user searched restaurants for, newest first, per country (iso code).
 */
class LocationHistoryRepository @Inject constructor(database: LocationHistoryDatabase) {

    private val dao = database.locationHistoryDao()

    /** The newest entries of the country; it emits again whenever the history changes. */
    fun get(isoCode: String, limit: Int): LiveData<List<LocationHistoryNominatim>> = dao.getLive(isoCode, limit)

    suspend fun getSuspending(isoCode: String, limit: Int): List<LocationHistoryNominatim>? =
        withContext(Dispatchers.IO) { dao.get(isoCode, limit) }

    suspend fun getAll(): List<LocationHistoryNominatim> =
        withContext(Dispatchers.IO) { dao.getAll() }

    /** Stores the entry as the newest; an entry with the same address replaces the older one. */
    suspend fun add(location: LocationHistoryNominatim) {
        withContext(Dispatchers.IO) { dao.insert(location) }
    }

    suspend fun update(locations: List<LocationHistoryNominatim>) {
        withContext(Dispatchers.IO) { dao.update(locations) }
    }
}
