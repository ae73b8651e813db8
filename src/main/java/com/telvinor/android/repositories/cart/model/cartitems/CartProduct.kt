package com.telvinor.android.repositories.cart.model.cartitems

import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.model.products.Addition
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import com.telvinor.android.repositories.menu.model.products.ProductSize
import java.math.BigDecimal

/**
 * One unit of a product as picked on the menu: a size of a product group with the additions
 * chosen for it.
 */
class CartProduct @JvmOverloads constructor(
    val productGroup: ProductGroup,
    val productSize: ProductSize,
    var additions: List<Addition> = emptyList()
) {

    val sizeId: String
        get() = productSize.id

    /**
     * The group name, with the size in brackets when the group has several sizes, e.g.
     * "Pizza Margherita [30 cm]".
     */
    val name: String
        get() = if (productGroup.productSizes.size > 1) "${productGroup.name} [${productSize.name}]" else productGroup.name

    val categoryName: String
        get() = productGroup.category.name

    /**
     * The size's price in the order mode, plus the additions' prices when includeAdditions.
     */
    fun getPrice(orderMode: OrderMode, includeAdditions: Boolean): BigDecimal {
        val sizePrice = productSize.getPrice(orderMode)
        if (!includeAdditions) return sizePrice
        return additions.fold(sizePrice) { sum, addition -> sum.add(addition.getPrice(orderMode)) }
    }
}
