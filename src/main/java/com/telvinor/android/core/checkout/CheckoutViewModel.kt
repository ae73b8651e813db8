package com.telvinor.android.core.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.core.checkout.converter.TakeawayPayAllowanceModelConverter
import com.telvinor.android.core.checkout.usecase.GetUserInfo
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.idealbanks.IdealBank
import com.telvinor.android.repositories.idealbanks.IdealBanksRepository
import com.telvinor.android.repositories.menu.MenuRepository
import com.telvinor.android.repositories.menu.datasources.MenuParameters
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.restaurant.RestaurantRepository
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.time.ServerTimeRepository
import kotlinx.coroutines.launch
import java.util.Calendar

import javax.inject.Inject

/**
 * View model of the checkout: the restaurant and menu of the order (the menu's discounts and
 * plastic bag count in the total), the iDEAL banks and the server time. The menu is posted before
 * the restaurant, so a screen that reacts to the restaurant finds the menu there.
 */
class CheckoutViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val menuRepository: MenuRepository,
    private val getUserInfo: GetUserInfo,
    private val restaurantRepository: RestaurantRepository,
    private val idealBanksRepository: IdealBanksRepository,
    private val serverTimeRepository: ServerTimeRepository,
    dispatchers: CoroutineContextProvider,
    private val takeawayPayAllowanceConverter: TakeawayPayAllowanceModelConverter
) : RxViewModel(configRepository, dispatchers) {

    val restaurant: LiveData<Restaurant> = MutableLiveData()
    val menu: LiveData<Menu> = MutableLiveData()
    val idealBanks: LiveData<List<IdealBank>> = MutableLiveData()
    val requestError: LiveData<RequestError> = MutableLiveData()

    val serverTime: Calendar
        get() = serverTimeRepository.getServerTime(configRepository.country.value)

    /** Loads the restaurant and its menu once; later calls keep what was loaded. */
    fun load(restaurantId: String) {
        if (restaurant.value != null) return
        launch {
            val response = menuRepository.get(MenuParameters(restaurantId, language))
            val body = response.successBody
            if (body?.restaurant != null) {
                body.menu.validateCategoriesOrderTime(serverTime)
                mutable(menu).postValue(body.menu)
                mutable(restaurant).postValue(body.restaurant)
            } else {
                mutable(requestError).postValue(response.requestError
                    ?: RequestError(RequestErrorType.CONNECTION_ERROR.value, null))
            }
        }
    }

    fun loadIdealBanks() = launch {
        idealBanksRepository.getBanks(country.countryInternalCode).successBody?.let { mutable(idealBanks).postValue(it) }
    }
}
