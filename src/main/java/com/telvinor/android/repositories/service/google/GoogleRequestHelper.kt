/*
 * Exposes a Retrofit instance for the Google Maps web API using a default Gson converter and the
 * inherited interceptor. Its addHeaders override forwards requests unchanged.
 */
package com.telvinor.android.repositories.service.google

import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.service.AbstractRequestHelper
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

class GoogleRequestHelper(takeawayConfiguration: TakeawayConfiguration) : AbstractRequestHelper(takeawayConfiguration) {

    private val GOOGLE_MAPS_API_URL = "https://maps.googleapis.com/maps/api/"

    /**
     * The instance is rebuilt on every read, because the getter calls createRetrofitInstance each
     * time.
     */
    val retrofitGooglePlacesInstance: Retrofit
        get() = createRetrofitInstance(
            GOOGLE_MAPS_API_URL,
            interceptor,
            GsonConverterFactory.create());

    @Throws(IOException::class)
    override fun addHeaders(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

}
