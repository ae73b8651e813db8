/*
 * Builds Retrofit instances for two JSON services. Each picks a plain-HTTP staging host when the
 * configuration's debug flag is set and an HTTPS production host otherwise. Both use the inherited
 * interceptor, and addHeaders leaves requests unmodified.
 */
package com.telvinor.android.repositories.service.api

import com.google.gson.Gson
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.service.AbstractRequestHelper
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

class ApiRequestHelper(takeawayConfiguration: TakeawayConfiguration) : AbstractRequestHelper(takeawayConfiguration) {

    /**
     * This is computed on every read, so each access calls createRetrofitInstance again with a
     * default Gson converter.
     */
    val restaurantRequest: Retrofit
        get() {
            val baseUrl = when {
                takeawayConfiguration.isDebug -> "http://restaurant-api.staging.example"
                else -> "https://restaurant-api.example"
            }

            return createRetrofitInstance(
                baseUrl,
                interceptor,
                GsonConverterFactory.create()
            )
        }

    /**
     * The caller supplies the Gson here, so any type adapters it registers apply when this
     * service's responses are parsed.
     */
    fun getRestaurantDataRequest(gson: Gson): Retrofit {
        val baseUrl = when {
            takeawayConfiguration.isDebug -> "http://menu-api.staging.example/"
            else -> "https://menu-api.example/"
        }

        return createRetrofitInstance(
            baseUrl,
            interceptor,
            GsonConverterFactory.create(gson)
        )
    }

    /**
     * The request is forwarded as is, with no headers added.
     */
    @Throws(IOException::class)
    override fun addHeaders(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
