/*
 * Base for building Retrofit clients. A subclass supplies addHeaders, which interceptor wraps for
 * OkHttp. createRetrofitInstance puts the given interceptor before ServerSetting's host rewrite
 * and adds the converter plus coroutine and RxJava call adapters.
 */
package com.telvinor.android.repositories.service

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import java.io.IOException

abstract class AbstractRequestHelper(protected val takeawayConfiguration: TakeawayConfiguration) {

    /**
     * Each read creates a new Interceptor that calls addHeaders.
     */
    val interceptor: Interceptor
        get() = Interceptor { chain -> addHeaders(chain) }

    fun createRetrofitInstance(baseUrl: String, interceptor: Interceptor, converter: Converter.Factory): Retrofit {
        // Order matters: the given interceptor runs first, and ServerSetting.interceptor then
        // rewrites the host of the request it produced.
        val client = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(ServerSetting.interceptor)
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(converter)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
    }

    /**
     * Must return the Response of chain.proceed on the request with the headers added.
     */
    @Throws(IOException::class)
    abstract fun addHeaders(chain: Interceptor.Chain): Response
}
