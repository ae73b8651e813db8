/*
 * Builds the app's tip payment methods from the data model list, one for one and in order, each
 * with its banks.
 */
package com.telvinor.android.core.tipping.mapper

import com.telvinor.android.core.tipping.model.TippingPaymentMethod
import com.telvinor.android.repositories.tipping.model.TippingPaymentMethodDataModelList
import javax.inject.Inject

class TippingPaymentMethodMapper @Inject constructor() {

    /**
     * Copies id, name and banks field by field; a data list with no payment methods gives an empty
     * list.
     */
    fun map(data: TippingPaymentMethodDataModelList): List<TippingPaymentMethod> =
        data.paymentMethods.map { method ->
            TippingPaymentMethod(
                method.id,
                method.name,
                method.banks.map { TippingPaymentMethod.Bank(it.id, it.name) }
            )
        }
}
