package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import org.simpleframework.xml.Root
import org.simpleframework.xml.Text
import java.io.Serializable

/**
 * The restaurant's legal notice as the text of &lt;lgl&gt;, best sent as CDATA.
 */
@Root(name = "lgl", strict = false)
class LegalInfoLegacy : Serializable {

    @field:Text(required = false)
    var legalInfo: String? = null
}
