/*
 * Reads one order's details on the view model's background scope, with the logged-in user, client
 * id and chosen country. It posts the tracker address to a LiveData on success, or a request error
 * on failure.
 */
package com.telvinor.android.core.foodtracker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.cache.CachePolicy
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRequestParameters
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.util.SingleLiveEvent

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * View model of the food tracker: the address of an order's tracker page, read from the order's
 * details.
 */
class FoodTrackerViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val orderDetailsRepository: OrderDetailsRepository,
    private val userRepository: UserRepository,
    private val clientIdsRepository: ClientIdsRepository,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    /** Empty when the order has no food tracker. */
    val foodTrackerUrl: LiveData<String> = MutableLiveData()
    /**
     * Gets a value only when the order's details could not be read.
     */
    val requestError = SingleLiveEvent<RequestError>()

    /**
     * Each call launches its own request, with no guard against repeats, so the response that
     * arrives last sets the address.
     */
    fun loadFoodTrackerUrl(orderId: String) {
        launch {
            // Reading country throws inside the coroutine while no country is chosen.
            val response = orderDetailsRepository.get(
                OrderDetailsRequestParameters(userRepository.user, orderId, clientIdsRepository.clientId, country),
                CachePolicy(CachePolicy.CachePolicyType.REFRESH)
            )
            val orderDetails = response.successBody
            if (orderDetails != null) {
                mutable(foodTrackerUrl).postValue(orderDetails.foodTrackerUrl)
            } else {
                // With neither body nor error from the repository, code 0 and a message naming the
                // order are posted, so the screen still learns of the failure.
                requestError.postValue(response.requestError ?: RequestError(0, "Order details of $orderId not read"))
            }
        }
    }
}
