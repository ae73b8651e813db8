package com.telvinor.android.repositories.idealbanks

import com.telvinor.android.repositories.service.RequestResponse

/**
 * The banks the user can pick for an iDEAL payment at checkout, asked once per country and kept
 * while the app runs.
 */
interface IdealBanksRepository {

    suspend fun getBanks(countryInternalCode: String): RequestResponse<List<IdealBank>>

    companion object {
        fun create(remoteDataSource: IdealBanksRemoteDataSource): IdealBanksRepository =
            IdealBanksRepositoryImpl(remoteDataSource)
    }
}

private class IdealBanksRepositoryImpl(
    private val remoteDataSource: IdealBanksRemoteDataSource
) : IdealBanksRepository {

    private val banks = mutableMapOf<String, RequestResponse<List<IdealBank>>>()

    override suspend fun getBanks(countryInternalCode: String): RequestResponse<List<IdealBank>> =
        banks[countryInternalCode] ?: remoteDataSource.request(countryInternalCode).also { response ->
            if (response.isSuccessful) banks[countryInternalCode] = response
        }
}
