package com.telvinor.android.repositories.database.searchhistory

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim

/**
 * The locations the user searched restaurants for. Version 1 kept the address, country and
 * coordinates with a timestamp; version 2 added the postcode, city, street and house number;
 * version 3 the delivery area.
 */
@Database(entities = [LocationHistoryNominatim::class], version = 3, exportSchema = false)
abstract class LocationHistoryDatabase : RoomDatabase() {

    abstract fun locationHistoryDao(): LocationHistoryDao

    companion object {

        const val name = "location_history.db"

        @JvmField
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE location_history ADD COLUMN postcode TEXT")
                database.execSQL("ALTER TABLE location_history ADD COLUMN city TEXT")
                database.execSQL("ALTER TABLE location_history ADD COLUMN street TEXT")
                database.execSQL("ALTER TABLE location_history ADD COLUMN houseNumber TEXT")
            }
        }

        @JvmField
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE location_history ADD COLUMN deliveryAreaId TEXT")
                database.execSQL("ALTER TABLE location_history ADD COLUMN deliveryAreaName TEXT")
            }
        }

        @Volatile
        private var instance: LocationHistoryDatabase? = null

        /** The database of the process, built once with the same migrations as the injected one. */
        fun getInstance(context: Context): LocationHistoryDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, LocationHistoryDatabase::class.java, name)
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
    }
}
