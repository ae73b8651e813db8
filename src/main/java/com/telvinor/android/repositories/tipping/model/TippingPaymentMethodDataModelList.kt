/*
 * Holds the payment methods parsed from an XML root named tpm, alongside the fields it inherits
 * from RequestResult; unknown elements are ignored because strict is false.
 */
package com.telvinor.android.repositories.tipping.model

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "tpm", strict = false)
class TippingPaymentMethodDataModelList : RequestResult() {
    /**
     * The list is inline, so items sit directly under the root with no wrapper element; if there
     * are none, the empty ArrayList default stays.
     */
    @field:ElementList(name = "paymentMethods", inline = true, required = false)
    var paymentMethods: List<TippingPaymentMethodDataModel> = ArrayList()
}
