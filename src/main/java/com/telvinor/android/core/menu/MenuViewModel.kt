/*
 * Loads a menu by id, caches the restaurant that comes with a 200 response, and publishes the menu
 * and restaurant on the main dispatcher. Failures go out as one-shot events: a request error
 * first, else an emergency message, else a generic invalid-menu error if the response is
 * unsuccessful. Before publishing, category order is checked against the server time for the
 * configured country.
 */
package com.telvinor.android.core.menu

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.menu.MenuRepository
import com.telvinor.android.repositories.menu.datasources.MenuParameters
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.restaurant.RestaurantRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantParameters
import com.telvinor.android.repositories.restaurant.datasources.RestaurantResponse
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.repositories.service.EmergencyMessage
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType
import com.telvinor.android.repositories.time.ServerTimeRepository
import com.telvinor.android.util.SingleLiveEvent

import java.util.Calendar

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MenuViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val menuRepository: MenuRepository,
    private val restaurantRepository: RestaurantRepository,
    private val serverTimeRepository: ServerTimeRepository,
    private val dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {
    val requestError = SingleLiveEvent<RequestError>()
    val emergencyMessage = SingleLiveEvent<EmergencyMessage>()
    /**
     * Typed as read-only LiveData for observers, while this class posts to it through
     * mutable(...).
     */
    val restaurant: LiveData<Restaurant> = MutableLiveData()
    val menu: LiveData<Menu> = MutableLiveData()

    fun loadMenu(id: String) = launch {
        val response = menuRepository.get(MenuParameters(id, language))
        // Caching happens only on status 200, so any other status skips it even when a body is
        // present; a missing Last-Modified header is stored as an empty string.
        if (response.statusCode == 200) {
            // Cache the restaurant delivered with the menu
            response.successBody?.restaurant?.run {
                restaurantRepository.add(
                    RestaurantParameters(this.id, language),
                    RestaurantResponse(this),
                    response.headers?.get("Last-Modified") ?: ""
                )
            }
        }

        // A response can both publish a body and post an error, and a successful one with neither
        // error field posts no event.
        withContext(dispatchers.main) {
            response.successBody?.run {
                val serverTime = serverTimeRepository.getServerTime(configRepository.country.value)
                // Inside run, menu and restaurant are the body's properties, so the LiveData
                // fields need the this@MenuViewModel qualifier.
                menu.validateCategoriesOrderTime(serverTime)
                mutable(this@MenuViewModel.menu).postValue(menu)
                mutable(this@MenuViewModel.restaurant).postValue(restaurant)
            }

            when {
                response.requestError != null -> requestError.postValue(response.requestError)
                response.emergencyMessage != null -> emergencyMessage.postValue(response.emergencyMessage)
                !response.isSuccessful -> requestError.postValue(
                    RequestError(RequestErrorType.MENU_INVALID.value, "Menu response invalid; Returning to restaurant list")
                )
            }
        }
    }

    /**
     * Uses the same country-based lookup as loadMenu and may return null.
     */
    fun getServerTime(): Calendar? {
        return serverTimeRepository.getServerTime(configRepository.country.value)
    }

    /**
     * Reads only the restaurant repository's cache, giving null when nothing is stored for that
     * id.
     */
    fun getCachedHeaderImageUrl(restaurantId: String): String? =
        restaurantRepository.getCachedHeaderImage(restaurantId)
}
