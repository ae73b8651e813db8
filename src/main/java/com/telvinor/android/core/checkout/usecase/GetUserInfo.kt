package com.telvinor.android.core.checkout.usecase

import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.repositories.userinfo.UserInfoRepository

/**
 * Gets the logged-in user's details for the checkout from the user info repository, for the
 * current country. UserModule hands it to CheckoutViewModel, which asks it for nothing.
 */
class GetUserInfo(
    private val configRepository: ConfigRepository,
    private val userRepository: UserRepository,
    private val userInfoRepository: UserInfoRepository
)
