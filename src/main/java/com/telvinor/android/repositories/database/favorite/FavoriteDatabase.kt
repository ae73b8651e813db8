/*
 * Room database at version 1 that holds only the favorite table, reached through favoriteDao.
 */
package com.telvinor.android.repositories.database.favorite

import androidx.room.Database
import androidx.room.RoomDatabase
import com.telvinor.android.repositories.favorite.model.NewFavorite

/**
 * The user's favourite restaurants.
 */
@Database(entities = [NewFavorite::class], version = 1, exportSchema = false)
abstract class FavoriteDatabase : RoomDatabase() {

    abstract fun favoriteDao(): FavoriteDao

    companion object {
        /**
         * The file name the database is stored under.
         */
        const val name = "favorites.db"
    }
}
