package com.telvinor.android.repositories.googleplaces.sources

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.googleplaces.model.WSReverseGeocodeResult
import com.telvinor.android.repositories.service.CoroutineDataSource
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.api.ApiRequestManager

/**
 * Asks the web service which place lies at a position (getdatafromgeolocation), answered with
 * &lt;ld&gt;&lt;tn&gt;town&lt;/tn&gt;&lt;pr&gt;province&lt;/pr&gt;&lt;cy&gt;country iso&lt;/cy&gt;&lt;pc&gt;postcode&lt;/pc&gt;&lt;/ld&gt;.
 * Any failure, network or parsing, gives status -1 with the parsed error.
 */
class ReverseGeocodeDataSource(
    val requestHelper: RequestHelper
) : CoroutineDataSource<ReverseGeocodeParams, WSReverseGeocodeResult>, DataSourceAbstract {

    override suspend fun request(params: ReverseGeocodeParams): RequestResponse<WSReverseGeocodeResult> =
        requestXml(
            requestHelper.getReverseGeocode(params).create(ApiRequestManager::class.java)
                .deferred,
            WSReverseGeocodeResult::class.java
        ) { it }
}
