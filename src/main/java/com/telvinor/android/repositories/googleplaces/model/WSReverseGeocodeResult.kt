/*
 * Maps an XML response, read with the Simple XML framework, onto the ReverseGeocodeResult view of
 * a reverse geocode result. City, country and postcode come from optional elements held in private
 * fields behind read-only overrides, while street and both admin areas always return null.
 */
package com.telvinor.android.repositories.googleplaces.model

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * With strict = false, XML elements that have no matching field are skipped instead of failing the
 * parse.
 */
@Root(name = "ld", strict = false)
class WSReverseGeocodeResult : RequestResult(), ReverseGeocodeResult {

    override val street: String?
        get() = null
    override val adminArea2: String?
        get() = null
    override val adminArea1: String?
        get() = null

    /**
     * With required = false, the field stays null when its element is absent.
     */
    @field:Element(name = "tn", required = false)
    private var _city : String? = null
    override val city : String?
        get() = _city
    /**
     * Province is not part of ReverseGeocodeResult, so callers can read it only through this
     * class.
     */
    @field:Element(name = "pr", required = false)
    var province : String? = null
    @field:Element(name = "cy", required = false)
    private var _country : String? = null
    override val country : String?
        get() = _country
    @field:Element(name = "pc", required = false)
    private var _postcode : String? = null
    override val postcode : String?
        get() = _postcode
}
