/*
 * Parses the status answer of a tip payment; TippingPaymentStatusMapper reads its status text.
 */
package com.telvinor.android.repositories.tipping.paymentstatus.result

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The state of a tip payment: &lt;tps&gt;&lt;st&gt;success|pending|failed|cancelled&lt;/st&gt;&lt;/tps&gt;.
 */
@Root(name = "tps", strict = false)
class TippingPaymentStatusResult : RequestResult() {

    /**
     * Optional, so an answer without st still parses and leaves status null.
     */
    @field:Element(name = "st", required = false)
    var status: String? = null
}
