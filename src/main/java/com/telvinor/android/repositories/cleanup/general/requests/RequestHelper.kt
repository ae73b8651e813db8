package com.telvinor.android.repositories.cleanup.general.requests

import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.config.LegalUrlsResult
import com.telvinor.android.repositories.config.language.LanguageRepository
import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.googleplaces.model.WSReverseGeocodeResult
import com.telvinor.android.repositories.idealbanks.IdealBanksResult
import com.telvinor.android.repositories.orderdetails.result.OrderDetailsResult
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsResult
import com.telvinor.android.repositories.orderhistory.model.OrderHistoryPageResult
import com.telvinor.android.repositories.orderhistory.model.OrderHistoryRequestParameters
import com.telvinor.android.repositories.personalinformation.model.NewsletterStatusResult
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListParameters
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist.RestaurantListLegacy
import com.telvinor.android.repositories.service.AbstractRequestHelper
import com.telvinor.android.repositories.service.GenericXMLParserFactory
import com.telvinor.android.repositories.tipping.parameters.TippingPlacePaymentParameters
import com.telvinor.android.repositories.tipping.paymentstatus.parameters.TippingPaymentStatusParameters
import com.telvinor.android.repositories.tipping.paymentstatus.result.TippingPaymentStatusResult
import com.telvinor.android.repositories.tipping.result.TippingPlacePaymentData
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Retrofit

/**
 * Retrofit instances for the XML web service, one per call. Each call is a form POST to
 * https://<country>.mealservice.example/android/android.php (/androidtablet/at.php on tablets):
 * var0 is the signature (md5 of all values and the app credential), var1 the method name and
 * var2… its values, then version, systemversion, appname and language. The answer is XML, parsed
 * into the result class of the call.
 */
