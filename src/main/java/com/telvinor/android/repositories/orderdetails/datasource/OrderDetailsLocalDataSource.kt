package com.telvinor.android.repositories.orderdetails.datasource

import com.telvinor.android.repositories.orderdetails.model.OrderDetails
import java.util.concurrent.ConcurrentHashMap

/**
 * Order details kept in memory for as long as the app runs, keyed by the order and who asks for it
 * (the user repository gives a new User on every read, so the request itself can't be the key).
 */
class OrderDetailsLocalDataSource {

    private val cache = ConcurrentHashMap<Key, OrderDetails>()

    fun get(args: OrderDetailsRequestParameters): OrderDetails? = cache[Key(args)]

    fun set(args: OrderDetailsRequestParameters, orderDetails: OrderDetails) {
        cache[Key(args)] = orderDetails
    }

    fun remove(args: OrderDetailsRequestParameters): OrderDetails? = cache.remove(Key(args))

    private data class Key(val country: String, val orderId: String, val tokenOrClientId: String) {
        constructor(args: OrderDetailsRequestParameters) : this(args.country.countryInternalCode, args.orderId, args.tokenOrClientId)
    }
}
