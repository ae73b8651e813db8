package com.telvinor.android.repositories.personalinformation.datasources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.personalinformation.model.NewsletterStatusResult
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager

/**
 * The server calls for the personal information of the user: whether an e-mail address is
 * subscribed to the newsletter of a country.
 */
class PersonalInformationDataSource(private val requestHelper: RequestHelper) : DataSourceAbstract {

    suspend fun getNewsletterSubscription(email: String, isLoggedIn: Boolean, country: Country): RequestResponse<Boolean> =
        requestXml(
            requestHelper.getNewsletterStatus(email, isLoggedIn, country.countryInternalCode, country.sitecode.toString())
                .create(ApiRequestManager::class.java).deferred,
            NewsletterStatusResult::class.java
        ) { it.subscribed == 1 }
}
