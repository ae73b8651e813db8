/*
 * Describes a named group of addition ids shown as a spinner or as checkboxes, with Gson mapping
 * the JSON names and codes onto these fields.
 */
package com.telvinor.android.repositories.menu.model.products

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AdditionGroup constructor(
        val name: String,
        val type: LayoutType,
        @SerializedName("additionProductsIds")
        val additionIds: List<String>
): Serializable {
    val id: String
        get() = uniqueId
    /**
     * Built from the layout code plus the joined ids; for example, SPINNER with ids a and b gives
     * 1ab.
     */
    val uniqueId: String
        get() = type.type.toString() + additionIds.joinToString("")

    enum class LayoutType(val type: Int) {
        // JSON codes 1 and 3 both map to SPINNER.
        @SerializedName(value = "1", alternate = ["3"])
        SPINNER(1),
        @SerializedName("2")
        CHECKBOX(2)
    }

    companion object {
        private const val serialVersionUID = -1L
    }
}
