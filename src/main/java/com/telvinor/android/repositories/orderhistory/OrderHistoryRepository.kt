package com.telvinor.android.repositories.orderhistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.orderhistory.datasource.OrderHistoryDataSource
import com.telvinor.android.repositories.orderhistory.datasource.OrderHistoryError
import com.telvinor.android.repositories.orderhistory.model.AnonymousOrderHistoryRequestParameters
import com.telvinor.android.repositories.orderhistory.model.HistoryOrder
import com.telvinor.android.repositories.orderhistory.model.LoggedInOrderHistoryRequestParameters
import com.telvinor.android.repositories.orderhistory.model.OrderHistory
import com.telvinor.android.repositories.orderhistory.model.OrderHistoryRequestParameters
import com.telvinor.android.repositories.user.User

import kotlin.coroutines.ContinuationInterceptor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asExecutor

/**
 * The user's order history from the web service, in the countries the device has client ids for:
 * a logged-in user's by login token, a guest's by the country's client id.
 */
class OrderHistoryRepository(
    private val dispatchers: CoroutineContextProvider,
    private val requestHelper: RequestHelper
) {

    /**
     * @param clientIds the device's client id per country
     * @param boundaryCallback told when the history turns out to be empty
     */
    fun getOrderHistory(
        clientIds: Map<Country, String>,
        user: User,
        boundaryCallback: PagedList.BoundaryCallback<HistoryOrder>
    ): OrderHistory {
        val errors = MutableLiveData<List<OrderHistoryError>>()
        val parameters = clientIds.map { (country, clientId) -> user.requestParameters(country, clientId) }
        val factory = OrderHistoryDataSource.Factory(requestHelper, parameters, errors)
        // Pages are fetched on the io dispatcher.
        val fetchDispatcher = dispatchers.io[ContinuationInterceptor] as CoroutineDispatcher
        val pagedList: LiveData<PagedList<HistoryOrder>> = LivePagedListBuilder(factory, PAGE_SIZE)
            .setBoundaryCallback(boundaryCallback)
            .setFetchExecutor(fetchDispatcher.asExecutor())
            .build()
        return OrderHistory(pagedList, errors)
    }

    private fun User.requestParameters(country: Country, clientId: String): OrderHistoryRequestParameters =
        if (isLoggedIn) {
            LoggedInOrderHistoryRequestParameters(email ?: "", token ?: "", country)
        } else {
            AnonymousOrderHistoryRequestParameters(email ?: "", clientId, country)
        }

    private companion object {
        const val PAGE_SIZE = 10
    }
}
