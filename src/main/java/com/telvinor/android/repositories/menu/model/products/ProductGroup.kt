/*
 * Represents a menu product with its category and its sizes keyed by string, usable as a menu view
 * item and as a food-information source. Availability follows the category's opening status, and
 * size lookups filter by order mode.
 */
package com.telvinor.android.repositories.menu.model.products

import com.telvinor.android.deprecateddata.MenuViewType
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.model.Category
import com.telvinor.android.repositories.menu.model.FoodInformation
import com.telvinor.android.repositories.menu.model.FoodInformationProvider
import java.io.Serializable

data class ProductGroup(
    val id: String,
    override val name: String,
    val description: String? = null,
    val imagePath: String? = null,
    val category: Category,
    val productSizes: Map<String, ProductSize> = emptyMap(),
    val productSizesIds: List<String> = emptyList(),
    override val foodInformation: FoodInformation? = null
) : Serializable, MenuViewType, FoodInformationProvider {
    /**
     * Throws when productSizes is empty, because first() has no fallback.
     */
    val defaultSize: ProductSize
        get() = productSizes.values.first()

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var searchScore: Double = 0.0

    /**
     * Only CLOSED makes the group unavailable.
     */
    fun isAvailable(): Boolean {
        return category.openingStatus != OpeningStatus.CLOSED
    }

    /**
     * Returns null when no size supports the mode, unlike defaultSize.
     */
    fun getDefaultSizeByOrderMode(orderMode: OrderMode): ProductSize? {
        return productSizes.values.firstOrNull { it.isOrderModeSupported(orderMode) }
    }

    fun getProductSizesByOrderMode(orderMode: OrderMode): List<ProductSize> {
        return productSizes.values.filter { it.isOrderModeSupported(orderMode) }
    }
}
