/*
 * Replaces the launcher's dynamic shortcuts with one per favourite whose country equals the
 * country's internal code. It keeps the order of the given list and stops at the launcher's
 * per-activity maximum. Below Android 7.1, or without a ShortcutManager, it does nothing.
 */
package com.telvinor.android.widget.shortcuts

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.favorite.model.NewFavorite

/**
 * The launcher shortcuts of the app (Android 7.1 and later): one per favourite restaurant of the
 * current country, as many as the launcher allows, each opening the restaurant list at that
 * favourite.
 */
object DynamicShortcutsManager {

    @JvmStatic
    fun updateDynamicShortcuts(context: Context, favorites: List<NewFavorite>, country: Country) {
        // ShortcutManager exists only from API 25.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
        val shortcutManager = context.getSystemService(ShortcutManager::class.java) ?: return

        // With a maximum of 4 and six matching favourites, the last two get no shortcut.
        val shortcuts = favorites
            .filter { it.country == country.countryInternalCode }
            .take(shortcutManager.maxShortcutCountPerActivity)
            .map { favorite ->
                val intent = Intent(context, RestaurantListActivity::class.java)
                    .setAction(Intent.ACTION_VIEW)
                    .putExtra("favoriteId", favorite.id)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The favourite id serves as the shortcut id. The intent carries ACTION_VIEW
                // because a shortcut's intent must have an action.
                ShortcutInfo.Builder(context, favorite.id)
                    .setShortLabel(favorite.name)
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_favorite))
                    .setIntent(intent)
                    .build()
            }
        // Assigning the list replaces all earlier dynamic shortcuts, so removed favourites and
        // other countries' favourites disappear; an empty list clears them all.
        shortcutManager.dynamicShortcuts = shortcuts
    }
}
