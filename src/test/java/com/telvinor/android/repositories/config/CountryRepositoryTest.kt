/*
 * Runs CountryRepository against the HTTP server the rule starts and an in-memory Room database.
 * It checks the country list that gets loaded, how a chosen country is stored and picked up again,
 * and what a refused connection turns into. Each repository() call builds a new repository over
 * the same database and configuration, which is how the first test acts out a restart.
 */
package com.telvinor.android.repositories.config

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType
import com.telvinor.android.repositories.config.country.CountryRepository
import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.testConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountryRepositoryTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val configuration = testConfiguration()
    /**
     * allowMainThreadQueries lets Room run on the thread runBlocking uses; the database lives only
     * as long as this test instance.
     */
    private val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TakeawayDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    /**
     * Sharing one database and configuration between calls lets a later repository see what an
     * earlier one stored.
     */
    private fun repository() =
        CountryRepository.create(ConfigRemoteDataSource(FastlyRequestHelper(configuration)), database, configuration)

    @Test
    fun loadsTheCountriesAndKeepsTheChosenOne() = runBlocking {
        val repository = repository()
        val countries = repository.loadCountries().successBody!!

        assertEquals(listOf("NL", "DE", "PL"), countries.map { it.isoCode })
        val netherlands = countries[0]
        assertEquals(Language.NL, netherlands.defaultLanguage)
        assertEquals("Indian", netherlands.cuisines[3].name[Language.EN])
        // matchPostcode returns the part of "1017 AB" the country's pattern picks out, here
        // "1017".
        assertEquals("1017", netherlands.matchPostcode("1017 AB"))
        // Nothing is stored until changeCountry is called.
        assertNull(repository.getStoredCountryCode())

        repository.changeCountry("de")
        // changeCountry also writes the code, lower case as given, into the shared configuration.
        assertEquals("de", configuration.countryCode)

        // The next start asks again; the list is unchanged, so the cached one is used and the
        // stored country is chosen again.
        val nextStart = repository()
        val response = nextStart.loadCountries()
        assertEquals(304, response.statusCode)
        assertEquals(3, response.successBody!!.size)
        // The stored "de" selects the country whose isoCode is "DE".
        assertEquals("DE", nextStart.getCurrentCountry().isoCode)
    }

    @Test
    fun serverDownIsAConnectionError() = runBlocking {
        // With the server stopped, loadCountries does not throw: it answers status -1, no body and
        // the CONNECTION_ERROR code.
        standIn.server.stop()

        val response = repository().loadCountries()

        assertEquals(-1, response.statusCode)
        assertNull(response.successBody)
        assertEquals(RequestErrorType.CONNECTION_ERROR.value, response.requestError!!.errorCode)
    }
}
