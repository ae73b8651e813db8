package com.telvinor.android.repositories.locationhistory.migration

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.database.migrateDeliveryAreaId
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Rewrites the delivery areas stored with the location history to the parent postcode form the
 * servers use now, in the countries that have parent postcodes. An entry whose area can't be
 * rewritten loses it, so that the next search asks for the area again.
 */
class LocationHistoryDeliveryAreaMigration(
    private val dispatchers: CoroutineContextProvider,
    private val repository: LocationHistoryRepository,
    private val countries: List<Country>
) {

    /** Runs in the background; the caller does not wait for it. */
    fun startMigration() {
        GlobalScope.launch(dispatchers.io) {
            try {
                val changed = repository.getAll().filter { entry ->
                    val deliveryAreaId = entry.deliveryAreaId ?: return@filter false
                    val country = countries.firstOrNull { it.isoCode.equals(entry.countryIso, ignoreCase = true) }
                        ?: return@filter false
                    val parentPostcodeRegex = country.parentPostcodeRegex ?: return@filter false
                    val migrated = migrateDeliveryAreaId(
                        deliveryAreaId, entry.postcode, parentPostcodeRegex, country.lenientPostcodeRegex
                    )
                    if (migrated == deliveryAreaId) {
                        false
                    } else {
                        entry.deliveryAreaId = migrated
                        if (migrated == null) {
                            entry.deliveryAreaName = null
                        }
                        true
                    }
                }
                if (changed.isNotEmpty()) {
                    repository.update(changed)
                    TakeawayLog.log("Location history: ${changed.size} delivery areas migrated")
                }
            } catch (e: Exception) {
                TakeawayLog.log(e)
            }
        }
    }
}
