package com.telvinor.android.repositories.tipping.mapper

import com.telvinor.android.repositories.tipping.result.TipPayment
import com.telvinor.android.repositories.tipping.result.TippingPlacePaymentData
import javax.inject.Inject

class TippingPlacePaymentMapper @Inject constructor() {

    /**
     * Null when the answer has no invoice key; a payment url makes it a [TipPayment.ByLink].
     */
    fun mapToDomain(data: TippingPlacePaymentData): TipPayment? {
        val invoiceKey = data.invoiceKey?.takeIf { it.isNotEmpty() } ?: return null
        val url = data.paymentUrl?.takeIf { it.isNotEmpty() }
        return if (url != null) TipPayment.ByLink(invoiceKey, url) else TipPayment.DirectPayment(invoiceKey)
    }
}
