/*
 * Builds MenuRepository from a remote menu source and TakeawayDatabase, cached under @Reusable.
 * The constructor takes the remote source first, the opposite of the provider's parameter order.
 */
package com.telvinor.android.di.modules.orderflow

import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.menu.MenuRepository
import com.telvinor.android.repositories.menu.datasources.MenuRemoteDataSource

import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class MenuModule {

    @Provides
    @Reusable
    fun provideMenuRepository(
        db: TakeawayDatabase,
        fastlyDataSource: MenuRemoteDataSource
    ): MenuRepository {
        return MenuRepository(fastlyDataSource, db)
    }
}
