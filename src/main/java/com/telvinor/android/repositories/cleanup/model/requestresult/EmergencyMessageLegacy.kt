/*
 * Parses the emergency message that any XML answer may carry: an optional id and one text per
 * language, each with an optional title and message.
 */
package com.telvinor.android.repositories.cleanup.model.requestresult

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * &lt;em id="..."&gt;&lt;tx lg="en"&gt;&lt;ti&gt;title&lt;/ti&gt;&lt;ms&gt;text&lt;/ms&gt;&lt;/tx&gt;...&lt;/em&gt;
 */
@Root(name = "em", strict = false)
class EmergencyMessageLegacy : Serializable {

    @field:Attribute(name = "id", required = false)
    var id: String? = null

    /**
     * Inline, so the tx entries sit directly under em; if there are none, the list stays empty.
     */
    @field:ElementList(inline = true, entry = "tx", required = false)
    var texts: ArrayList<Text> = ArrayList()

    @Root(name = "tx", strict = false)
    class Text : Serializable {
        // Required, so a tx without lg fails the parse.
        @field:Attribute(name = "lg")
        var language: String = ""

        @field:Element(name = "ti", required = false)
        var title: String? = null

        @field:Element(name = "ms", required = false)
        var message: String? = null
    }
}
