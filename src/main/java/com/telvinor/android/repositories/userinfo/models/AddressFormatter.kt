package com.telvinor.android.repositories.userinfo.models

/**
 * Writes an address line in the country's order: "12 Main Street" where the house number comes
 * first, else "Main Street 12"; with a city, ", City" follows. An empty house number is left out.
 */
class AddressFormatter {

    fun format(houseNumberInFront: Boolean, street: String, houseNumber: String): String {
        val parts = if (houseNumberInFront) listOf(houseNumber, street) else listOf(street, houseNumber)
        return parts.map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ")
    }

    fun format(houseNumberInFront: Boolean, street: String, houseNumber: String, city: String): String =
        format(houseNumberInFront, street, houseNumber) + city.trim().let { if (it.isEmpty()) "" else ", $it" }
}
