package com.telvinor.android.repositories.addresses

import com.telvinor.android.repositories.addresses.datasources.UserAddressRemoteDataSource

/**
 * The addresses saved in the user's account, from the server. UserModule provides it; no screen
 * asks it for them.
 */
class UserAddressRepository(private val remoteDataSource: UserAddressRemoteDataSource)
