package com.telvinor.android.repositories.orderdetails.datasource

import com.telvinor.android.repositories.orderdetails.model.OrderDetails
import java.util.concurrent.ConcurrentHashMap

/**
 * Order details kept in memory for as long as the app runs, keyed by the request.
 */
class OrderDetailsLocalDataSource {

    private val cache = ConcurrentHashMap<OrderDetailsRequestParameters, OrderDetails>()

    fun get(args: OrderDetailsRequestParameters): OrderDetails? = cache[args]

    fun set(args: OrderDetailsRequestParameters, orderDetails: OrderDetails) {
        cache[args] = orderDetails
    }

    fun remove(args: OrderDetailsRequestParameters): OrderDetails? = cache.remove(args)
}
