/*
 * Works out a tip from a percentage and an order amount with exact decimal arithmetic, so no
 * floating-point rounding enters.
 */
package com.telvinor.android.core.tipping.usecase

import com.telvinor.android.base.BaseUseCase
import com.telvinor.android.util.Result

import java.math.BigDecimal
import java.math.RoundingMode

import javax.inject.Inject

/**
 * The tip for a percentage of the order amount, rounded to cents (half up): 10 % of 23.45 is 2.35.
 */
class GetTipAmount @Inject constructor() : BaseUseCase<GetTipAmount.Params, Result<BigDecimal>>() {

    data class Params(
        val percentage: BigDecimal,
        val orderAmount: BigDecimal
    )

    override suspend fun execute(params: Params?): Result<BigDecimal> {
        /**
         * A call without parameters gives an error result instead of throwing.
         */
        if (params == null) return Result.Error("No parameters")

        /**
         * Multiplies first and divides by 100 last, so the only rounding is to two places: 23.45 ×
         * 10 = 234.50, then / 100 = 2.345, which rounds to 2.35.
         */
        return Result.Success(
            params.orderAmount.multiply(params.percentage).divide(HUNDRED, 2, RoundingMode.HALF_UP)
        )
    }

    private companion object {
        val HUNDRED: BigDecimal = BigDecimal.valueOf(100)
    }
}
