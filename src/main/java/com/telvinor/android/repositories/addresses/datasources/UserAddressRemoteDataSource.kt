package com.telvinor.android.repositories.addresses.datasources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper

/** The server calls for the addresses saved in the user's account. */
class UserAddressRemoteDataSource(private val requestHelper: RequestHelper)
