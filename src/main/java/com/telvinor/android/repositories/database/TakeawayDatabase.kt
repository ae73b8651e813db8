/*
 * Stores values as Java-serialized bytes in the cache table through CacheDao, with one shared
 * instance per process. write serializes a value and replaces the row for its key. read loads the
 * row, deserializes it and pairs it with its stored date, and gives null when the key is missing
 * or the bytes cannot be read back.
 */
package com.telvinor.android.repositories.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * The app's cache of server answers, each stored serialized under a key with its Last-Modified
 * date, so that a later request can ask the server whether it changed.
 */
@Database(entities = [CacheEntry::class], version = 1, exportSchema = false)
abstract class TakeawayDatabase : RoomDatabase() {

    abstract fun cacheDao(): CacheDao

    class Cached<T>(val value: T, val lastModified: String)

    /**
     * The cast is unchecked, so a caller must ask for the type that was written under the key.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Serializable> read(cacheKey: String): Cached<T>? {
        val entry = cacheDao().get(cacheKey) ?: return null
        return try {
            val value = ObjectInputStream(ByteArrayInputStream(entry.data)).use { it.readObject() as T }
            Cached(value, entry.lastModified)
        } catch (e: Exception) {
            // Any failure to deserialize, such as a stored class that has since changed, gives
            // null just as a missing key does.
            null
        }
    }

    fun write(cacheKey: String, value: Serializable, lastModified: String) {
        val bytes = ByteArrayOutputStream()
        // The stream is closed before toByteArray so that all written bytes are flushed.
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        cacheDao().put(CacheEntry(cacheKey, lastModified, bytes.toByteArray()))
    }

    companion object {
        private const val NAME = "takeaway_cache.db"

        @Volatile
        private var instance: TakeawayDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): TakeawayDatabase =
            instance ?: synchronized(this) {
                // The second check inside the lock makes two threads that both passed the first
                // check build only one database; queries may run on the main thread.
                instance ?: Room.databaseBuilder(context.applicationContext, TakeawayDatabase::class.java, NAME)
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
    }
}
