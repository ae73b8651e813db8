/*
 * Puts the country and language repositories behind one interface. The country list, the selection
 * and its storage pass straight to CountryRepository, and the language comes from
 * LanguageRepository. config joins the two into one LiveData. The implementation is private, so
 * create is the only way to build one.
 */
package com.telvinor.android.repositories.config

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.CountryRepository
import com.telvinor.android.repositories.config.language.LanguageRepository
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.service.RequestResponse

/**
 * The app's configuration: the countries from the server, the chosen country and the language.
 */
interface ConfigRepository {

    val country: LiveData<Country>
    val currentLanguage: Language
    val config: LiveData<Config>

    suspend fun loadCountries(): RequestResponse<List<Country>>
    fun getCountryList(): LiveData<List<Country>>
    fun getStoredCountryCode(): String?
    fun changeCountry(country: Country)
    fun changeCountry(countryIso: String)

    /** Whether the chosen country has this internal code. */
    fun countryMatches(countryInternalCode: String): Boolean

    companion object {
        fun create(language: LanguageRepository, country: CountryRepository): ConfigRepository =
            ConfigRepositoryImpl(language, country)
    }
}

private class ConfigRepositoryImpl(
    private val languageRepository: LanguageRepository,
    private val countryRepository: CountryRepository
) : ConfigRepository {

    override val country: LiveData<Country>
        get() = countryRepository.getCountry()

    override val currentLanguage: Language
        get() = languageRepository.currentLanguage

    /**
     * Built from the country LiveData, so a new Config is emitted only when the country changes.
     * The language is read at that moment, and a change of language alone emits nothing.
     */
    override val config: LiveData<Config> =
        Transformations.map(countryRepository.getCountry()) { Config(it, languageRepository.currentLanguage) }

    /**
     * Loading and caching happen in CountryRepository; this class keeps no state of its own.
     */
    override suspend fun loadCountries() = countryRepository.loadCountries()

    override fun getCountryList() = countryRepository.getCountryList()

    override fun getStoredCountryCode() = countryRepository.getStoredCountryCode()

    override fun changeCountry(country: Country) = countryRepository.changeCountry(country)

    override fun changeCountry(countryIso: String) = countryRepository.changeCountry(countryIso)

    /**
     * False while no country has been posted yet, since the value is then null.
     */
    override fun countryMatches(countryInternalCode: String) =
        countryRepository.getCountry().value?.countryInternalCode == countryInternalCode
}
