package com.telvinor.android.repositories.enums

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** How food reaches the customer; type is the number the servers use. */
@Parcelize
enum class OrderMode(val type: Int) : Parcelable {
    DELIVERY(1),
    DELIVERY_AND_PICKUP(2),
    PICKUP(3);

    /** Whether a restaurant with this mode serves orders in the given mode. */
    fun isActiveOrderMode(orderMode: OrderMode): Boolean = this == orderMode || this == DELIVERY_AND_PICKUP

    companion object {
        /** Unknown numbers count as delivery and pickup. */
        @JvmStatic
        fun getValue(type: Int): OrderMode = values().firstOrNull { it.type == type } ?: DELIVERY_AND_PICKUP
    }
}