class RequestHelper(
    takeawayConfiguration: TakeawayConfiguration,
    private val languageRepository: LanguageRepository
) : AbstractRequestHelper(takeawayConfiguration) {

    private val baseUrl: String
        get() = "https://" + (currentCountryIsoCode ?: takeawayConfiguration.countryCode) + "." + SERVICE_HOST + "/"

    fun getRetrofitOrderDetailsInstance(
        orderId: String,
        email: String,
        tokenOrClientId: String,
        countryInternalCode: String,
        sitecode: String,
        useCustomerId: Boolean
    ): Retrofit = createRetrofitInstance(
        baseUrl,
        formInterceptor(
            "getorderdetails",
            email,
            tokenOrClientId,
            countryInternalCode,
            orderId,
            sitecode,
            useCustomerId.asFlag()
        ),
        GenericXMLParserFactory(OrderDetailsResult::class.java)
    )

    fun getTippingPaymentStatus(params: TippingPaymentStatusParameters): Retrofit = createRetrofitInstance(
        baseUrl,
        formInterceptor("tippingpaymentstatus", params.invoiceKey),
        GenericXMLParserFactory(TippingPaymentStatusResult::class.java)
    )

    fun getTippingPlacePayment(params: TippingPlacePaymentParameters): Retrofit = createRetrofitInstance(
        baseUrl,
        formInterceptor(
            "tippingplacepayment",
            params.email,
            params.tokenOrClientId,
            params.useCustomerId.asFlag(),
            params.getOrderIdType().name,
            params.orderId,
            params.getTippingCents().toString(),
            params.getInternalCountryCode(),
            params.getSiteCode(),
            params.paymentMethodId,
            params.bankId ?: "",
            params.returnUrl,
            params.googlePayToken ?: ""
        ),
        GenericXMLParserFactory(TippingPlacePaymentData::class.java)
    )

    /**
     * The restaurants for a location: var2 the postcode or delivery area ("" to search by
     * coordinates), var3 and var4 the latitude and longitude ("" when unknown), var5 the delivery
     * area id, var6 and var7 the street and house number of an exact address ("" when not given).
     */
    fun getRestaurants(params: RestaurantListParameters): Retrofit = createRetrofitInstance(
        baseUrl,
        formInterceptor(
            "getrestaurants",
            params.postcode,
            params.latitude,
            params.longitude,
            params.deliveryAreaId,
            params.street ?: "",
            params.houseNumber ?: ""
        ),
        GenericXMLParserFactory(RestaurantListLegacy::class.java)
    )

    /**
     * The place at a position as the web service knows it: var2 latitude, var3 longitude, var4 the
     * country's internal code.
     */
    fun getReverseGeocode(params: ReverseGeocodeParams): Retrofit = createRetrofitInstance(
        baseUrl,
        formInterceptor(
            "getdatafromgeolocation",
            params.latitude.toString(),
            params.longitude.toString(),
            params.countryInternalCode
        ),
        GenericXMLParserFactory(WSReverseGeocodeResult::class.java)
    )

    /**
     * One page of a user's order history in a country: var2 the email, var3 the login token or the
     * client id, var4 "1" when var3 is a client id, var5 and var6 the country's internal code and
     * site code, var7 the page (from 0).
     */
    fun getOrderHistory(params: OrderHistoryRequestParameters, page: Int): Retrofit = createRetrofitInstance(
        baseUrl,
        formInterceptor(
            "getorderhistory",
            params.email,
            params.identifier,
            params.useCustomerId.asFlag(),
            params.country.countryInternalCode,
            params.country.sitecode.toString(),
            page.toString()
        ),
        GenericXMLParserFactory(OrderHistoryPageResult::class.java)
    )

    /**
     * The addresses of the legal pages of a country: var2 the country's internal code, var3 the
     * language.
     */
    fun getLegalUrls(countryInternalCode: String, language: String): Retrofit = createRetrofitInstance(
        baseUrl,
        formInterceptor("getlegalurls", countryInternalCode, language),
        GenericXMLParserFactory(LegalUrlsResult::class.java)
    )

    /**
     * A user's loyalty points: var2 the email, var3 the login token, var4 and var5 the country's
     * internal code and site code.
     */
    fun getLoyaltyPoints(email: String, token: String, countryInternalCode: String, sitecode: String): Retrofit =
        createRetrofitInstance(
            baseUrl,
            formInterceptor("getloyaltypoints", email, token, countryInternalCode, sitecode),
            GenericXMLParserFactory(LoyaltyPointsResult::class.java)
        )

    /** The banks that take iDEAL payments in a country: var2 the country's internal code. */
    fun getIdealBanks(countryInternalCode: String): Retrofit = createRetrofitInstance(
        baseUrl,
        formInterceptor("getidealbanks", countryInternalCode),
        GenericXMLParserFactory(IdealBanksResult::class.java)
    )

    /**
     * Whether an e-mail address gets the newsletter: var2 the address, var3 "1" for a logged-in
     * user, var4 and var5 the country's internal code and site code.
     */
    fun getNewsletterStatus(email: String, isLoggedIn: Boolean, countryInternalCode: String, sitecode: String): Retrofit =
        createRetrofitInstance(
            baseUrl,
            formInterceptor("getnewsletterstatus", email, isLoggedIn.asFlag(), countryInternalCode, sitecode),
            GenericXMLParserFactory(NewsletterStatusResult::class.java)
        )

    /**
     * Turns the body-less POST of the call into the form POST to the service endpoint.
     */
    private fun formInterceptor(method: String, vararg values: String): Interceptor = Interceptor { chain ->
        val request = chain.request().newBuilder()
            .url(chain.request().url().newBuilder()
                .encodedPath(if (takeawayConfiguration.isTablet) SERVICE_PATH_TABLET else SERVICE_PATH_PHONE)
                .query(null)
                .build())
            .post(formBody(listOf(method) + values))
            .build()
        chain.proceed(request)
    }

    private fun formBody(values: List<String>): FormBody {
        val credential = if (takeawayConfiguration.isTablet) CREDENTIAL_TABLET else CREDENTIAL_PHONE
        val fields = listOf(md5(values.joinToString("") + credential)) + values
        return FormBody.Builder().apply {
            fields.forEachIndexed { index, value -> add("var$index", value) }
            add("version", WEBSERVICE_VERSION)
            add("systemversion", takeawayConfiguration.systemVersion)
            add("appname", takeawayConfiguration.appName)
            add("language", languageRepository.currentLanguage.iso)
        }.build()
    }

    private fun md5(text: String): String =
        String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))))

    private fun Boolean.asFlag(): String = if (this) "1" else "0"

    /** The web service reads the app's details from the form, so no headers are added. */
    @Throws(IOException::class)
    override fun addHeaders(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    companion object {
        private const val SERVICE_HOST = "mealservice.example"
        private const val SERVICE_PATH_PHONE = "/android/android.php"
        private const val SERVICE_PATH_TABLET = "/androidtablet/at.php"
        private const val WEBSERVICE_VERSION = "5.27"
        // The app credentials that end every signed value list, as in the old XMLRequestHelper.
        private const val CREDENTIAL_PHONE = "PHONE_CREDENTIAL_PLACEHOLDER"
        private const val CREDENTIAL_TABLET = "TABLET_CREDENTIAL_PLACEHOLDER"

        /** Lower-case iso code of the country whose web service is called; set on a country change. */
        @Volatile
        private var currentCountryIsoCode: String? = null

        @JvmStatic
        fun setCurrentCountryIsoCode(isoCode: String) {
            currentCountryIsoCode = isoCode.lowercase(Locale.ROOT)
        }
    }
}
