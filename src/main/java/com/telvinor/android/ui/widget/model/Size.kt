package com.telvinor.android.ui.widget.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * One size of a product as shown in the product panel, with its price in the current order mode
 * and the side dishes that belong to it.
 */
data class Size(
    val id: String,
    val name: String,
    val price: BigDecimal,
    val showFoodInfoImage: Boolean,
    val excludedFromMinimum: Boolean,
    val sideDishes: List<SideDish>
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        BigDecimal(parcel.readString() ?: "0"),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        mutableListOf<SideDish>().also { parcel.readTypedList(it, SideDish.CREATOR) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(price.toPlainString())
        parcel.writeInt(if (showFoodInfoImage) 1 else 0)
        parcel.writeInt(if (excludedFromMinimum) 1 else 0)
        parcel.writeTypedList(sideDishes)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Size> {
        override fun createFromParcel(parcel: Parcel): Size = Size(parcel)

        override fun newArray(size: Int): Array<Size?> = arrayOfNulls(size)
    }
}
