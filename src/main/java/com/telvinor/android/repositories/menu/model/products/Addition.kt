/*
 * Models an addition with separate delivery and pickup prices and optional food information,
 * serializable so it can be passed between components. The price lookup chooses a price by order
 * mode, and the food-information check decides whether there is anything worth showing.
 */
package com.telvinor.android.repositories.menu.model.products

import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.model.FoodInformation
import com.telvinor.android.repositories.menu.model.FoodInformationProvider
import java.io.Serializable
import java.math.BigDecimal

data class Addition(
        val id: String,
        override val name: String,
        val deliveryPrice: BigDecimal,
        val pickupPrice: BigDecimal,
        val isExcludedFromMinCost: Boolean = false,
        override val foodInformation: FoodInformation?
) : Serializable, FoodInformationProvider {

    /**
     * Returns false when foodInformation is null, because both lists then read as null; two empty
     * lists with blank nutrition facts also give false.
     */
    fun hasFoodInformation(): Boolean {
        val additives = foodInformation?.additives
        val allergens = foodInformation?.allergens
        // Both lists must be present; then any non-empty list or non-blank nutrition facts counts
        return additives != null && allergens != null &&
                (additives.isNotEmpty() || allergens.isNotEmpty() ||
                        !foodInformation?.nutritionFacts.isNullOrBlank())
    }

    /**
     * Any mode other than DELIVERY or PICKUP prices the addition at zero.
     */
    fun getPrice(orderMode: OrderMode): BigDecimal {
        return when (orderMode) {
            OrderMode.DELIVERY -> deliveryPrice
            OrderMode.PICKUP -> pickupPrice
            else -> BigDecimal.ZERO
        }
    }
}
