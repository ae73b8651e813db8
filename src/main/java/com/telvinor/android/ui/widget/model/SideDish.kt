package com.telvinor.android.ui.widget.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A group of choices shown together in the product panel. SPINNER and SIZE groups take exactly one
 * choice (a drop-down), CHECKBOX groups any number. Used as a map key, so equality covers all
 * fields.
 */
data class SideDish(
    val name: String,
    val type: Type,
    val choices: List<Choice>?
) : Parcelable {

    enum class Type {
        CHECKBOX,
        SPINNER,
        SIZE
    }

    /**
     * True when picking a choice replaces the previous one.
     */
    val singleChoice: Boolean
        get() = type == Type.SPINNER || type == Type.SIZE

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        Type.values()[parcel.readInt()],
        if (parcel.readInt() == 0) null else mutableListOf<Choice>().also { parcel.readTypedList(it, Choice.CREATOR) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(type.ordinal)
        // A flag before the list tells a null list from an empty one.
        parcel.writeInt(if (choices == null) 0 else 1)
        choices?.let { parcel.writeTypedList(it) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SideDish> {
        override fun createFromParcel(parcel: Parcel): SideDish = SideDish(parcel)

        override fun newArray(size: Int): Array<SideDish?> = arrayOfNulls(size)
    }
}
