package com.telvinor.android.repositories.tipping.result

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A placed tip payment: &lt;tpp&gt;&lt;ik&gt;invoice key&lt;/ik&gt;&lt;pu&gt;payment page url&lt;/pu&gt;&lt;/tpp&gt;; pu is absent
 * when the tip was paid at once (Google Pay).
 */
@Root(name = "tpp", strict = false)
class TippingPlacePaymentData : RequestResult() {

    @field:Element(name = "ik", required = false)
    var invoiceKey: String? = null

    @field:Element(name = "pu", required = false)
    var paymentUrl: String? = null
}
