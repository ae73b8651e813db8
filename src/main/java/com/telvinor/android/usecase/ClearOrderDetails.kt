/*
 * Fetches one order's details through the order-details repository using a CLEAR cache policy, and
 * wraps the outcome in a Result. execute checks the parameters and the current country first, and
 * returns an Error before any repository call if either is missing.
 * createOrderDetailRequestParameters then combines the order id and country with the stored user
 * and client id.
 */
package com.telvinor.android.usecase

import com.telvinor.android.base.BaseUseCase
import com.telvinor.android.repositories.cache.CachePolicy
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRequestParameters
import com.telvinor.android.repositories.orderdetails.model.OrderDetails
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.util.Result

import javax.inject.Inject

class ClearOrderDetails @Inject constructor(
    private val orderDetailsRepository: OrderDetailsRepository,
    private val configRepository: ConfigRepository,
    private val clientIdsRepository: ClientIdsRepository,
    private val userRepository: UserRepository
) : BaseUseCase<ClearOrderDetails.Parameters, Result<OrderDetails>>() {

    public override suspend fun execute(params: Parameters?): Result<OrderDetails> {
        // A null params yields an Error without touching any repository.
        if(params==null)
            return Result.Error("Invalid ClearOrderDetails.Parameters passed")

        // The country comes from the config repository's current value; a null value ends the call
        // here with an Error.
        val country = configRepository.country.value
            ?: return Result.Error("Could not fetch country")

        // The request is made with CachePolicy type CLEAR rather than a default policy.
        val orderDetailResponse = orderDetailsRepository.get(
            createOrderDetailRequestParameters(params.orderId, country),
            CachePolicy(CachePolicy.CachePolicyType.CLEAR)
        )

        // Any response whose successBody is null becomes the same generic Error, and the
        // response's own error details are not carried over.
        return orderDetailResponse.successBody?.let {
            Result.Success(it)
        } ?: Result.Error("Could not fetch order details")
    }

    /**
     * Only orderId and country come from the caller; the user and client id are read from their
     * repositories at each call.
     */
    private fun createOrderDetailRequestParameters(orderId: String, country: Country): OrderDetailsRequestParameters =
        OrderDetailsRequestParameters(
            userRepository.user,
            orderId,
            clientIdsRepository.clientId,
            country
        )

    data class Parameters(
        val orderId: String
    )
}
