package com.telvinor.android.repositories.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A server answer kept with the Last-Modified date it came with. */
@Entity(tableName = "cache")
class CacheEntry(
    @PrimaryKey
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    @ColumnInfo(name = "last_modified")
    val lastModified: String,
    @ColumnInfo(name = "data", typeAffinity = ColumnInfo.BLOB)
    val data: ByteArray
)
