package com.telvinor.android.repositories.restaurant

import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode

/**
 * What the restaurant models share: the last known opening status per order mode.
 */
interface RestaurantModel {

    val deliveryOpeningStatus: OpeningStatus?

    val pickupOpeningStatus: OpeningStatus?

    /**
     * The status for orderMode; an unknown status counts as closed. For delivery and pickup
     * together it is the more open of the two (OPEN before PREORDER before CLOSED).
     */
    fun getOpeningStatus(orderMode: OrderMode): OpeningStatus {
        val delivery = deliveryOpeningStatus ?: OpeningStatus.CLOSED
        val pickup = pickupOpeningStatus ?: OpeningStatus.CLOSED
        return when (orderMode) {
            OrderMode.DELIVERY -> delivery
            OrderMode.PICKUP -> pickup
            OrderMode.DELIVERY_AND_PICKUP -> if (delivery.ordinal <= pickup.ordinal) delivery else pickup
        }
    }
}
