/*
 * Maps one bank entry of the XML answer with Simple XML and stays Serializable so it can be passed
 * on. After the fields are read, the commit hook turns the optional raw mobile flag into
 * hasMobileWebsite, which stays true when the flag is absent.
 */
package com.telvinor.android.repositories.idealbanks

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.core.Commit
import java.io.Serializable

/**
 * A bank that takes iDEAL payments: &lt;bk&gt;&lt;id&gt;…&lt;/id&gt;&lt;nm&gt;name&lt;/nm&gt;&lt;mw&gt;1 when it has a
 * mobile website&lt;/mw&gt;&lt;/bk&gt;.
 */
@Root(name = "bk", strict = false)
class IdealBank : Serializable {

    @field:Element(name = "id")
    var id: String = ""

    @field:Element(name = "nm")
    var name: String = ""

    /**
     * Transient keeps the raw flag out of Java serialization; only the parsed hasMobileWebsite
     * travels.
     */
    @field:Element(name = "mw", required = false)
    @Transient
    private var mobileWebsite: String? = null

    var hasMobileWebsite: Boolean = true

    /**
     * Simple XML runs this after filling the fields; " 1 " or "TRUE" give true, "0" gives false,
     * and an absent flag leaves the default.
     */
    @Commit
    private fun commit() {
        mobileWebsite?.trim()?.let { hasMobileWebsite = it == "1" || it.equals("true", ignoreCase = true) }
    }
}
