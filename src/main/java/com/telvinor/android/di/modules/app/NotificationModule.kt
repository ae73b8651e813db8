package com.telvinor.android.di.modules.app

import com.telvinor.android.notification.NotificationHelper

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

/**
 * Provides the one NotificationHelper of the app, so that every screen registers with the helper
 * that receives the push token and messages.
 */
@Module
class NotificationModule {

    @Provides
    @Singleton
    fun provideNotificationHelper(): NotificationHelper {
        return NotificationHelper()
    }
}
