package com.telvinor.android.repositories.userinfo.datasources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper

/** The server calls for the logged-in user's details. */
class UserInfoRemoteDataSource(private val requestHelper: RequestHelper)
