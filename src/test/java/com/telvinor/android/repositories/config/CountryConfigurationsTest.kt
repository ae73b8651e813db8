/*
 * Checks that country-dependent rules are worked out from the Country alone: currency code,
 * polygon-only delivery areas, reverse geocoding, filter ranges, street example and
 * transaction-cost message. Each rule is read through an extension function on three Country
 * values that differ only in their two codes.
 */
package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.currencyCode
import com.telvinor.android.repositories.config.country.filterConfiguration
import com.telvinor.android.repositories.config.country.getStreetExample
import com.telvinor.android.repositories.config.country.getTransactionCostMessage
import com.telvinor.android.repositories.config.country.isPolygonOnly
import com.telvinor.android.repositories.config.country.useReverseGeocode
import com.telvinor.android.repositories.enums.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CountryConfigurationsTest {

    /**
     * Every argument except the two codes is fixed, and the last is a Regex matching any text, so
     * any difference the assertions see comes from internalCode or iso.
     */
    private fun country(internalCode: String, iso: String) = Country(
        internalCode, iso, 1, Country.Name(emptyMap()), "", "", "", Language.EN, listOf(Language.EN),
        true, emptyList(), null, Regex(".*")
    )

    @Test
    fun rulesFollowTheCountry() {
        val switzerland = country("6", "CH")
        val bulgaria = country("45", "BG")
        val poland = country("180", "PL")

        assertEquals("CHF", switzerland.currencyCode)
        assertEquals("BGN", bulgaria.currencyCode)
        assertEquals("PLN", poland.currencyCode)

        assertTrue(bulgaria.isPolygonOnly())
        assertFalse(switzerland.isPolygonOnly())
        assertTrue(switzerland.useReverseGeocode())
        assertFalse(poland.useReverseGeocode())

        // Ranges are compared as lists of Float pairs, so count, order and exact bounds all
        // matter: two ranges for the Swiss minimum order, three for Polish delivery costs.
        assertEquals(listOf(0F to 20F, 0F to 30F), switzerland.filterConfiguration.minimumOrderAmount)
        assertEquals(listOf(0F to 0F, 0F to 5F, 0F to 10F), poland.filterConfiguration.deliveryCosts)

        // getStreetExample takes a language ISO string, not a Language value.
        assertEquals("100 Rue De Monthoux", switzerland.getStreetExample(Language.FR.iso))
        // For Poland the message passed in comes back unchanged.
        assertEquals("card costs", poland.getTransactionCostMessage("card costs"))
    }
}
