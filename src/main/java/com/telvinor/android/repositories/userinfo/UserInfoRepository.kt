package com.telvinor.android.repositories.userinfo

import com.telvinor.android.repositories.userinfo.datasources.UserInfoRemoteDataSource

/**
 * The logged-in user's details (name, phone, addresses) from the server, for the checkout, held by
 * GetUserInfo.
 */
class UserInfoRepository(private val remoteDataSource: UserInfoRemoteDataSource)
