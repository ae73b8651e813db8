/*
 * Provides the restaurant list and single restaurant repositories with their remote sources, all
 * @Reusable. The list path runs RequestHelper into RestaurantListRemoteDataSource and then
 * RestaurantListRepository. The single restaurant path uses FastlyRequestHelper instead and also
 * hands TakeawayDatabase to the repository.
 */
package com.telvinor.android.di.modules.orderflow

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.restaurant.RestaurantListRepository
import com.telvinor.android.repositories.restaurant.RestaurantRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListRemoteDataSource
import com.telvinor.android.repositories.restaurant.datasources.RestaurantRemoteDataSource
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper

import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class RestaurantModule {

    @Provides
    @Reusable
    fun provideRestaurantListRepository(dataSource: RestaurantListRemoteDataSource): RestaurantListRepository {
        return RestaurantListRepository(dataSource)
    }

    @Provides
    @Reusable
    fun provideRestaurantListRemoteDataSource(requestHelper: RequestHelper): RestaurantListRemoteDataSource {
        return RestaurantListRemoteDataSource(requestHelper)
    }

    /**
     * The constructor takes the remote source first and the database second, the reverse of the
     * provider's parameters.
     */
    @Provides
    @Reusable
    fun provideRestaurantRepository(
        db: TakeawayDatabase,
        dataSource: RestaurantRemoteDataSource
    ): RestaurantRepository {
        return RestaurantRepository(dataSource, db)
    }

    /**
     * This source takes FastlyRequestHelper rather than RequestHelper, so changing the parameter
     * type changes which request helper binding the component must supply.
     */
    @Provides
    @Reusable
    fun provideRestaurantRemoteDataSource(requestHelper: FastlyRequestHelper): RestaurantRemoteDataSource {
        return RestaurantRemoteDataSource(requestHelper)
    }
}
