/*
 * Supplies a fixed set of tip percentages with no input and no lookup, so the result is always a
 * success.
 */
package com.telvinor.android.core.tipping.usecase

import com.telvinor.android.base.BaseUseCase
import com.telvinor.android.core.tipping.model.TippingPercentages
import com.telvinor.android.util.Result

import javax.inject.Inject

/**
 * The tip percentages offered to the user: 5, 10 and 15 %, with 10 % chosen at first.
 */
class GetTippingPercentages @Inject constructor() : BaseUseCase<Void, Result<TippingPercentages>>() {

    /**
     * The index comes from looking up DEFAULT in OPTIONS, here 1; a DEFAULT missing from OPTIONS
     * would give -1.
     */
    override suspend fun execute(params: Void?): Result<TippingPercentages> =
        Result.Success(TippingPercentages(OPTIONS, OPTIONS.indexOf(DEFAULT), DEFAULT))

    private companion object {
        val OPTIONS = listOf(5, 10, 15)
        const val DEFAULT = 10
    }
}
