/*
 * Fetches the tipping payment methods for the current country. The country's internal code is
 * passed to the tipping payment repository. A successful response body goes through the mapper
 * into a list, and a failed response becomes an error result.
 */
package com.telvinor.android.core.tipping.usecase

import com.telvinor.android.base.BaseUseCase
import com.telvinor.android.core.tipping.mapper.TippingPaymentMethodMapper
import com.telvinor.android.core.tipping.model.TippingPaymentMethod
import com.telvinor.android.repositories.config.country.CountryRepository
import com.telvinor.android.repositories.tipping.TippingPaymentRepository
import com.telvinor.android.util.Result

import javax.inject.Inject

class GetTippingPaymentMethods @Inject constructor(
    private val countryRepository: CountryRepository,
    private val tippingPaymentRepository: TippingPaymentRepository,
    private val mapper: TippingPaymentMethodMapper
) : BaseUseCase<Void, Result<List<TippingPaymentMethod>>>() {
    /**
     * Get tipping payment methods for the current country.
     *
     * @param params unused
     */
    override suspend fun execute(params: Void?): Result<List<TippingPaymentMethod>> {
        val countryCode = countryRepository.getCurrentCountry().countryInternalCode
        val tippingPaymentMethodsResponse =
            tippingPaymentRepository.getPaymentMethods(countryCode)
        // A successful response without a body yields an empty list, not an error.
        return if (tippingPaymentMethodsResponse.isSuccessful) {
            val mappedTippingPaymentMethods = tippingPaymentMethodsResponse.successBody?.let {
                mapper.map(it)
            } ?: emptyList()
            Result.Success(mappedTippingPaymentMethods)
        } else {
            // The request error's string form becomes the message, and the request error itself
            // travels with the result.
            Result.Error(
                tippingPaymentMethodsResponse.requestError.toString(),
                tippingPaymentMethodsResponse.requestError
            )
        }
    }
}
