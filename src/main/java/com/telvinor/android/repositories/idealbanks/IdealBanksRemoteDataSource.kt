/*
 * Builds the request for a country's banks, lets requestXml parse the answer as IdealBanksResult,
 * and maps it to the list of banks.
 */
package com.telvinor.android.repositories.idealbanks

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager

/** The server call for the banks that take iDEAL payments. */
class IdealBanksRemoteDataSource(private val requestHelper: RequestHelper) : DataSourceAbstract {

    /**
     * A parsed answer without any bank entries yields an empty list, not null.
     */
    suspend fun request(countryInternalCode: String): RequestResponse<List<IdealBank>> =
        requestXml(
            requestHelper.getIdealBanks(countryInternalCode).create(ApiRequestManager::class.java).deferred,
            IdealBanksResult::class.java
        ) { it.banks ?: emptyList() }
}
