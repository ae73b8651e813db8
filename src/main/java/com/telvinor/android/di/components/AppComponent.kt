/*
 * Root Dagger graph built from the application: its builder takes the Application and an
 * ApplicationModule, and the component then injects the application and hands out builders for the
 * two subcomponents, which see every binding of these modules.
 */
package com.telvinor.android.di.components

import android.app.Application

import com.telvinor.android.TakeawayApplication
import com.telvinor.android.di.modules.app.ApplicationModule
import com.telvinor.android.di.modules.app.ConfigModule
import com.telvinor.android.di.modules.app.IdlingResourceModule
import com.telvinor.android.di.modules.app.InboxModule
import com.telvinor.android.di.modules.app.LoginModule
import com.telvinor.android.di.modules.app.NetworkModule
import com.telvinor.android.di.modules.app.NotificationModule
import com.telvinor.android.di.modules.app.StorageModule
import com.telvinor.android.di.modules.app.UserModule

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

/**
 * The application's graph: configuration, network, storage and user singletons. The order flow and
 * the features get their own subcomponents on top of it.
 */
@Singleton
@Component(
    modules = [
        ApplicationModule::class,
        ConfigModule::class,
        NetworkModule::class,
        StorageModule::class,
        UserModule::class,
        LoginModule::class,
        InboxModule::class,
        NotificationModule::class,
        IdlingResourceModule::class
    ]
)
interface AppComponent {

    fun inject(application: TakeawayApplication)

    /**
     * Each call starts a fresh subcomponent builder.
     */
    fun orderFlowComponentBuilder(): OrderFlowComponent.Builder

    fun featureComponentBuilder(): FeatureComponent.Builder

    @Component.Builder
    interface Builder {

        /**
         * Makes the Application itself injectable anywhere in the graph.
         */
        @BindsInstance
        fun application(application: Application): Builder

        /**
         * The module instance is passed in rather than created by Dagger, so whatever it was
         * constructed with is used.
         */
        fun applicationModule(applicationModule: ApplicationModule): Builder

        fun build(): AppComponent
    }
}
