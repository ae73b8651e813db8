package com.telvinor.android.repositories.payment

import java.math.BigDecimal

/**
 * Paid through a payment provider while ordering (iDEAL, credit card, Klarna, Bancontact, PayPal,
 * PostFinance, Google Pay, PayU); the order waits for the provider's payment status.
 */
class OnlinePaymentMethod(
    id: Int,
    transactionFixed: BigDecimal,
    transactionPercentage: BigDecimal
) : PaymentMethodAbstract(id, transactionFixed, transactionPercentage)
