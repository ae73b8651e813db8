package com.telvinor.android.repositories.userinfo

import com.telvinor.android.repositories.userinfo.datasources.UserInfoRemoteDataSource

/**
 * The logged-in user's details (name, phone, addresses) from the server, for the checkout. The
 * checkout is not part of this build yet.
 */
class UserInfoRepository(private val remoteDataSource: UserInfoRemoteDataSource)
