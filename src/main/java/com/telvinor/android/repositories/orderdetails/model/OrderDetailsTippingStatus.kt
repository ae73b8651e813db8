package com.telvinor.android.repositories.orderdetails.model

import java.math.BigDecimal

/**
 * What the server says about tipping for one order: whether a tip can still be given, and the
 * amount already tipped (null when none was given).
 */
data class OrderDetailsTippingStatus(
    val isTippable: Boolean,
    val amount: BigDecimal?
)
