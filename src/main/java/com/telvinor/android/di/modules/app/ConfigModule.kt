/*
 * Builds the configuration chain. A remote data source over the FastlyRequestHelper feeds
 * CountryRepository, which also gets the TakeawayDatabase and the configuration. CountryRepository
 * and the Context-based LanguageRepository then feed ConfigRepository. Every provider here is
 * Singleton-scoped, so each repository is created once, on first request, and shared. The request
 * helper, database and configuration are bound elsewhere in the graph.
 */
package com.telvinor.android.di.modules.app

import android.content.Context

import com.telvinor.android.repositories.applicationtype.ApplicationTypeRepository
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration
import com.telvinor.android.repositories.config.ConfigRemoteDataSource
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.CountryRepository
import com.telvinor.android.repositories.config.language.LanguageRepository
import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * Provides dependencies for top country/language and associated configurations
 */
@Module
class ConfigModule {

    @Provides
    @Singleton
    fun provideRemoteDataSource(requestHelper: FastlyRequestHelper): ConfigRemoteDataSource {
        return ConfigRemoteDataSource(requestHelper)
    }

    @Provides
    @Singleton
    fun provideLanguageRepository(context: Context): LanguageRepository {
        // Only the Context is needed, so this repository can be built before any network or
        // database binding exists.
        return LanguageRepository.create(context)
    }

    @Provides
    @Singleton
    fun provideCountryRepository(
        dataSource: ConfigRemoteDataSource,
        database: TakeawayDatabase,
        configuration: TakeawayConfiguration
    ): CountryRepository {
        // The TakeawayDatabase provider is unscoped, so this singleton keeps whichever instance
        // getInstance returned when it was first created.
        return CountryRepository.create(dataSource, database, configuration)
    }

    @Provides
    @Singleton
    fun provideConfigRepository(
        language: LanguageRepository,
        country: CountryRepository
    ): ConfigRepository {
        // Because the language and country repositories are singletons, the same instances reach
        // ConfigRepository and any other consumer.
        return ConfigRepository.create(language, country)
    }

    @Provides
    @Singleton
    fun provideApplicationTypeRepository(): ApplicationTypeRepository {
        return ApplicationTypeRepository.create()
    }
}
