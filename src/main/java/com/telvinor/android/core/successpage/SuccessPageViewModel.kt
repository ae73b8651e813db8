package com.telvinor.android.core.successpage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telvinor.android.core.RxViewModel
import com.telvinor.android.core.tipping.usecase.GetTippingAvailability
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.loyaltypoints.LoyaltyPointsRepository
import com.telvinor.android.repositories.menu.MenuRepository
import com.telvinor.android.repositories.menu.datasources.MenuParameters
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.util.Result

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * This class is responsible to provide the restaurant and menu data, which is required by the
 * Success Page, and also, of knowing if driver tipping is enabled.
 *
 * @param configRepository [ConfigRepository]
 * @param loyaltyPointsRepository [LoyaltyPointsRepository]
 * @param menuRepository [MenuRepository]
 * @param getTippingAvailability to check driver tipping availability
 * @param dispatchers [CoroutineContextProvider]
 */
class SuccessPageViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val loyaltyPointsRepository: LoyaltyPointsRepository,
    val menuRepository: MenuRepository,
    private val getTippingAvailability: GetTippingAvailability,
    private val dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    var initialized: Boolean = false
    /**
     * Exposed read-only; writes go through mutable(...), which relies on this MutableLiveData
     * backing.
     */
    val successPageData: LiveData<SuccessPageData> = MutableLiveData()
    val driverTippingEnabled: LiveData<Boolean> = MutableLiveData()

    /**
     * Initializes the viewmodel. Clears the cached loyalty points.
     */
    fun init() {
        // Clears cached loyalty points before marking the model initialized; initialized is never
        // reset here.
        loyaltyPointsRepository.clearCache()
        initialized = true
    }

    /**
     * Returns the Job so the caller can cancel or join the load.
     */
    fun loadMenu(restaurantId: String): Job = launch {
        val menuParams = MenuParameters(restaurantId, language)
        val menuResponse = menuRepository.get(menuParams, true).successBody

        // A failed or empty response still posts SuccessPageData with both fields null, so
        // observers always get a value and must handle a null restaurant and menu.
        mutable(successPageData).postValue(SuccessPageData(menuResponse?.restaurant, menuResponse?.menu))
    }

    /**
     * Posts whether driver tipping is enabled; false when the availability check fails.
     */
    fun getDriverTippingAvailability() = launch {
        // On a failed check this posts false, so observers always get a value.
        when (val result = getTippingAvailability.execute(GetTippingAvailability.Parameters(null))) {
            is Result.Success -> mutable(driverTippingEnabled).postValue(result.value.enabled)
            is Result.Error -> mutable(driverTippingEnabled).postValue(false)
        }
    }

    data class SuccessPageData(
        val restaurant: Restaurant?,
        val menu: Menu?
    )

}
