/*
 * Provides the loyalty points and feature URL repositories, each built on a data source that wraps
 * RequestHelper. All four bindings are @Reusable, so Dagger may hand one instance to several
 * injection points but does not guarantee a single one.
 */
package com.telvinor.android.di.modules.orderflow

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.featureurls.FeatureUrlsDataSource
import com.telvinor.android.repositories.featureurls.FeatureUrlsRepository
import com.telvinor.android.repositories.loyaltypoints.LoyaltyPointsRepository
import com.telvinor.android.repositories.loyaltypoints.datasource.LoyaltyPointsRemoteDataSource

import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class SidebarModule {

    @Reusable
    @Provides
    fun provideLoyaltyPointsRepository(dataSource: LoyaltyPointsRemoteDataSource): LoyaltyPointsRepository =
        LoyaltyPointsRepository(dataSource)

    @Reusable
    @Provides
    fun provideLoyaltyPointsRemoteDataSouce(requestHelper: RequestHelper): LoyaltyPointsRemoteDataSource =
        LoyaltyPointsRemoteDataSource(requestHelper)

    @Reusable
    @Provides
    fun provideFeatureUrlsRepository(dataSource: FeatureUrlsDataSource): FeatureUrlsRepository =
        FeatureUrlsRepository(dataSource)

    /**
     * Dagger matches bindings by return type, not by method name, so this provider supplies
     * FeatureUrlsDataSource wherever it is injected.
     */
    @Reusable
    @Provides
    fun provideFeatureUrlsRemoteDataSouce(requestHelper: RequestHelper): FeatureUrlsDataSource =
        FeatureUrlsDataSource(requestHelper)
}
