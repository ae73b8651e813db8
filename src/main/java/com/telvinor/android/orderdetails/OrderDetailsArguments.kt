/*
 * Carries an order's identifiers, restaurant, pricing and display flags as one immutable value
 * that can be written to a Parcel and passed through Android Bundles or Intents.
 */
package com.telvinor.android.orderdetails

import android.os.Parcelable
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.orderdetails.model.OrderDetailsProduct
import java.math.BigDecimal
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from all constructor properties; nullable fields without
 * defaults, such as orderNumber, must still be passed, possibly as null, while price fields
 * default to null and the up button defaults to shown.
 */
@Parcelize
data class OrderDetailsArguments(
    val orderId: String,
    val orderNumber: String?,
    val foodTrackerUrl: String?,
    val foodTrackerSharableUrl: String?,
    val foodTrackerEnabled: Boolean = true,
    val restaurantId: String?,
    val restaurantName: String?,
    val restaurantLogoUrl: String?,
    val restaurantLocation: RestaurantListLocation?,
    val orderMode: OrderMode?,
    val products: List<OrderDetailsProduct>? = null,
    val discount: BigDecimal? = null,
    val deliveryCost: BigDecimal? = null,
    val transactionCost: BigDecimal? = null,
    val paymentMethodReference: Int? = null,
    val totalPrice: BigDecimal? = null,
    val showHeaderLogo: Boolean = false,
    val showUpButton: Boolean = true,
    val showNewOrderButton: Boolean = false,
    val deliveryAreaId: String? = null,
    val deliveryAreaName: String? = null
) : Parcelable
