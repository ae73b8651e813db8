package com.telvinor.android.repositories.database.searchhistory

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim

/**
 * The searched locations, newest first. Country codes compare without regard to case.
 */
@Dao
interface LocationHistoryDao {

    @Query("SELECT * FROM location_history WHERE isoCode = :isoCode COLLATE NOCASE ORDER BY timestamp DESC LIMIT :limit")
    fun getLive(isoCode: String, limit: Int): LiveData<List<LocationHistoryNominatim>>

    @Query("SELECT * FROM location_history WHERE isoCode = :isoCode COLLATE NOCASE ORDER BY timestamp DESC LIMIT :limit")
    fun get(isoCode: String, limit: Int): List<LocationHistoryNominatim>

    @Query("SELECT * FROM location_history ORDER BY timestamp DESC")
    fun getAll(): List<LocationHistoryNominatim>

    /** A location with the same formatted address replaces the stored one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(location: LocationHistoryNominatim): Long

    @Update
    fun update(locations: List<LocationHistoryNominatim>)
}
