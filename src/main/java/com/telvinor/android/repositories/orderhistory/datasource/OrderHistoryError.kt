package com.telvinor.android.repositories.orderhistory.datasource

import com.telvinor.android.repositories.service.RequestError

/** A page of the order history (0 is the first) that failed to load, and how to load it again. */
class OrderHistoryError(
    val page: Int,
    val requestError: RequestError?,
    val retry: () -> Unit
)
