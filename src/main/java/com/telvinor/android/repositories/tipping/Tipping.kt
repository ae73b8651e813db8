package com.telvinor.android.repositories.tipping

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.orderdetails.model.OrderDetailsTippingStatus
import java.math.BigDecimal
import javax.inject.Inject

/**
 * The rules of driver tipping: the countries that offer it, and which orders can take a tip.
 */
class Tipping @Inject constructor() {

    /**
     * Keyed by countryInternalCode.
     */
    fun isEnabledForCountry(country: Country): Boolean = when (country.countryInternalCode) {
        // NL
        "1" -> true
        // DE
        "2" -> true
        // BE
        "3" -> true
        // AT
        "5" -> true
        // CH
        "6" -> true
        // LU
        "10" -> true

        else -> false
    }

    /**
     * Only a driver can be tipped, so only delivery orders the server still takes a tip for.
     */
    fun isEnabledForOrder(orderMode: OrderMode, tippingStatus: OrderDetailsTippingStatus): Boolean =
        orderMode == OrderMode.DELIVERY && tippingStatus.isTippable

    fun hasTippedForOrder(tippingStatus: OrderDetailsTippingStatus): Boolean =
        (tippingStatus.amount ?: BigDecimal.ZERO).signum() > 0
}
