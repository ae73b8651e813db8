package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.cleanup.model.requestresult.ConfigResult
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.repositories.service.fastly.FastlyRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import retrofit2.Response

/** Loads the list of countries the app serves from the CDN. */
class ConfigRemoteDataSource(private val requestHelper: FastlyRequestHelper) : DataSourceAbstract {

    suspend fun request(language: String, lastModifiedDate: String?): RequestResponse<List<Country>> =
        try {
            processWsResponse(requestHelper.countriesRequest.create(FastlyRequestManager::class.java)
                .getCountriesData(lastModifiedDate, language).await())
        } catch (e: Throwable) {
            RequestResponse(-1, requestError = RequestErrorParser.parse(e))
        }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<List<Country>> {
        val code = response.code()
        if (!response.isSuccessful) {
            return RequestResponse(code, errorBody = response.errorBody())
        }
        val result = response.body() as RequestResult
        val requestError = result.requestError?.let { convertRequestError(it) }
        val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }
        val countries = if (requestError == null && emergencyMessage == null && result is ConfigResult) {
            result.toCountries()
        } else {
            null
        }
        return RequestResponse(code, countries, null, requestError, emergencyMessage, response.headers())
    }
}
