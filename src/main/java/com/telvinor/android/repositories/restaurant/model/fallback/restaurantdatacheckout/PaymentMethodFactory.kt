package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import com.telvinor.android.repositories.payment.OfflinePaymentMethod
import com.telvinor.android.repositories.payment.OnlinePaymentMethod
import com.telvinor.android.repositories.payment.PaymentMethodAbstract
import java.math.BigDecimal

class PaymentMethodFactory {

    /**
     * The payment method with this id, or null for an id the app does not know.
     */
    fun create(id: Int, transactionFixed: BigDecimal, transactionPercentage: BigDecimal): PaymentMethodAbstract? =
        when (id) {
            // iDEAL, credit card, Klarna, Bancontact, PayPal, PostFinance, Google Pay, PayU
            3, 6, 15, 16, 18, 26, 30, 31 -> OnlinePaymentMethod(id, transactionFixed, transactionPercentage)
            // cash, PIN at home, voucher, credit card at the door, Bancontact at home, company allowance
            0, 2, 4, 13, 20, 34 -> OfflinePaymentMethod(id, transactionFixed, transactionPercentage)
            else -> null
        }
}
