package com.telvinor.android.database

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.deprecateddata.DeliveryArea
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.favorite.FavoriteRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Rewrites the postcodes and delivery areas stored with favourites to the parent postcode form the
 * servers use now, in the countries that have parent postcodes (see migrateDeliveryAreaId).
 * Both run in the background; the caller does not wait for them.
 */
class MigrationFavoriteDeliveryArea @Inject constructor(
    private val favoriteRepository: FavoriteRepository,
    private val dispatchers: CoroutineContextProvider
) {

    /** Migrates every favourite of the given countries. */
    fun migrateFavoritesPostcode(countries: List<Country>) {
        GlobalScope.launch(dispatchers.io) {
            try {
                favoriteRepository.getAll().forEach { favorite ->
                    val country = countries.firstOrNull { it.countryInternalCode == favorite.country }
                        ?: return@forEach
                    val parentPostcodeRegex = country.parentPostcodeRegex ?: return@forEach
                    val oldPostcode = favorite.postcode?.takeIf { it.isNotEmpty() }
                    val newPostcode = oldPostcode?.let { country.matchPostcode(it) }
                    val oldAreaId = favorite.deliveryArea?.id
                    val newAreaId = oldAreaId?.let {
                        migrateDeliveryAreaId(it, oldPostcode, parentPostcodeRegex, country.lenientPostcodeRegex)
                    }
                    if (newPostcode != oldPostcode || newAreaId != oldAreaId) {
                        favorite.postcode = newPostcode ?: favorite.postcode
                        favorite.deliveryArea = newAreaId?.let { id -> area(id, favorite.deliveryArea?.name) }
                        favoriteRepository.update(favorite)
                    }
                }
            } catch (e: Exception) {
                TakeawayLog.log(e)
            }
        }
    }

    /**
     * Migrates the delivery area stored with the favourite restaurant, when there is one: the
     * given area, whose id is not in the postcode form, gets the parent postcode found in it.
     */
    fun migrateFavoriteDeliveryArea(restaurantId: String, deliveryArea: DeliveryArea, parentPostcodeRegex: Regex) {
        val deliveryAreaId = deliveryArea.id ?: return
        GlobalScope.launch(dispatchers.io) {
            try {
                val favorite = favoriteRepository.getById(restaurantId) ?: return@launch
                val migrated = migrateDeliveryAreaId(deliveryAreaId, favorite.postcode, parentPostcodeRegex, null)
                favorite.deliveryArea = migrated?.let { id -> area(id, deliveryArea.name) }
                favoriteRepository.update(favorite)
            } catch (e: Exception) {
                TakeawayLog.log(e)
            }
        }
    }

    private fun area(id: String, name: String?) = DeliveryArea().apply {
        this.id = id
        this.name = name
    }
}
