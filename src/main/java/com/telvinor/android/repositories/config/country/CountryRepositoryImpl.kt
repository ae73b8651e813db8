/*
 * Loads the country list with a conditional request, caches it in TakeawayDatabase with its
 * Last-Modified date, and publishes it through LiveData. Each publish reselects the stored country
 * when the list holds it. changeCountry stores the choice before selecting it. select keeps
 * currentCountry, TakeawayConfiguration.countryCode and the country LiveData in step. Without a
 * database nothing is cached or stored.
 */
package com.telvinor.android.repositories.config.country

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.config.ConfigRemoteDataSource
import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.service.RequestResponse
import java.util.Locale

/**
 * Keeps the country list from the server (cached with its Last-Modified date) and the chosen
 * country, whose iso code is stored so that the next start picks it again.
 */
class CountryRepositoryImpl(
    private val remoteDataSource: ConfigRemoteDataSource,
    private val database: TakeawayDatabase?,
    private val takeawayConfiguration: TakeawayConfiguration
) : CountryRepository {

    private val countryList = MutableLiveData<List<Country>>()
    private val country = MutableLiveData<Country>()
    /**
     * select sets this at once, while country is posted to the main thread later, so the two may
     * briefly differ.
     */
    private var currentCountry: Country? = null
    private var countries: List<Country> = emptyList()

    override suspend fun loadCountries(): RequestResponse<List<Country>> {
        val cached = database?.read<ArrayList<Country>>(COUNTRIES_KEY)
        // The list is requested in the device language, or in English when that language is not a
        // known Language.
        val language = Language.getByIso(Locale.getDefault().language) ?: Language.EN
        val response = remoteDataSource.request(language.iso, cached?.lastModified)
        val countries = response.successBody
        return when {
            countries != null -> {
                database?.write(COUNTRIES_KEY, ArrayList(countries), response.headers?.get("Last-Modified") ?: "")
                publish(countries)
                response
            }
            // A 304 means the cached list is still current, so it is published and returned as the
            // body with the 304 code. Any other failure returns the response unchanged and
            // publishes nothing.
            response.statusCode == 304 && cached != null -> {
                publish(cached.value)
                RequestResponse(response.statusCode, cached.value, headers = response.headers)
            }
            else -> response
        }
    }

    private fun publish(countries: List<Country>) {
        this.countries = countries
        countryList.postValue(countries)
        // Stored codes are matched exactly against isoCode, which is the value changeCountry
        // stores.
        getStoredCountryCode()?.let { code -> countries.firstOrNull { it.isoCode == code } }?.let { select(it) }
    }

    override fun getCountryList(): LiveData<List<Country>> = countryList

    /** Throws while no country is chosen yet. */
    override fun getCurrentCountry(): Country = currentCountry ?: throw IllegalStateException("No country selected")

    override fun getCountry(): LiveData<Country> = country

    override fun getStoredCountryCode(): String? = database?.read<String>(SELECTED_KEY)?.value

    /**
     * The match ignores case. An unknown code, or any code given before the list has loaded,
     * changes nothing.
     */
    override fun changeCountry(countryIso: String) {
        countries.firstOrNull { it.isoCode.equals(countryIso, ignoreCase = true) }?.let { changeCountry(it) }
    }

    override fun changeCountry(country: Country) {
        database?.write(SELECTED_KEY, country.isoCode, "")
        select(country)
    }

    private fun select(selected: Country) {
        currentCountry = selected
        // Lower-cased, e.g. "NL" becomes "nl"; RequestHelper's base URL falls back to this code.
        takeawayConfiguration.countryCode = selected.isoCode.toLowerCase(Locale.ROOT)
        country.postValue(selected)
    }

    private companion object {
        const val COUNTRIES_KEY = "countries"
        const val SELECTED_KEY = "selected_country"
    }
}
