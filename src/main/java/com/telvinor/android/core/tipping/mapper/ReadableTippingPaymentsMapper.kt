/*
 * Turns tip payment methods into the form the user picks from, one for one and in the same order.
 */
package com.telvinor.android.core.tipping.mapper

import com.telvinor.android.core.tipping.model.ReadableTippingBank
import com.telvinor.android.core.tipping.model.ReadableTippingPaymentMethod
import com.telvinor.android.core.tipping.model.TippingPaymentMethod

import javax.inject.Inject

class ReadableTippingPaymentsMapper @Inject constructor() {

    /**
     * The method id also becomes its value as decimal text (30 gives "30"), and a bank's id is its
     * value as it stands.
     */
    fun map(methods: List<TippingPaymentMethod>): List<ReadableTippingPaymentMethod> =
        methods.map { method ->
            ReadableTippingPaymentMethod(
                method.id,
                method.id.toString(),
                method.name,
                method.banks.map { ReadableTippingBank(it.id, it.name) }
            )
        }
}
