/*
 * Carries the invoice key of the payment whose state is asked for.
 */
package com.telvinor.android.repositories.tipping.paymentstatus.parameters

import com.telvinor.android.repositories.service.IRequestParameters

data class TippingPaymentStatusParameters(
    val invoiceKey: String
) : IRequestParameters
