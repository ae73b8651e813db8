/*
 * Room reads and writes of the favorite table, keyed by restaurant id; FavoriteRepository runs
 * them on its io dispatcher.
 */
package com.telvinor.android.repositories.database.favorite

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.telvinor.android.repositories.favorite.model.NewFavorite

/**
 * The favourite restaurants, in the order they were added.
 */
@Dao
interface FavoriteDao {

    /**
     * Gives only the favourites saved with that internal country code.
     */
    @Query("SELECT * FROM favorite WHERE country = :countryInternalCode ORDER BY timestamp")
    fun getByCountry(countryInternalCode: String): List<NewFavorite>

    @Query("SELECT * FROM favorite ORDER BY timestamp")
    fun getAll(): List<NewFavorite>

    /**
     * Null when no favourite has this id.
     */
    @Query("SELECT * FROM favorite WHERE id = :id")
    fun getById(id: String): NewFavorite?

    @Query("SELECT COUNT(*) FROM favorite WHERE id = :id")
    fun count(id: String): Int

    /** A favourite with the same restaurant id replaces the stored one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(favorite: NewFavorite)

    /**
     * Matches the row by its id; a favourite that is not yet stored is not added.
     */
    @Update
    fun update(favorite: NewFavorite)

    /**
     * Deleting an id that is absent changes nothing.
     */
    @Query("DELETE FROM favorite WHERE id = :id")
    fun delete(id: String)
}
