/*
 * Simple XML mapping of an address element. The root is not strict, so unknown child elements are
 * skipped, and a missing element leaves its field null.
 */
package com.telvinor.android.repositories.deliveryarea.fallback

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * A restaurant's address: &lt;ad&gt;&lt;st&gt;Main St 5&lt;/st&gt;&lt;pc&gt;1234&lt;/pc&gt;&lt;ci&gt;Town&lt;/ci&gt;&lt;tn&gt;Town&lt;/tn&gt;
 * &lt;lat&gt;52.37&lt;/lat&gt;&lt;lng&gt;4.89&lt;/lng&gt;&lt;/ad&gt;; every element is optional.
 */
@Root(name = "ad", strict = false)
class LocationInfo : Serializable {

    @field:Element(name = "st", required = false)
    var street: String? = null

    @field:Element(name = "pc", required = false)
    var postcode: String? = null

    @field:Element(name = "ci", required = false)
    var city: String? = null

    /**
     * Read from the tn element, apart from the ci element behind city.
     */
    @field:Element(name = "tn", required = false)
    var town: String? = null

    /**
     * Decimal degrees, for example 52.37 in the sample above.
     */
    @field:Element(name = "lat", required = false)
    var latitude: Double? = null

    @field:Element(name = "lng", required = false)
    var longitude: Double? = null
}
