package com.telvinor.android.repositories.userinfo.models

import java.io.Serializable

/** An address saved in the user's account, as the login answer lists it. */
data class UserAddress(
    val addressId: String = "",
    val street: String = "",
    val houseNumber: String = "",
    val postcode: String = "",
    val city: String = ""
) : Serializable
