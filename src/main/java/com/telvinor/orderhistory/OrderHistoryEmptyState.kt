/*
 * Declares the sealed base type for order history empty states.
 */
package com.telvinor.orderhistory

sealed class OrderHistoryEmptyState
