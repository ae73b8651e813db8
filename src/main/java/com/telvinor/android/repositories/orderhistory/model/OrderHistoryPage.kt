package com.telvinor.android.repositories.orderhistory.model

/**
 * One page of the order history; count is the number of orders in the whole history.
 */
data class OrderHistoryPage(
    val count: Int,
    val items: List<HistoryOrder>
)
