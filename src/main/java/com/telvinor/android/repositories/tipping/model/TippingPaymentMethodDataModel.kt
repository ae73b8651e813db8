package com.telvinor.android.repositories.tipping.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * One way to pay a tip: &lt;pm&gt;&lt;id&gt;30&lt;/id&gt;&lt;nm&gt;Google Pay&lt;/nm&gt;&lt;bks&gt;&lt;bk&gt;&lt;id/&gt;&lt;nm/&gt;&lt;/bk&gt;*&lt;/bks&gt;&lt;/pm&gt;,
 * with the banks to choose from when the method needs one.
 */
@Root(name = "pm", strict = false)
class TippingPaymentMethodDataModel {

    @field:Element(name = "id")
    var id: Int = 0

    @field:Element(name = "nm", required = false)
    var name: String = ""

    @field:ElementList(name = "bks", entry = "bk", required = false)
    var banks: ArrayList<Bank> = ArrayList()

    @Root(name = "bk", strict = false)
    class Bank {
        @field:Element(name = "id")
        var id: String = ""

        @field:Element(name = "nm", required = false)
        var name: String = ""
    }
}
