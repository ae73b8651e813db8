package com.telvinor.android.activity.basket

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A product that the other order mode does not serve. Parcelable so that lists of these can be
 * passed as Intent extras.
 */
@Parcelize
data class ProductAvailabilityChange(
    val productName: String
) : Parcelable
