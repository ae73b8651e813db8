package com.telvinor.android.core.checkout.model

import java.math.BigDecimal

/** A company budget the user can pay (part of) the order with at checkout, and whether it is chosen. */
class TakeawayPayAllowanceModelView(
    val companyName: String,
    val amount: BigDecimal,
    var isChecked: Boolean = false
)
