package com.telvinor.orderhistory

/** The user has no orders (yet). */
object NoOrders : OrderHistoryEmptyState()

/** The first page of the history is loading. */
object Loading : OrderHistoryEmptyState()

/** The first page of the history failed to load: the server's error and how to try again. */
class Error(
    val code: Int?,
    val message: String?,
    val retry: () -> Unit
) : OrderHistoryEmptyState()
