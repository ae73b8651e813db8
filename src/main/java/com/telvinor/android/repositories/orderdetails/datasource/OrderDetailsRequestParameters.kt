package com.telvinor.android.repositories.orderdetails.datasource

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.service.IRequestParameters
import com.telvinor.android.repositories.user.User

/**
 * Who asks for which order; the local cache keys it by the order and the token or client id.
 */
data class OrderDetailsRequestParameters(
    private val user: User,
    val orderId: String,
    val clientId: String?,
    val country: Country
) : IRequestParameters {

    val email: String
        get() = user.usernameOrEmail ?: ""

    /**
     * Token when logged in, client id otherwise; null gives an empty string.
     */
    val tokenOrClientId: String
        get() = if (user.isLoggedIn) user.token ?: "" else clientId ?: ""

    val useCustomerId: Boolean
        get() = !user.isLoggedIn
}
