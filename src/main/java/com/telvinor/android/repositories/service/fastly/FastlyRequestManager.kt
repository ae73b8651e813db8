/*
 * Declares the Retrofit endpoints served by the CDN. Every call takes an optional
 * if-modified-since value, which Retrofit leaves out of the request when it is null, plus path
 * segments. Four methods return a coroutine Deferred and the reviews call returns an RxJava
 * Observable, so the Retrofit instance that implements this interface needs call adapters for
 * both.
 */
package com.telvinor.android.repositories.service.fastly

import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Observable

interface FastlyRequestManager{

    /**
     * Paths begin with "/", so they resolve from the host root and drop any path in the base URL.
     */
    @GET("/ws/$webServiceVersion/getcountriesdata/{language}")
    fun getCountriesData(
        @Header("if-modified-since") ifModifiedSince: String?,
        @Path("language") language: String
    ): Deferred<Response<RequestResult>>

    @GET("/ws/$webServiceVersion/getrestaurantdata/{restaurantId}/{language}")
    fun getRestaurantData(
        @Header("if-modified-since") ifModifiedSince: String?,
        @Path("restaurantId") restaurantId: String,
        @Path("language") language: String
    ): Deferred<Response<RequestResult>>

    @GET("/ws/$webServiceVersion/getrestaurantdatacheckout/{restaurantId}/{language}")
    fun getRestaurantDataCheckout(
        @Header("if-modified-since") ifModifiedSince: String?,
        @Path("restaurantId") restaurantId: String,
        @Path("language") language: String
    ): Deferred<Response<RequestResult>>


    /**
     * The page number is sent as a string path segment.
     */
    @GET("/ws/$webServiceVersion/restaurantreviews/{restaurantId}/{pageNr}")
    fun getRestaurantReviews(
        @Header("if-modified-since") ifModifiedSince: String?,
        @Path("restaurantId") restaurantId: String,
        @Path("pageNr") pageNr: String
    ): Observable<Response<RequestResult>>

    /**
     * This endpoint pins version 6.0 instead of webServiceVersion, and the platform segment is
     * fixed as "android".
     */
    @GET("/ws/6.0/tippingpaymentmethods/android/{countryCode}")
    fun getTippingPaymentMethods(
        @Header("if-modified-since") ifModifiedSince: String?,
        @Path("countryCode") countryInternalCode: String
    ): Deferred<Response<RequestResult>>

    companion object {
        const val getCountriesDataWsVersion = "6.0.4"
        // This must be a compile-time const so it can be interpolated into the @GET annotation
        // strings above.
        const val webServiceVersion = "6.0.4"
    }
}
