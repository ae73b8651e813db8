package com.telvinor.android.repositories.user

import java.io.Serializable

/**
 * The account the app is used with: the name or email address it logs in with and the token the
 * server gave at login. A User without a token is a guest, known to the servers by client id.
 */
data class User(
    val usernameOrEmail: String? = null,
    val token: String? = null
) : Serializable {

    val isLoggedIn: Boolean
        get() = !token.isNullOrEmpty()
}
