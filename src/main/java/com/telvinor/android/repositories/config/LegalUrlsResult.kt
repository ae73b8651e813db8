/*
 * Parses the getlegalurls answer, and toCountryUrls files each of the three addresses under its
 * CountryURLs type. Because it extends RequestResult, an emergency message in the answer is kept
 * too.
 */
package com.telvinor.android.repositories.config

import com.telvinor.android.deprecateddata.CountryURLs
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The answer to "getlegalurls": &lt;lu&gt;&lt;cl&gt;colophon&lt;/cl&gt;&lt;dc&gt;terms of use&lt;/dc&gt;&lt;pp&gt;privacy
 * statement&lt;/pp&gt;&lt;/lu&gt;, each the address of the page.
 */
@Root(name = "lu", strict = false)
class LegalUrlsResult : RequestResult() {

    /**
     * Every element is optional, so a page that is missing leaves its address null.
     */
    @field:Element(name = "cl", required = false)
    var colophon: String? = null

    @field:Element(name = "dc", required = false)
    var disclaimer: String? = null

    @field:Element(name = "pp", required = false)
    var privacyPolicy: String? = null

    /**
     * Passes all three addresses, null ones included, to addUrl.
     */
    fun toCountryUrls() = CountryURLs().apply {
        addUrl(CountryURLs.TYPE_COLOPHON, colophon)
        addUrl(CountryURLs.TYPE_DISCLAIMER, disclaimer)
        addUrl(CountryURLs.TYPE_PRIVACY_POLICY, privacyPolicy)
    }
}
