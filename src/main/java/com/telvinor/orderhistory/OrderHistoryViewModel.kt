/*
 * Drives the order history screen from a single OrderHistory value kept in result. A user with
 * neither email nor credentials gets NoOrders at once, and no request is made. Otherwise, init
 * sets Loading and fetches the history in a coroutine. emptyState then follows the errors stream.
 */
package com.telvinor.orderhistory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.PagedList

import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.orderhistory.OrderHistoryRepository
import com.telvinor.android.repositories.orderhistory.datasource.OrderHistoryError
import com.telvinor.android.repositories.orderhistory.model.HistoryOrder
import com.telvinor.android.repositories.orderhistory.model.OrderHistory
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.user.UserRepository

import javax.inject.Inject

import kotlinx.coroutines.launch

class OrderHistoryViewModel @Inject constructor(
    configRepository: ConfigRepository,
    val clientIdsRepository: ClientIdsRepository,
    private val userRepository: UserRepository,
    val orderHistoryRepository: OrderHistoryRepository,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    val result: MutableLiveData<OrderHistory> = MutableLiveData()
    /**
     * switchMap moves to the pagedList and errors of each new OrderHistory, so every result
     * replaces both streams.
     */
    val orderHistory: LiveData<PagedList<HistoryOrder>> = Transformations.switchMap(result) { it.pagedList }
    val errors: LiveData<List<OrderHistoryError>> = Transformations.switchMap(result) { it.errors }
    val emptyState: LiveData<OrderHistoryEmptyState> = MediatorLiveData()

    fun init() {
        val user = userRepository.user
        user.takeIf { it.email == null && it.credentials == null }
            ?.run {
                emptyState.mutable().value = NoOrders
            } ?: run {
            with(emptyState.mediator()) {
                // Removing the source first lets init run more than once, because adding the same
                // source with a new observer would throw.
                removeSource(errors)
                addSource(errors) { orderErrors ->
                    // Only a failure of the first page replaces the list with an error state
                    orderErrors.firstOrNull { it.page == 0 }
                        ?.run {
                            emptyState.mutable().postValue(
                                Error(
                                    requestError?.errorCode,
                                    requestError?.message,
                                    retry
                                )
                            )
                        } ?: run {
                        // The state is only changed if one is already showing: an empty list gives
                        // NoOrders, and any other list clears it to null.
                        if (emptyState.value != null) {
                            emptyState.mutable().postValue(
                                if (orderHistory.value?.size == 0) NoOrders else null
                            )
                        }
                    }
                }
            }
            // Loading is set synchronously, so it is visible before the request starts.
            emptyState.mutable().value = Loading
            launch {
                // This local boundary callback shadows the orderHistory property; it reports
                // NoOrders when the first load returns zero items.
                val orderHistory = object : PagedList.BoundaryCallback<HistoryOrder>() {
                    override fun onZeroItemsLoaded() {
                        emptyState.mutable().postValue(NoOrders)
                    }
                }
                // postValue is used because this runs inside a coroutine that may not be on the
                // main thread.
                result.postValue(
                    orderHistoryRepository.getOrderHistory(clientIdsRepository.getClientIds(), user, orderHistory)
                )
            }
        }
    }
}
