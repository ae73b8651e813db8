package com.telvinor.android.repositories.menu.model.discounts

import com.telvinor.android.repositories.enums.OrderMode
import java.math.BigDecimal

/**
 * A discount on the whole order once its value reaches minimumAmount.
 */
class OrderDiscount(
        id: String,
        name: String,
        description: String?,
        calculationType: DiscountCalculationType,
        amount: BigDecimal,
        calculateAdditions: Boolean,
        orderMode: OrderMode,
        weekday: Int,
        productIdGroups: List<List<String>>,
        val minimumAmount: BigDecimal
) : DiscountAbstract(id, name, description, calculationType, amount, calculateAdditions, orderMode, weekday, productIdGroups)
