/*
 * Defines the contract for loading, exposing and switching the current country, plus a factory
 * that builds CountryRepositoryImpl. loadCountries suspends and wraps its list in RequestResponse,
 * getCountryList and getCountry give LiveData, and getCurrentCountry returns its value directly.
 */
package com.telvinor.android.repositories.config.country

import androidx.lifecycle.LiveData
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.config.ConfigRemoteDataSource
import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.service.RequestResponse

interface CountryRepository {

    suspend fun loadCountries(): RequestResponse<List<Country>>

    fun getCountryList(): LiveData<List<Country>>
    fun getCurrentCountry(): Country
    fun getCountry(): LiveData<Country>
    fun getStoredCountryCode(): String?

    fun changeCountry(countryIso: String)
    fun changeCountry(country: Country)

    companion object {
        // The database argument may be null and is passed on as is.
        fun create(
            remoteDataSource: ConfigRemoteDataSource,
            database: TakeawayDatabase?,
            takeawayConfiguration: TakeawayConfiguration
        ): CountryRepository {
            return CountryRepositoryImpl(
                remoteDataSource,
                database,
                takeawayConfiguration
            )
        }
    }
}
