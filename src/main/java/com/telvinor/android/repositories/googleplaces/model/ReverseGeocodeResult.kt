package com.telvinor.android.repositories.googleplaces.model

import java.io.Serializable

/**
 * The address found at a position. Serializable because UserLocationNominatim keeps it.
 */
interface ReverseGeocodeResult : Serializable {
    val street: String?
    val adminArea2: String?
    val adminArea1: String?
    val city: String?
    val country: String?
    val postcode: String?
}
