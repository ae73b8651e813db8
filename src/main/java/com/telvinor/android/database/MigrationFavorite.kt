package com.telvinor.android.database

import android.content.Context
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.CoroutineContextProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import javax.inject.Inject

/**
 * Looks for the favourites file of the versions before the favourites database
 * ("favoriterestv4.dat": a serialized map from restaurant id to that version's favourite class).
 * The class it was written with is no longer part of the app, so its entries can't be read back
 * into the database: a file found is reported in the log and left in place. Runs in the
 * background; the caller does not wait for it.
 */
class MigrationFavorite @Inject constructor(
    private val context: Context,
    private val dispatchers: CoroutineContextProvider
) {

    fun startMigration() {
        GlobalScope.launch(dispatchers.io) {
            val file = File(context.filesDir, OLD_FAVORITES_FILE)
            if (file.exists()) {
                TakeawayLog.log("Favourites of an old version found (${file.length()} bytes); they can't be moved")
            }
        }
    }

    private companion object {
        const val OLD_FAVORITES_FILE = "favoriterestv4.dat"
    }
}
