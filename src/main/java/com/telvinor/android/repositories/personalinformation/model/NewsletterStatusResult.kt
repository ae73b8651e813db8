/*
 * Maps the XML newsletter status answer onto a RequestResult; strict = false skips elements it
 * does not declare.
 */
package com.telvinor.android.repositories.personalinformation.model

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/** The answer to "getnewsletterstatus": &lt;ns&gt;&lt;su&gt;1 when subscribed, else 0&lt;/su&gt;&lt;/ns&gt;. */
@Root(name = "ns", strict = false)
class NewsletterStatusResult : RequestResult() {

    /**
     * Stays 0 when su is missing, which reads as not subscribed.
     */
    @field:Element(name = "su", required = false)
    var subscribed: Int = 0
}
