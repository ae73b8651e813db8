/*
 * Looks up the payment status of a tip by its invoice key. The key is wrapped into repository
 * parameters and the repository is queried. A successful response body is mapped to a payment
 * status. A null parameter, a failed response or a body the mapper cannot convert each ends in an
 * error result.
 */
package com.telvinor.android.core.tipping.usecase

import com.telvinor.android.base.BaseUseCase
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.tipping.paymentstatus.mapper.TippingPaymentStatusMapper
import com.telvinor.android.repositories.tipping.paymentstatus.parameters.TippingPaymentStatusParameters
import com.telvinor.android.repositories.tipping.paymentstatus.repository.TippingPaymentStatusRepository
import com.telvinor.android.repositories.tipping.paymentstatus.result.TippingPaymentStatus
import com.telvinor.android.util.Result

import javax.inject.Inject

class GetTippingPaymentStatus @Inject constructor(
    private val tippingPaymentStatusRepository: TippingPaymentStatusRepository,
    private val mapper: TippingPaymentStatusMapper
) : BaseUseCase<GetTippingPaymentStatus.Parameters, Result<TippingPaymentStatus>>() {

    data class Parameters(
        val invoiceKey: String
    )

    override suspend fun execute(params: Parameters?): Result<TippingPaymentStatus> {
        if (params == null) {
            return Result.Error("No parameters")
        }

        val parameters = TippingPaymentStatusParameters(
            invoiceKey = params.invoiceKey
        )
        val response = tippingPaymentStatusRepository.requestTippingPaymentStatus(parameters)
        /**
         * A successful response with no body falls through to the else branch, so it reports the
         * response's request error rather than a mapping failure.
         */
        return if (response.isSuccessful && response.successBody != null) {
            val tippingPaymentStatus =
                response.successBody?.let {
                    mapper.mapToTippingPaymentStatus(it)
                }
            tippingPaymentStatus?.let {
                Result.Success(it)
            } ?: Result.Error(
                message = "Cannot map data to payment status",
                requestError = RequestError(
                    0,
                    message = "Cannot map data to payment status"
                )
            )
        } else {
            Result.Error(response.requestError.toString(), response.requestError)
        }
    }
}
