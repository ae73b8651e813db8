package com.telvinor.android.repositories.cleanup.model.requestresult.error

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import java.io.Serializable

/**
 * An error answer: &lt;er&gt;&lt;ec&gt;code&lt;/ec&gt;&lt;et&gt;text&lt;/et&gt;&lt;/er&gt;. Both elements are
 * required, so no other answer validates as one.
 */
@Root(name = "er")
class RequestErrorLegacy : Serializable {

    @field:Element(name = "ec")
    var errorCode: Int = 0

    @field:Element(name = "et", data = true)
    var errorMessage: String = ""
}
