/*
 * Fetches one page of restaurant reviews as an RxJava Observable and maps each Retrofit response
 * into a RequestResponse. The mapping follows the same rules as the checkout source. A successful
 * body becomes the entity only when it is RestaurantReviews and carries neither a request error
 * nor an emergency message, a 304 returns only the code, and other codes keep the error body.
 * Nothing is caught here, so network failures and exceptions thrown while mapping reach
 * subscribers through the Observable's error path, not as a code -1 response.
 */
package com.telvinor.android.repositories.restaurant.datasources

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviews
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.IDataSource
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.repositories.service.fastly.FastlyRequestManager

import retrofit2.Response

import rx.Observable

class RestaurantReviewsRemoteDataSource(
    val requestHelper: FastlyRequestHelper
) : DataSourceAbstract, IDataSource<RestaurantReviewsParameters, RestaurantReviews> {

    private val useFallback = true

    override fun request(params: RestaurantReviewsParameters): Observable<RequestResponse<RestaurantReviews>> {
        // lastModifiedDate is not declared on RestaurantReviewsParameters, so it comes from
        // AbstractRequestParameters.
        return requestHelper.restaurantReviewsRequest.create(FastlyRequestManager::class.java)
            .getRestaurantReviews(params.lastModifiedDate, params.restaurantId, params.pageNr)
            .map { processWsResponse(it) }
    }

    private fun processWsResponse(response: Response<RequestResult>): RequestResponse<RestaurantReviews> {
        val code = response.code()

        return if (response.isSuccessful) {
            // A null success body fails this cast, and the exception ends the stream with an
            // error.
            val result = response.body() as RequestResult

            val requestError = result.requestError?.let { convertRequestError(it) }
            val emergencyMessage = result.emergencyMessage?.let { convertEmergencyMessage(it) }

            val successEntity = if (requestError == null && emergencyMessage == null && result is RestaurantReviews) {
                response.body() as RestaurantReviews
            } else {
                null
            }

            RequestResponse(code, successEntity, null, requestError, emergencyMessage, response.headers())
        } else {
            if (code == 304) {
                RequestResponse(code)
            } else {
                RequestResponse(code, null, response.errorBody(), null, null, null)
            }
        }
    }

    fun getFastlyUrl(restaurantId: String, pageNr: String): String {
        // For restaurant "12" and page "3" this gives baseUrl +
        // "/ws/6.0.4/restaurantreviews/12/3".
        return requestHelper.baseUrl + "/ws/6.0.4/restaurantreviews/" + restaurantId + "/" + pageNr
    }
}
