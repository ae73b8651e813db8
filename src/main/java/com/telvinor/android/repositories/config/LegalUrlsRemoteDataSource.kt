/*
 * Asks the XML web service for a country's legal page addresses and turns the parsed
 * LegalUrlsResult into CountryURLs.
 */
package com.telvinor.android.repositories.config

import com.telvinor.android.deprecateddata.CountryURLs
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager

/** The server call for the addresses of the legal pages. */
class LegalUrlsRemoteDataSource(private val requestHelper: RequestHelper) : DataSourceAbstract {

    /**
     * The Retrofit instance from getLegalUrls posts getlegalurls, with countryInternalCode sent as
     * var2 and language as var3.
     */
    suspend fun request(countryInternalCode: String, language: String): RequestResponse<CountryURLs> =
        requestXml(
            requestHelper.getLegalUrls(countryInternalCode, language).create(ApiRequestManager::class.java).deferred,
            LegalUrlsResult::class.java
        ) { it.toCountryUrls() }
}
