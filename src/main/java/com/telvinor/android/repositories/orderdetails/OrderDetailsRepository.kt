/*
 * Serves order details from a local cache when the cache policy allows it, and otherwise from the
 * remote source. get chooses by policy, and fetch makes the network call and writes successful
 * bodies back to the cache unless the policy is NEVER. Answers taken from the cache carry status
 * 304 instead of a network status.
 */
package com.telvinor.android.repositories.orderdetails

import com.telvinor.android.repositories.cache.CachePolicy
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsLocalDataSource
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRemoteDataSource
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRequestParameters
import com.telvinor.android.repositories.orderdetails.model.OrderDetails
import com.telvinor.android.repositories.service.RequestResponse

class OrderDetailsRepository(private val remoteDataSource: OrderDetailsRemoteDataSource, private val localDataSource: OrderDetailsLocalDataSource) {

    /**
     * A cache miss always goes to fetch, whatever the policy. A hit with REFRESH or NEVER also
     * fetches, a hit with CLEAR removes the entry, and a hit with any other policy returns the
     * cached value.
     */
    suspend fun get(args: OrderDetailsRequestParameters, policy: CachePolicy): RequestResponse<OrderDetails> {
        localDataSource.get(args)?.let {
            when (policy.type) {
                CachePolicy.CachePolicyType.REFRESH, CachePolicy.CachePolicyType.NEVER -> {
                    return fetch(args, policy)
                }
                CachePolicy.CachePolicyType.CLEAR -> {
                    // The removed entry is still returned, so CLEAR hands back the cached value
                    // once and leaves the cache empty for these arguments.
                    return generateResponse(localDataSource.remove(args) as OrderDetails)
                }
                else -> {
                    // We can use cache for all other cases
                    return generateResponse(it)
                }
            }
        }

        return fetch(args, policy)
    }

    private fun generateResponse(orderDetails: OrderDetails) =
        RequestResponse(304, orderDetails)

    /**
     * Only a non-null successBody is cached, so a failed response leaves any existing entry in
     * place. The response itself is returned unchanged either way.
     */
    internal suspend fun fetch(arguments: OrderDetailsRequestParameters, policy: CachePolicy): RequestResponse<OrderDetails> {
        return remoteDataSource.request(arguments).apply {
            successBody?.let {
                if (policy.type != CachePolicy.CachePolicyType.NEVER)
                    localDataSource.set(arguments, it)
            }
        }
    }

}
