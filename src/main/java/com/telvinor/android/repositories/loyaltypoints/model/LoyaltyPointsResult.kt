/*
 * Maps the loyalty points XML answer with Simple XML, on top of the shared RequestResult.
 */
package com.telvinor.android.repositories.loyaltypoints.model

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/** The answer of the loyalty points call: &lt;lp&gt;&lt;pt&gt;points&lt;/pt&gt;&lt;/lp&gt;. */
@Root(name = "lp", strict = false)
class LoyaltyPointsResult : RequestResult() {

    /**
     * Optional, so an answer without this element parses with the default of 0 points.
     */
    @field:Element(name = "pt", required = false)
    var points: Int = 0
}
