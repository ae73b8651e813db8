package com.telvinor.android.repositories.orderhistory.model

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.telvinor.android.repositories.orderhistory.datasource.OrderHistoryError

/** The user's order history as a paged list, and the pages that failed to load. */
class OrderHistory(
    val pagedList: LiveData<PagedList<HistoryOrder>>,
    val errors: LiveData<List<OrderHistoryError>>
)
