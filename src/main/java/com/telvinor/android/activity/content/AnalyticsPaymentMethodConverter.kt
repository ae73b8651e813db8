/*
 * Maps the numeric payment-method id used in the order flow to the enum that analytics events
 * take. It is a stateless, injectable one-to-one table with a single fallback.
 */
package com.telvinor.android.activity.content

import com.telvinor.android.analytics.AnalyticsPaymentMethod
import javax.inject.Inject

class AnalyticsPaymentMethodConverter @Inject constructor() {
    /**
     * Fourteen ids are mapped; any other id falls to NOT_SELECTED. For example, convert(18) gives
     * PAYPAL, while convert(5) gives NOT_SELECTED because 5 has no branch.
     */
    fun convert(paymentMethod: Int): AnalyticsPaymentMethod {
        return when (paymentMethod) {
            2 -> AnalyticsPaymentMethod.PIN_AT_HOME
            0 -> AnalyticsPaymentMethod.CASH
            3 -> AnalyticsPaymentMethod.IDEAL
            4 -> AnalyticsPaymentMethod.CREDIT_CARD_AT_DOOR
            6 -> AnalyticsPaymentMethod.CREDIT_CARD
            15 -> AnalyticsPaymentMethod.KLARNA
            16 -> AnalyticsPaymentMethod.MISTER_CASH
            18 -> AnalyticsPaymentMethod.PAYPAL
            30 -> AnalyticsPaymentMethod.GOOGLE_PAY
            31 -> AnalyticsPaymentMethod.PAY_U
            13 -> AnalyticsPaymentMethod.VOUCHER
            20 -> AnalyticsPaymentMethod.BANCONTACT
            26 -> AnalyticsPaymentMethod.POSTFINANCE
            34 -> AnalyticsPaymentMethod.TAKEAWAY_PAY
            else -> AnalyticsPaymentMethod.NOT_SELECTED
        }
    }
}
