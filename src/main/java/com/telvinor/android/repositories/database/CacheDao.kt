/*
 * Room access to the cache table by key; put replaces any row with the same key, so each key holds
 * one entry.
 */
package com.telvinor.android.repositories.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CacheDao {

    @Query("SELECT * FROM cache WHERE cache_key = :cacheKey")
    fun get(cacheKey: String): CacheEntry?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(entry: CacheEntry)
}
