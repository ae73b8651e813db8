package com.telvinor.android.repositories.menu.model.discounts

import com.telvinor.android.repositories.enums.OrderMode
import java.io.Serializable
import java.math.BigDecimal
import java.util.Calendar

/**
 * A discount of the menu. It applies on one weekday (Calendar.DAY_OF_WEEK, Sunday is 1) in its
 * order mode; DELIVERY_AND_PICKUP applies in both modes. productIdGroups lists the groups of
 * product size ids the discount covers; amount is read by calculationType, and
 * calculateAdditions says whether the side dishes' prices count too.
 */
abstract class DiscountAbstract(
        val id: String,
        val name: String,
        val description: String?,
        val calculationType: DiscountCalculationType,
        val amount: BigDecimal,
        val calculateAdditions: Boolean,
        val orderMode: OrderMode,
        val weekday: Int,
        val productIdGroups: List<List<String>>
) : Serializable {

    /**
     * True on the discount's weekday when the discount serves the given order mode.
     */
    fun isAvailable(date: Calendar, orderMode: OrderMode): Boolean =
            isAvailable(date) && this.orderMode.isActiveOrderMode(orderMode)

    /**
     * True when date falls on the discount's weekday, whatever the order mode.
     */
    fun isAvailable(date: Calendar): Boolean = date.get(Calendar.DAY_OF_WEEK) == weekday

    companion object {
        private const val serialVersionUID = -1L
    }
}
