/*
 * Fetches the country list from the CDN and returns the countries that toCountries builds from the
 * parsed ConfigResult.
 */
package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.cleanup.model.requestresult.ConfigResult
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.repositories.service.fastly.FastlyRequestManager

/** Loads the list of countries the app serves from the CDN. */
class ConfigRemoteDataSource(private val requestHelper: FastlyRequestHelper) : DataSourceAbstract {

    /**
     * lastModifiedDate is the date stored with the cached list, or null when nothing is cached;
     * CountryRepositoryImpl reuses its cache when the answer is a 304.
     */
    suspend fun request(language: String, lastModifiedDate: String?): RequestResponse<List<Country>> =
        requestXml(
            requestHelper.countriesRequest.create(FastlyRequestManager::class.java)
                .getCountriesData(lastModifiedDate, language),
            ConfigResult::class.java
        ) { it.toCountries() }
}
