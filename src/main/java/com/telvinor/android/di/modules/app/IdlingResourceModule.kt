package com.telvinor.android.di.modules.app

import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.common.testing.LockableIdlingResource

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

/**
 * Provides the idling resources through which tests wait for a screen: one app-wide instance per
 * name.
 */
@Module
class IdlingResourceModule {

    /** Locked while the restaurant list restarts after a country or address change. */
    @Provides
    @Singleton
    @Named(RestaurantListActivity.RESTAURANT_LIST_READY)
    fun provideRestaurantListReady(): LockableIdlingResource {
        return LockableIdlingResource()
    }
}
