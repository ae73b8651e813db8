/*
 * Supplies singleton network helpers. Each request helper is built from the shared
 * TakeawayConfiguration. RequestHelper also takes the LanguageRepository bound in ConfigModule,
 * and FastlyRequestHelper takes the ServerTimeRepository provided at the end of this class. Dagger
 * creates these in dependency order, so the order of declarations here does not matter.
 */
package com.telvinor.android.di.modules.app

import com.google.gson.Gson
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.config.language.LanguageRepository
import com.telvinor.android.repositories.service.api.ApiRequestHelper
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.repositories.service.google.GoogleRequestHelper
import com.telvinor.android.repositories.time.ServerTimeRepository

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import retrofit2.Retrofit

/**
 * Provides all dependencies for Network Connectivity
 */
@Module
class NetworkModule {

    @Singleton
    @Provides
    fun provideGson(): Gson {
        return Gson()
    }

    @Provides
    @Singleton
    fun provideRetrofit(): Retrofit {
        return Retrofit.Builder()
            .build()
    }

    @Provides
    @Singleton
    fun provideRequestHelper(
        configuration: TakeawayConfiguration,
        languageRepository: LanguageRepository
    ): RequestHelper {
        // This single RequestHelper is the one that UserModule passes to both of its remote data
        // sources.
        return RequestHelper(configuration, languageRepository)
    }

    @Provides
    @Singleton
    fun provideFastlyRequestHelper(
        configuration: TakeawayConfiguration,
        serverTimeRepository: ServerTimeRepository
    ): FastlyRequestHelper {
        // The ServerTimeRepository comes from provideServerTimeRepository in this same module.
        return FastlyRequestHelper(configuration, serverTimeRepository)
    }

    @Provides
    @Singleton
    fun provideApiRequestHelper(
        configuration: TakeawayConfiguration
    ): ApiRequestHelper {
        return ApiRequestHelper(configuration)
    }

    @Provides
    @Singleton
    fun provideLocationRequestHelper(
        configuration: TakeawayConfiguration
    ): GoogleRequestHelper {
        // Dagger binds by return type, so this method's Location name has no effect: it is the
        // only GoogleRequestHelper binding.
        return GoogleRequestHelper(configuration)
    }

    @Provides
    @Singleton
    fun provideServerTimeRepository(): ServerTimeRepository {
        // Takes no dependencies, so it can be created first when FastlyRequestHelper is requested.
        return ServerTimeRepository.create()
    }
}
