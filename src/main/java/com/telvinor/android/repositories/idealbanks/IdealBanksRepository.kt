package com.telvinor.android.repositories.idealbanks

/**
 * The banks the user can pick for an iDEAL payment at checkout. The checkout is not part of this
 * build yet, so nothing asks for them so far.
 */
interface IdealBanksRepository {

    companion object {
        fun create(remoteDataSource: IdealBanksRemoteDataSource): IdealBanksRepository =
            IdealBanksRepositoryImpl(remoteDataSource)
    }
}

private class IdealBanksRepositoryImpl(
    private val remoteDataSource: IdealBanksRemoteDataSource
) : IdealBanksRepository
