package com.telvinor.android.repositories.addresses

import com.telvinor.android.repositories.addresses.datasources.UserAddressRemoteDataSource

/**
 * The addresses saved in the user's account, from the server. No screen in this build shows them
 * yet.
 */
class UserAddressRepository(private val remoteDataSource: UserAddressRemoteDataSource)
