package com.telvinor.android.repositories.config

import com.telvinor.android.deprecateddata.CountryURLs
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.Language

/**
 * The addresses of the legal pages (terms, privacy, imprint) of a country in a language, from the
 * server; null when the server could not be asked.
 */
class LegalUrlsRepository(private val remoteDataSource: LegalUrlsRemoteDataSource) {

    suspend fun getUrls(country: Country, language: Language): CountryURLs? =
        remoteDataSource.request(country.countryInternalCode, language.iso).successBody
}
