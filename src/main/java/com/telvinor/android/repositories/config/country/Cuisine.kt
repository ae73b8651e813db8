package com.telvinor.android.repositories.config.country

import android.os.Parcelable
import com.telvinor.android.repositories.enums.Language
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/**
 * Parcelable as well, because the restaurant list keeps the chosen cuisine in its saved state.
 */
@Parcelize
data class Cuisine(val id: Int, val name: Map<Language, String>) : Serializable, Parcelable {

    companion object {
        /** Stands for all cuisines in the cuisine chips. */
        @JvmField
        val CUISINE_ALL = Cuisine(-1, emptyMap())
    }
}
