/*
 * Dagger module that exposes the Application, a TakeawayConfiguration and a Context, all passed in
 * when the module is built, and builds a few app-wide helpers from them. The Singleton providers
 * give one instance per component. provideDataset is unscoped, but every call returns the same
 * application object. The BackupManager and notification-channel providers take their arguments
 * from this module's own bindings.
 */
package com.telvinor.android.di.modules.app

import android.app.Application
import android.app.backup.BackupManager
import android.content.Context

import com.telvinor.android.Dataset
import com.telvinor.android.activity.content.inbox.LeanplumHelper
import com.telvinor.android.activity.content.inbox.model.LeanplumConverter
import com.telvinor.android.core.usecases.AddLeanplumNotificationChannel
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class ApplicationModule(
    private val application: Application,
    private val takeawayConfiguration: TakeawayConfiguration,
    private val context: Context
) {

    @Provides
    fun provideDataset(): Dataset {
        // The cast throws ClassCastException at injection time if the Application given to the
        // constructor does not implement Dataset.
        return application as Dataset
    }

    @Provides
    @Singleton
    fun provideTakeawayConfiguration(): TakeawayConfiguration {
        return takeawayConfiguration
    }

    @Provides
    @Singleton
    fun provideContext(): Context {
        return context
    }

    @Provides
    @Singleton
    fun provideCoroutineContextProvider(): CoroutineContextProvider {
        return CoroutineContextProvider()
    }

    @Provides
    @Singleton
    fun provideBackupManager(applicationContext: Context): BackupManager {
        // The Context parameter is resolved from provideContext, so the manager wraps the
        // constructor's context, not the application field.
        return BackupManager(applicationContext)
    }

    @Provides
    @Singleton
    fun provideAddLeanplumNotificationChannel(takeawayConfiguration: TakeawayConfiguration, coroutineContextProvider: CoroutineContextProvider): AddLeanplumNotificationChannel {
        // Both arguments come from the bindings above: the constructor's configuration and the
        // shared CoroutineContextProvider singleton.
        return AddLeanplumNotificationChannel(takeawayConfiguration, coroutineContextProvider)
    }

    @Provides
    @Singleton
    fun provideLeanplumHelper(): LeanplumHelper {
        // The converter is created inline rather than injected, so no other consumer shares it.
        return LeanplumHelper(LeanplumConverter())
    }
}
