package com.telvinor.android.repositories.googleplaces.sources

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.googleplaces.model.WSReverseGeocodeResult
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import retrofit2.Response

/**
 * Asks the web service which place lies at a position (getdatafromgeolocation), answered with
 * &lt;ld&gt;&lt;tn&gt;town&lt;/tn&gt;&lt;pr&gt;province&lt;/pr&gt;&lt;cy&gt;country iso&lt;/cy&gt;&lt;pc&gt;postcode&lt;/pc&gt;&lt;/ld&gt;.
 * Any failure, network or parsing, gives status -1 with the parsed error.
 */
class ReverseGeocodeDataSource(
    val requestHelper: RequestHelper
) : CoroutineDataSource<ReverseGeocodeParams, WSReverseGeocodeResult>, DataSourceAbstract {

    override suspend fun request(params: ReverseGeocodeParams): RequestResponse<WSReverseGeocodeResult> =
        try {
            processWsResponse(requestHelper.getReverseGeocode(params).create(ApiRequestManager::class.java)
                .deferred.await())
        } catch (t: Throwable) {
            TakeawayLog.log(t)
            RequestResponse(-1, requestError = RequestErrorParser.parse(t))
        }

    private fun processWsResponse(wsResponse: Response<RequestResult>): RequestResponse<WSReverseGeocodeResult> {
        val statusCode = wsResponse.code()
        if (!wsResponse.isSuccessful) {
            return RequestResponse(statusCode, errorBody = wsResponse.errorBody())
        }
        val result = wsResponse.body() as RequestResult
        val requestError = result.requestError?.let { convertRequestError(it) }
        val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }
        val data = if (requestError == null && emergencyMessage == null && result is WSReverseGeocodeResult) {
            result
        } else null
        return RequestResponse(statusCode, data, null, requestError, emergencyMessage, wsResponse.headers())
    }
}
