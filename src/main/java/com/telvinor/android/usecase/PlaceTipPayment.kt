/*
 * Requests a tip payment for an order through the tipping repository and maps the returned data to
 * a TipPayment domain object. execute builds the request from the caller's Parameters plus the
 * stored user, the current country and the client id. It then branches on the response. A success
 * with a body is mapped. A mapper result of null gives a local Error with code 0. Anything else
 * passes the repository's requestError through.
 */
package com.telvinor.android.usecase

import com.telvinor.android.base.BaseUseCase
import com.telvinor.android.repositories.config.country.CountryRepository
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.tipping.PlaceTippingPaymentRepository
import com.telvinor.android.repositories.tipping.mapper.TippingPlacePaymentMapper
import com.telvinor.android.repositories.tipping.parameters.TippingPlacePaymentParameters
import com.telvinor.android.repositories.tipping.result.TipPayment
import com.telvinor.android.repositories.tipping.result.TippingPlacePaymentData
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.util.Result

import java.math.BigDecimal

import javax.inject.Inject

class PlaceTipPayment @Inject constructor(
    private val placeTippingPaymentRepository: PlaceTippingPaymentRepository,
    private val userRepository: UserRepository,
    private val clientIdsRepository: ClientIdsRepository,
    private val countryRepository: CountryRepository,
    private val mapper: TippingPlacePaymentMapper
) : BaseUseCase<PlaceTipPayment.Parameters, Result<TipPayment>>() {

    public override suspend fun execute(params: Parameters?): Result<TipPayment> {
        // Null params returns an Error before any request is sent.
        if (params == null) return Result.Error("No parameters")

        val result = placeTippingPaymentRepository.requestTippingPayment(
            TippingPlacePaymentParameters(
                userRepository.user,
                countryRepository.getCurrentCountry(),
                clientIdsRepository.clientId,
                params.orderId,
                params.paymentMethodId,
                params.bankId,
                params.returnUrl,
                params.tipAmount,
                params.googlePayToken
            )
        )
        // Both isSuccessful and a non-null successBody are required, so a successful response with
        // no body falls to the else branch and reports requestError.
        return if (result.isSuccessful && result.successBody != null) {
            val tipPayment = result.successBody?.let { data: TippingPlacePaymentData ->
                mapper.mapToDomain(data)
            }
            // mapToDomain may yield null, and that case is reported with a RequestError built here
            // with code 0 and the same message.
            if (tipPayment != null)
                return Result.Success(tipPayment)
            else
                return Result.Error(
                    "Cannot map data to domain",
                    RequestError(
                        0,
                        "Cannot map data to domain"
                    )
                )
        } else {
            // The message is requestError's string form, and the error object itself is kept
            // alongside it.
            Result.Error(result.requestError.toString(), result.requestError)
        }
    }

    /**
     * bankId and googlePayToken are nullable and passed through as given, while the other fields
     * are required.
     */
    data class Parameters(
        val orderId: String,
        val tipAmount: BigDecimal,
        val returnUrl: String,
        val paymentMethodId: String,
        val bankId: String?,
        val googlePayToken: String?,
    )
}
