/*
 * Both providers are singletons, so every consumer of IInboxRepository shares one repository and
 * one data source.
 */
package com.telvinor.android.di.modules.app

import android.content.Context

import com.telvinor.android.activity.content.inbox.LeanplumHelper
import com.telvinor.android.activity.content.inbox.repository.IInboxRepository
import com.telvinor.android.activity.content.inbox.repository.InboxRepository
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * Provides the user's inbox: the app's stored messages together with the Leanplum inbox.
 */
@Module
class InboxModule {

    @Provides
    @Singleton
    fun provideTakeawayInboxDataSource(context: Context): TakeawayInboxDataSource {
        // Needs a Context binding in the graph; the data source is built with it.
        return TakeawayInboxDataSource(context)
    }

    @Provides
    @Singleton
    fun provideInboxRepository(
        leanplumHelper: LeanplumHelper,
        dataSource: TakeawayInboxDataSource
    ): IInboxRepository {
        // Consumers depend on the interface, so the implementation can be swapped here alone.
        return InboxRepository(leanplumHelper, dataSource)
    }
}
