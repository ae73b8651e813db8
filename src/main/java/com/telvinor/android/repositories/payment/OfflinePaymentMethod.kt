package com.telvinor.android.repositories.payment

import java.math.BigDecimal

/**
 * Settled without a payment provider: at the door or counter (cash, PIN, card, Bancontact at
 * home), or by voucher or company allowance.
 */
class OfflinePaymentMethod(
    id: Int,
    transactionFixed: BigDecimal,
    transactionPercentage: BigDecimal
) : PaymentMethodAbstract(id, transactionFixed, transactionPercentage)
