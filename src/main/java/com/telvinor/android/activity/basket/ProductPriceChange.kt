/*
 * Parcelable record of one product name with its old and new BigDecimal prices, so it can travel
 * in Intent extras.
 */
package com.telvinor.android.activity.basket

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProductPriceChange(
    val productName: String,
    val oldPrice: BigDecimal,
    val newPrice: BigDecimal
) : Parcelable
