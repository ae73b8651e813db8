package com.telvinor.android

import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Helpers for the Java side of the address history: Dataset keeps the history read from the
 * repository and writes new entries through it.
 */
object NominatimHistoryTools {

    /** The entries of the history without the empty (null) ones. */
    @JvmStatic
    fun nonNull(history: List<LocationHistoryNominatim?>?): List<LocationHistoryNominatim> =
        history?.filterNotNull() ?: emptyList()

    /** Stores the entry in the history in the background; the caller does not wait for it. */
    @JvmStatic
    fun writeNominatimHistory(repository: LocationHistoryRepository, nominatim: LocationHistoryNominatim) {
        GlobalScope.launch(Dispatchers.IO) {
            repository.add(nominatim)
        }
    }
}
