/*
 * Creates the Room databases and their DAOs. The location-history and favorites databases are
 * built here from the application context, so no shorter-lived context is held, and singleton
 * scope keeps one open database of each. TakeawayDatabase comes from its own getInstance factory
 * and is unscoped here. Each DAO is taken from its singleton database.
 */
package com.telvinor.android.di.modules.app

import android.content.Context

import androidx.room.Room

import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.database.favorite.FavoriteDao
import com.telvinor.android.repositories.database.favorite.FavoriteDatabase
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDao
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class StorageModule {
    @Provides
    fun providesCacheDatabase(context: Context): TakeawayDatabase {
        // Unscoped, so every injection calls getInstance again; whether that returns the same
        // database is up to TakeawayDatabase.
        return TakeawayDatabase.getInstance(context)
    }

    @Provides
    @Singleton
    fun providesLocationHistoryDatabase(context: Context): LocationHistoryDatabase {
        // Room chains the registered migrations to reach the current schema version. Where no
        // chain exists, fallbackToDestructiveMigration makes Room drop and recreate the tables,
        // which loses the stored history.
        return Room.databaseBuilder(
            context.applicationContext,
            LocationHistoryDatabase::class.java,
            LocationHistoryDatabase.name
        ).addMigrations(
            LocationHistoryDatabase.MIGRATION_1_2,
            LocationHistoryDatabase.MIGRATION_2_3
        ).fallbackToDestructiveMigration().build()
    }

    @Provides
    @Singleton
    fun providesLocationHistoryDao(locationHistoryDatabase: LocationHistoryDatabase): LocationHistoryDao = locationHistoryDatabase.locationHistoryDao()

    @Provides
    @Singleton
    fun providesFavoriteDatabase(context: Context): FavoriteDatabase {
        // No migrations are registered, so any schema version change makes Room wipe and recreate
        // the stored favorites.
        return Room.databaseBuilder(
            context.applicationContext,
            FavoriteDatabase::class.java,
            FavoriteDatabase.name
        ).fallbackToDestructiveMigration().build()
    }

    @Provides
    @Singleton
    fun providesFavoriteDao(favoriteDatabase: FavoriteDatabase): FavoriteDao = favoriteDatabase.favoriteDao()

}
