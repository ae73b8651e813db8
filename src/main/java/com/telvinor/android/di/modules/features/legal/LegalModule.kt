/*
 * Builds the legal URL chain in which RequestHelper feeds LegalUrlsRemoteDataSource, which in turn
 * feeds LegalUrlsRepository. Each is @Reusable, so Dagger may cache and share an instance but does
 * not promise a single one.
 */
package com.telvinor.android.di.modules.features.legal

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.config.LegalUrlsRemoteDataSource
import com.telvinor.android.repositories.config.LegalUrlsRepository

import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class LegalModule {
    @Reusable
    @Provides
    fun provideLegalUrlsRepository(dataSource: LegalUrlsRemoteDataSource): LegalUrlsRepository =
        LegalUrlsRepository(dataSource)

    @Reusable
    @Provides
    fun provideLegalUrlsRemoteDataSouce(requestHelper: RequestHelper): LegalUrlsRemoteDataSource =
        LegalUrlsRemoteDataSource(requestHelper)
}
