package com.telvinor.android.repositories.orderdetails.model

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.android.parcel.Parcelize

/**
 * One line of an order: how many of which product, with its chosen side dishes, and what the line
 * cost in total.
 */
@Parcelize
data class OrderDetailsProduct(
    val quantity: Int,
    val name: String,
    val additions: List<String>,
    val price: BigDecimal
) : Parcelable
