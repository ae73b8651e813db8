/*
 * Maps the server's XML country list onto Country objects with Simple XML. ConfigResult holds the
 * co entries directly under cl, and each CountryLegacy keeps the raw fields and builds its Country
 * in toCountry, with CuisineLegacy and TextLegacy supplying cuisine and name texts.
 * ConfigRemoteDataSource calls toCountries on the parsed answer, so a country whose default
 * language is not a known Language is dropped and the rest of the list still loads.
 */
package com.telvinor.android.repositories.cleanup.model.requestresult

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.Cuisine
import com.telvinor.android.repositories.enums.Language
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text
import java.io.Serializable

/**
 * The country list: &lt;cl&gt;&lt;co&gt;...&lt;/co&gt;...&lt;/cl&gt;.
 */
@Root(name = "cl", strict = false)
class ConfigResult : RequestResult() {

    /**
     * Inline, so the co elements sit straight under cl with no wrapper, and an answer without any
     * leaves the list empty.
     */
    @field:ElementList(inline = true, entry = "co", required = false)
    var countries: ArrayList<CountryLegacy> = ArrayList()

    /** The countries in the server's order; those with an unknown default language are left out. */
    fun toCountries(): List<Country> = countries.mapNotNull { it.toCountry() }

    @Root(name = "co", strict = false)
    class CountryLegacy : Serializable {
        /**
         * ci, ic and dl carry no required = false, so an entry that lacks any of them fails the
         * whole parse.
         */
        @field:Element(name = "ci") var internalCode: String = ""
        @field:Element(name = "ic") var isoCode: String = ""
        @field:Element(name = "sc", required = false) var sitecode: Int = 0
        @field:Element(name = "pn", required = false) var platformName: String = ""
        @field:Element(name = "lu", required = false) var logoUrl: String = ""
        @field:Element(name = "ce", required = false) var supportEmail: String = ""
        @field:Element(name = "dl") var defaultLanguage: String = ""
        @field:ElementList(name = "ls", entry = "la", required = false) var languages: ArrayList<String> = ArrayList()
        /**
         * Only 1 turns pickup on; 0, 2 or a missing element all mean off.
         */
        @field:Element(name = "pe", required = false) var pickupEnabled: Int = 0
        @field:Element(name = "pp", required = false) var parentPostcodeRegex: String? = null
        /**
         * A missing element keeps .*, which accepts any postcode.
         */
        @field:Element(name = "lp", required = false) var lenientPostcodeRegex: String = ".*"
        @field:ElementList(name = "nm", entry = "tx", required = false) var names: ArrayList<TextLegacy> = ArrayList()
        @field:ElementList(name = "cs", entry = "cu", required = false) var cuisines: ArrayList<CuisineLegacy> = ArrayList()

        fun toCountry(): Country? {
            // Example: a dl of "xx" with no matching Language gives null, and toCountries skips
            // this country.
            val language = Language.getByIso(defaultLanguage) ?: return null
            // Country names keep every lg key as given, while cuisine names drop unknown
            // languages. Unknown codes in ls are dropped, and if none remain the default language
            // is used alone. An empty pp becomes no regex, and an invalid pattern in pp or lp
            // throws here.
            return Country(
                countryInternalCode = internalCode,
                isoCode = isoCode,
                sitecode = sitecode,
                name = Country.Name(names.associate { it.language to it.text }),
                platformName = platformName,
                logoUrl = logoUrl,
                customerSupportEmail = supportEmail,
                defaultLanguage = language,
                languages = languages.mapNotNull { Language.getByIso(it) }.ifEmpty { listOf(language) },
                pickupEnabled = pickupEnabled == 1,
                cuisines = cuisines.map { cuisine ->
                    Cuisine(cuisine.id, cuisine.names.mapNotNull { name -> Language.getByIso(name.language)?.let { it to name.text } }.toMap())
                },
                parentPostcodeRegex = parentPostcodeRegex?.takeIf { it.isNotEmpty() }?.toRegex(),
                lenientPostcodeRegex = lenientPostcodeRegex.toRegex()
            )
        }
    }

    @Root(name = "cu", strict = false)
    class CuisineLegacy : Serializable {
        @field:Attribute(name = "id") var id: Int = 0
        @field:ElementList(inline = true, entry = "tx", required = false) var names: ArrayList<TextLegacy> = ArrayList()
    }

    @Root(name = "tx")
    class TextLegacy : Serializable {
        @field:Attribute(name = "lg") var language: String = ""
        @field:Text var text: String = ""
    }
}
