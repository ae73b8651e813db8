/*
 * Keeps inbox messages in one SQLite table, through an SQLiteOpenHelper that creates the table on
 * first open. Each message field maps to a column: booleans are stored as 0 or 1 and the date as
 * epoch milliseconds. Reading back turns 1 into true and any other value into false. Ids come from
 * the table's autoincrement key, so the id in a message passed to storeMessage is not written.
 * Every query closes its cursor through use.
 */
package com.telvinor.android.activity.content.inbox.repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage
import java.util.Calendar

/**
 * The inbox messages kept on the device, in the "inbox" SQLite database, newest first.
 */
class TakeawayInboxDataSource(context: Context) {

    /**
     * The application context keeps the helper from holding on to an activity.
     */
    private val helper = InboxDatabase(context.applicationContext)

    /** Stores the message under a new id and returns that id, or -1 when it could not be stored. */
    fun storeMessage(message: TakeawayMessage): Long {
        val values = ContentValues().apply {
            put(COLUMN_DATE, message.date.timeInMillis)
            put(COLUMN_WATCHED, if (message.watched) 1 else 0)
            put(COLUMN_BODY, message.parrotImage)
            put(COLUMN_TITLE, message.title)
            put(COLUMN_SUBHEADER, message.subheader)
            put(COLUMN_LINK_TO_IMAGE, if (message.linkToImage) 1 else 0)
        }
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return helper.writableDatabase.insert(TABLE, null, values)
    }

    /**
     * Null when no row has that id.
     */
    fun getMessageById(id: Long): TakeawayMessage? =
        helper.readableDatabase.query(TABLE, null, "$COLUMN_ID = ?", arrayOf(id.toString()), null, null, null).use { cursor ->
            if (cursor.moveToFirst()) cursor.toMessage() else null
        }

    /**
     * generateSequence stops at its first null, which is when moveToNext finds no more rows;
     * toList builds the whole list before use closes the cursor.
     */
    fun getMessages(): List<TakeawayMessage> =
        helper.readableDatabase.query(TABLE, null, null, null, null, null, "$COLUMN_DATE DESC").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toMessage() else null }.toList()
        }

    /**
     * Counts rows whose watched column is 0; an empty table gives 0.
     */
    fun getUnreadCount(): Int =
        helper.readableDatabase.rawQuery("SELECT COUNT(*) FROM $TABLE WHERE $COLUMN_WATCHED = ?", arrayOf("0")).use { cursor ->
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        }

    fun markRead(message: TakeawayMessage) {
        val values = ContentValues().apply { put(COLUMN_WATCHED, 1) }
        // Matches on the message's id, so a message that was never stored, with id -1, updates no
        // row.
        helper.writableDatabase.update(TABLE, values, "$COLUMN_ID = ?", arrayOf(message.id.toString()))
    }

    private fun Cursor.toMessage() = TakeawayMessage(
        id = getLong(getColumnIndexOrThrow(COLUMN_ID)),
        date = Calendar.getInstance().apply { timeInMillis = getLong(getColumnIndexOrThrow(COLUMN_DATE)) },
        watched = getInt(getColumnIndexOrThrow(COLUMN_WATCHED)) == 1,
        parrotImage = getString(getColumnIndexOrThrow(COLUMN_BODY)),
        title = getString(getColumnIndexOrThrow(COLUMN_TITLE)),
        subheader = getString(getColumnIndexOrThrow(COLUMN_SUBHEADER)),
        linkToImage = getInt(getColumnIndexOrThrow(COLUMN_LINK_TO_IMAGE)) == 1
    )

    /**
     * Database named inbox, at schema version 1; onCreate runs only when the file does not exist
     * yet.
     */
    private class InboxDatabase(context: Context) : SQLiteOpenHelper(context, "inbox", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $TABLE ($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_DATE INTEGER NOT NULL, " +
                    "$COLUMN_WATCHED INTEGER NOT NULL, $COLUMN_BODY TEXT NOT NULL, $COLUMN_TITLE TEXT NOT NULL, " +
                    "$COLUMN_SUBHEADER TEXT NOT NULL, $COLUMN_LINK_TO_IMAGE INTEGER NOT NULL)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Version 1 is the only schema so far.
        }
    }

    /**
     * Table and column names shared by the schema, the queries and the cursor mapping, so they
     * must change together.
     */
    private companion object {
        const val TABLE = "messages"
        const val COLUMN_ID = "id"
        const val COLUMN_DATE = "date"
        const val COLUMN_WATCHED = "watched"
        const val COLUMN_BODY = "body"
        const val COLUMN_TITLE = "title"
        const val COLUMN_SUBHEADER = "subheader"
        const val COLUMN_LINK_TO_IMAGE = "link_to_image"
    }
}
