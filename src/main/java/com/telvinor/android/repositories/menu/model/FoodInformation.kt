package com.telvinor.android.repositories.menu.model

import com.telvinor.android.repositories.enums.MeasureUnit
import java.io.Serializable
import java.math.BigDecimal

/**
 * Allergens, additives and the extra facts of a product or side dish. unitAmount is in [unit]
 * (kilograms or litres), and the prices per unit are per kilogram or per litre accordingly.
 */
data class FoodInformation(
        val allergens: List<String>?,
        val additives: List<String>?,
        val caffeine: Double?,
        val alcoholPerVolume: Double?,
        val depositAmount: BigDecimal?,
        val unit: MeasureUnit?,
        val unitAmount: Double?,
        val deliveryPricePerUnit: BigDecimal?,
        val pickupPricePerUnit: BigDecimal?,
        val nutritionFacts: String?
) : Serializable {

    /**
     * True only when both the allergen and the additive lists are set and at least one of them
     * has entries.
     */
    fun hasFoodAInfo(): Boolean {
        return allergens != null && additives != null && (allergens.isNotEmpty() || additives.isNotEmpty())
    }

    companion object {
        private const val serialVersionUID = -1L
    }
}
