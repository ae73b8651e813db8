/*
 * Builds Retrofit instances for a CDN host chosen by country code. Each instance parses XML into
 * one fixed model class through GenericXMLParserFactory. Four of them go through
 * fastlyInterceptor, which adds app identification headers via addHeaders and copies the
 * response's Date header into the optional ServerTimeRepository. The checkout instance uses the
 * inherited interceptor instead. Every getter builds its instance on each read rather than caching
 * one.
 */
package com.telvinor.android.repositories.service.fastly

import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.cleanup.model.requestresult.ConfigResult
import com.telvinor.android.repositories.menu.model.fallback.MenuResultLegacy
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout.RestaurantDataCheckoutLegacy
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviews
import com.telvinor.android.repositories.service.AbstractRequestHelper
import com.telvinor.android.repositories.service.GenericXMLParserFactory
import com.telvinor.android.repositories.time.ServerTimeRepository
import com.telvinor.android.repositories.tipping.model.TippingPaymentMethodDataModelList
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Retrofit
import java.io.IOException

class FastlyRequestHelper @JvmOverloads constructor(
    takeawayConfiguration: TakeawayConfiguration,
    val serverTimeRepository: ServerTimeRepository? = null
) : AbstractRequestHelper(takeawayConfiguration) {

    val baseUrl: String
        get() {
            return "https://" + takeawayConfiguration.countryCode + "-cdn.example"
        }

    val countriesRequest: Retrofit
        get() {
            return createRetrofitInstance(
                baseUrl,
                fastlyInterceptor,
                GenericXMLParserFactory(ConfigResult::class.java))
        }

    val restaurantDataRequest: Retrofit
        get() {
            return createRetrofitInstance(baseUrl, fastlyInterceptor,
                GenericXMLParserFactory(MenuResultLegacy::class.java))
        }

    /**
     * Unlike its siblings, this instance takes the inherited interceptor rather than
     * fastlyInterceptor, so fastlyInterceptor neither records server time nor adds its headers
     * here.
     */
    val restaurantDataCheckoutRequest: Retrofit
        get() {
            return createRetrofitInstance(baseUrl, interceptor,
                GenericXMLParserFactory(RestaurantDataCheckoutLegacy::class.java))
        }

    val restaurantReviewsRequest: Retrofit
        get() {
            return createRetrofitInstance(baseUrl, fastlyInterceptor,
                GenericXMLParserFactory(RestaurantReviews::class.java))
        }

    val retrofitTippingPaymentMethods: Retrofit
        get() {
            return createRetrofitInstance(
                baseUrl,
                fastlyInterceptor,
                GenericXMLParserFactory(TippingPaymentMethodDataModelList::class.java))
        }

    // Adds the app headers and records the server time from the response's Date header.
    protected val fastlyInterceptor: Interceptor
        get() {
            return try {
                Interceptor { chain ->
                    val response = addHeaders(chain)
                    // Server time is written only when a repository was given and the response
                    // carries a Date header. Otherwise the previous value stays.
                    serverTimeRepository?.run {
                        response.header("Date")?.let {
                            // The raw header string is stored as is, with no date parsing here.
                            this.serverTime = it
                        }
                    }
                    response
                }
            } catch (e: IOException) {
                Interceptor { chain -> chain.proceed(chain.request()) }
            }
        }

    @Throws(IOException::class)
    override fun addHeaders(chain: Interceptor.Chain): Response {
        // platform is "androidtablet" when isTablet is true and "android" otherwise. Because
        // header() is used, each value replaces any same-named header already on the request.
        return chain.proceed(chain.request().newBuilder()
                .header("platform", if (!takeawayConfiguration.isTablet) "android" else "androidtablet")
                .header("appname", takeawayConfiguration.appName)
                .header("appversion", takeawayConfiguration.appVersion)
                .header("systemversion", takeawayConfiguration.systemVersion)
                .build())
    }
}
