package com.telvinor.android.repositories.menu.model.discounts

import com.telvinor.android.repositories.enums.OrderMode
import java.math.BigDecimal

/**
 * A discount on every product of its product id groups.
 */
class ProductDiscount(
        id: String,
        name: String,
        description: String?,
        calculationType: DiscountCalculationType,
        amount: BigDecimal,
        calculateAdditions: Boolean,
        orderMode: OrderMode,
        weekday: Int,
        productIdGroups: List<List<String>>
) : DiscountAbstract(id, name, description, calculationType, amount, calculateAdditions, orderMode, weekday, productIdGroups)
