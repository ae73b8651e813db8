package com.telvinor.android.repositories.menu.model.discounts

/**
 * How a discount's amount is applied: taken off the price (AMOUNT), charged instead of the price
 * (SPECIAL_PRICE), or taken off as a percentage of the price (PERCENTAGE). value is the number
 * the server sends.
 */
enum class DiscountCalculationType(val value: Int) {
    AMOUNT(1),
    SPECIAL_PRICE(2),
    PERCENTAGE(3);

    companion object {
        /**
         * Null for a number that names no calculation type.
         */
        @JvmStatic
        fun getValue(value: Int): DiscountCalculationType? = values().firstOrNull { it.value == value }
    }
}
