package com.telvinor.android.requests.parameters

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.user.UserSocialType

/**
 * The values of "userauth": the user name or e-mail address with the stored credentials, or the
 * token of a social login, and the country and client id the login is made with.
 */
class UserLoginRequestParameter @JvmOverloads constructor(
    var clientId: String? = null,
    var userName: String? = null,
    var country: Country? = null,
    var credentials: String? = null,
    var socialToken: String? = null,
    var socialType: UserSocialType = UserSocialType.NotSocial
) : RequestParameter()
