package com.telvinor.android.repositories.addresses.model

import java.io.Serializable

/**
 * A postal address with its coordinates; every part may be missing.
 */
data class Address(
    var street: String? = null,
    var houseNumber: String? = null,
    var postcode: String? = null,
    var city: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null
) : Serializable {

    /**
     * The parts that are present, e.g. "Main St 5, 1234 Town"; empty when none is.
     */
    val formattedAddress: String
        get() = listOf(
            listOfNotNull(street, houseNumber).filter { it.isNotBlank() }.joinToString(" "),
            listOfNotNull(postcode, city).filter { it.isNotBlank() }.joinToString(" ")
        ).filter { it.isNotEmpty() }.joinToString(", ")
}
