/*
 * Supplies the order history repository and the order details repository with its remote and local
 * data sources. The history repository and the remote source issue requests through RequestHelper,
 * while the local source is built with no arguments. Every provider is @Reusable, so instances may
 * be shared but are not guaranteed to be single.
 */
package com.telvinor.android.di.modules.features.orderhistory

import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsLocalDataSource
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRemoteDataSource
import com.telvinor.android.repositories.orderhistory.OrderHistoryRepository

import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class OrderHistoryModule {

    @Provides
    @Reusable
    fun provideOrderHistoryRepository(
        coroutineContextProvider: CoroutineContextProvider,
        requestHelper: RequestHelper
    ): OrderHistoryRepository {
        return OrderHistoryRepository(coroutineContextProvider, requestHelper)
    }

    /**
     * OrderModule declares the same unqualified OrderDetailsRepository and
     * OrderDetailsLocalDataSource bindings. Installing both modules in one component makes Dagger
     * report duplicate bindings.
     */
    @Provides
    @Reusable
    fun providesOrderDetailsRepository(
        remoteDataSource: OrderDetailsRemoteDataSource,
        localDataSource: OrderDetailsLocalDataSource
    ) = OrderDetailsRepository(remoteDataSource, localDataSource)

    @Provides
    @Reusable
    fun providesOrderDetailsRemoteDataSource(
        requestHelper: RequestHelper
    ) = OrderDetailsRemoteDataSource(requestHelper)

    @Provides
    @Reusable
    fun provideOrderDetailLocalDataSource(): OrderDetailsLocalDataSource {
        return OrderDetailsLocalDataSource()
    }
}
