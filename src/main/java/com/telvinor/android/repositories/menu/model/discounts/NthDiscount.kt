package com.telvinor.android.repositories.menu.model.discounts

import com.telvinor.android.repositories.enums.OrderMode
import java.math.BigDecimal

/**
 * A discount on the productNumber-th product of its product id groups (e.g. the 2nd pizza); with
 * repeat, on every productNumber-th one.
 */
class NthDiscount(
        id: String,
        name: String,
        description: String?,
        calculationType: DiscountCalculationType,
        amount: BigDecimal,
        calculateAdditions: Boolean,
        orderMode: OrderMode,
        weekday: Int,
        productIdGroups: List<List<String>>,
        val productNumber: Int,
        val repeat: Boolean
) : DiscountAbstract(id, name, description, calculationType, amount, calculateAdditions, orderMode, weekday, productIdGroups)
