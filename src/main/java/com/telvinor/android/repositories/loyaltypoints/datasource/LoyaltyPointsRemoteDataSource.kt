/*
 * Builds the loyalty points request from the user's credentials and the country and lets
 * requestXml parse the answer as LoyaltyPointsResult. It then reduces the parsed answer to the
 * point count alone.
 */
package com.telvinor.android.repositories.loyaltypoints.datasource

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsResult
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.user.User

/** The server call for the user's loyalty points. */
class LoyaltyPointsRemoteDataSource(private val requestHelper: RequestHelper) : DataSourceAbstract {

    /**
     * A missing email or token is sent as an empty string, and the site code is sent in text form.
     */
    suspend fun getLoyaltyPoints(user: User, country: Country): RequestResponse<Int> =
        requestXml(
            requestHelper.getLoyaltyPoints(user.email.orEmpty(), user.token.orEmpty(), country.countryInternalCode, country.sitecode.toString())
                .create(ApiRequestManager::class.java).deferred,
            LoyaltyPointsResult::class.java
        ) { it.points }
}
