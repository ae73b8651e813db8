package com.telvinor.android.repositories.config.country

import com.telvinor.android.repositories.enums.Language
import java.io.Serializable

data class Cuisine(val id: Int, val name: Map<Language, String>) : Serializable {

    companion object {
        /** Stands for all cuisines in the cuisine chips. */
        @JvmField
        val CUISINE_ALL = Cuisine(-1, emptyMap())
    }
}
