package com.telvinor.android.ui.widget.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * One selectable entry of a side dish (or one size, for a side dish of type SIZE) as shown in the
 * product panel: its price in the current order mode, whether the food information button shows,
 * the warning line under it, whether it is excluded from the minimum order value, and the text a
 * screen reader speaks for it.
 */
data class Choice(
    val id: String,
    val name: String,
    val price: BigDecimal,
    val showFoodInfoImage: Boolean,
    val infoWarning: String?,
    val excludedFromMinimum: Boolean,
    val contentDescription: String
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        BigDecimal(parcel.readString() ?: "0"),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        // The plain string keeps the scale, so a restored price equals the original one.
        parcel.writeString(price.toPlainString())
        parcel.writeInt(if (showFoodInfoImage) 1 else 0)
        parcel.writeString(infoWarning)
        parcel.writeInt(if (excludedFromMinimum) 1 else 0)
        parcel.writeString(contentDescription)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Choice> {
        override fun createFromParcel(parcel: Parcel): Choice = Choice(parcel)

        override fun newArray(size: Int): Array<Choice?> = arrayOfNulls(size)
    }
}
