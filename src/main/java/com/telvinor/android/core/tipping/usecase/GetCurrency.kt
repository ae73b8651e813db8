/*
 * Resolves the selected country's currency code from a Locale built from the country's first
 * language ISO code and its own ISO code.
 */
package com.telvinor.android.core.tipping.usecase

import com.telvinor.android.base.BaseUseCase
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.util.Result

import java.text.NumberFormat
import java.util.Locale

import javax.inject.Inject

class GetCurrency @Inject constructor(
    private val configRepository: ConfigRepository
): BaseUseCase<Void, Result<String>>(){

    override suspend fun execute(params: Void?): Result<String> {

        val country = configRepository.country.value
        country?.let {
            val currencyFormatter = NumberFormat.getCurrencyInstance(Locale(it.languages[0].iso, it.isoCode))
            val currencyCode: String = currencyFormatter.currency.currencyCode

            return Result.Success(currencyCode)
        }

        // Reached only when the config holds no country, so callers receive an error instead of a
        // default code.
        return Result.Error("There's no country selected")
    }
}
