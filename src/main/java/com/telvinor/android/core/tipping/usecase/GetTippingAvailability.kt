package com.telvinor.android.core.tipping.usecase

import com.telvinor.android.base.BaseUseCase
import com.telvinor.android.repositories.cache.CachePolicy
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRequestParameters
import com.telvinor.android.repositories.orderdetails.model.OrderDetails
import com.telvinor.android.repositories.tipping.Tipping
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.util.Result

import java.math.BigDecimal

import javax.inject.Inject

/**
 * Answers whether tipping is offered. The country setting is checked first, and the order details
 * are only looked at when an order id is given.
 */
class GetTippingAvailability @Inject constructor(
    private val orderDetailsRepository: OrderDetailsRepository,
    private val configRepository: ConfigRepository,
    private val clientIdsRepository: ClientIdsRepository,
    private val userRepository: UserRepository,
    private val tipping: Tipping
) : BaseUseCase<GetTippingAvailability.Parameters, Result<GetTippingAvailability.TippingAvailability>>() {

    data class Parameters(
        val orderId: String?
    )

    /**
     * This class contains information regarding tipping availability and, if specified, whether
     * a user has tipped for a specific order and the amount.
     *
     * @param enabled whether tipping is possible.
     * @param hasTipped whether a user has or not tipped for a specific order (or null if not specified).
     * @param amount the amount that the user has tipped (or null if not specified).
     */
    data class TippingAvailability(
        val enabled: Boolean,
        val hasTipped: Boolean? = null,
        val amount: BigDecimal? = null
    )

    /**
     * Order of checks: a missing country is an error, and a disabled country returns false even
     * when an order id is given. Null parameters or a null order id return the country answer
     * (true). Only then are the order details requested.
     */
    override suspend fun execute(parameters: Parameters?): Result<TippingAvailability> {
        val country = configRepository.country.value
            ?: return generateErrorResponse("Could not fetch country")

        // tipping is disabled for country -> return immediately
        val isTippingEnabledForCountry = tipping.isEnabledForCountry(country)
        /**
         * hasTipped and amount stay null here, because the order is never looked at.
         */
        if (!isTippingEnabledForCountry) return generateEnabledResponse(false)

        // if no parameters are specified -> return country response
        if (parameters == null) return generateEnabledResponse(isTippingEnabledForCountry)

        // if no order id is specified -> return country response
        val orderId = parameters.orderId ?: return generateEnabledResponse(
            isTippingEnabledForCountry
        )

        // otherwise, check if tipping is available since the user has specified an order id
        val orderDetailRequestParameters = createOrderDetailRequestParameters(orderId, country)
        val cachePolicy = CachePolicy(CachePolicy.CachePolicyType.ALWAYS)
        val response =
            orderDetailsRepository.get(orderDetailRequestParameters, cachePolicy)
        /**
         * Any null success body becomes an error, not a disabled result, so callers can tell a
         * failed lookup from an order that can't be tipped.
         */
        return response.successBody?.generateResponseFromOrderDetails()
            ?: generateErrorResponse("Could not fetch order details")
    }

    private fun generateEnabledResponse(isEnabled: Boolean): Result.Success<TippingAvailability> {
        return Result.Success(TippingAvailability(isEnabled))
    }

    /**
     * enabled is true if the order allows tipping or the user has already tipped. For example, an
     * order that is no longer eligible but was tipped still gives enabled=true, hasTipped=true and
     * the tipped amount.
     */
    private fun OrderDetails.generateResponseFromOrderDetails(): Result.Success<TippingAvailability> {
        val isTippingEnabledForOrder =
            tipping.isEnabledForOrder(deliveryMode, tippingStatus)
        val hasTippedForOrder = tipping.hasTippedForOrder(tippingStatus)
        val amount = tippingStatus.amount
        return Result.Success(
            TippingAvailability(
                isTippingEnabledForOrder || hasTippedForOrder,
                hasTippedForOrder,
                amount
            )
        )
    }

    private fun generateErrorResponse(message: String): Result.Error {
        return Result.Error(message)
    }

    private fun createOrderDetailRequestParameters(
        orderId: String,
        country: Country
    ): OrderDetailsRequestParameters {
        return OrderDetailsRequestParameters(
            user = userRepository.getUser(),
            orderId = orderId,
            clientId = clientIdsRepository.getClientId(),
            country = country
        )
    }
}
