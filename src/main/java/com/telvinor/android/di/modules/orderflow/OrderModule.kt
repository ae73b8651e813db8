/*
 * Provides the order flow's data layer: the order details repository with its remote and local
 * sources, and the IdealBanks repository with its remote source. Remote sources are built on
 * RequestHelper, and every provider is @Reusable.
 */
package com.telvinor.android.di.modules.orderflow

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.idealbanks.IdealBanksRemoteDataSource
import com.telvinor.android.repositories.idealbanks.IdealBanksRepository
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsLocalDataSource
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRemoteDataSource

import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class OrderModule {

    /**
     * These order details bindings match those in OrderHistoryModule, so only one of the two
     * modules may supply them to a given component.
     */
    @Provides
    @Reusable
    fun provideOrderDetailsRepository(
        orderDetailsRemoteDataSource: OrderDetailsRemoteDataSource,
        orderDetailsLocalDataSource: OrderDetailsLocalDataSource
    ): OrderDetailsRepository {
        return OrderDetailsRepository(orderDetailsRemoteDataSource, orderDetailsLocalDataSource)
    }

    @Provides
    @Reusable
    fun provideOrderDetailRemoteDataSource(requestHelper: RequestHelper): OrderDetailsRemoteDataSource {
        return OrderDetailsRemoteDataSource(requestHelper)
    }

    @Provides
    @Reusable
    fun provideOrderDetailLocalDataSource(): OrderDetailsLocalDataSource {
        return OrderDetailsLocalDataSource()
    }

    /**
     * This repository comes from IdealBanksRepository.create rather than a constructor. The fully
     * qualified name resolves to the same class as the import.
     */
    @Provides
    @Reusable
    fun provideIdealBanksRepository(idealBanksRemoteDataSource: IdealBanksRemoteDataSource): IdealBanksRepository {
        return com.telvinor.android.repositories.idealbanks.IdealBanksRepository.create(
            idealBanksRemoteDataSource
        )
    }

    @Provides
    @Reusable
    fun provideIdealBanksRemoteDataSource(requestHelper: RequestHelper): IdealBanksRemoteDataSource {
        return IdealBanksRemoteDataSource(requestHelper)
    }
}
