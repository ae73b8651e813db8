package com.telvinor.android.repositories.restaurant

import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.restaurant.datasources.RestaurantReviewsParameters
import com.telvinor.android.repositories.restaurant.datasources.RestaurantReviewsRemoteDataSource
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviews
import com.telvinor.android.repositories.service.RequestResponse

import java.net.HttpURLConnection

import okhttp3.Headers

import rx.Observable

/**
 * A restaurant's reviews page by page, each page kept in the cache database with its Last-Modified
 * date. The server is asked each time, with that date, so an unchanged page is not sent again
 * (304) and comes from the cache.
 */
class RestaurantReviewsRepository(
    private val remoteDataSource: RestaurantReviewsRemoteDataSource,
    private val database: TakeawayDatabase
) {

    fun get(params: RestaurantReviewsParameters): Observable<RequestResponse<RestaurantReviews>> = Observable.defer {
        val key = "reviews/${params.restaurantId}/${params.pageNr}"
        val cached = database.read<RestaurantReviews>(key)
        params.lastModifiedDate = cached?.lastModified
        remoteDataSource.request(params).map { response ->
            val reviews = response.successBody
            when {
                reviews != null && response.isSuccessful -> {
                    database.write(key, reviews, response.headers?.get(LAST_MODIFIED) ?: "")
                    response
                }
                response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null ->
                    RequestResponse(HttpURLConnection.HTTP_OK, cached.value, headers = Headers.of(LAST_MODIFIED, cached.lastModified))
                else -> response
            }
        }
    }

    private companion object {
        const val LAST_MODIFIED = "Last-Modified"
    }
}
