package com.telvinor.android.repositories.user

import com.telvinor.android.repositories.CoroutineContextProvider

/**
 * The details the user typed in at checkout (name, phone, address), kept on the device for the
 * next order. The checkout is not part of this build yet, so nothing reads or writes them so far.
 */
interface UserDetailsRepository {

    companion object {
        fun create(dispatchers: CoroutineContextProvider): UserDetailsRepository =
            UserDetailsRepositoryImpl(dispatchers)
    }
}

private class UserDetailsRepositoryImpl(
    private val dispatchers: CoroutineContextProvider
) : UserDetailsRepository
