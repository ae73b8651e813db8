/*
 * Draws the given widgets from the stored widget data. It reads the stored country code and
 * favourites from RestaurantDataProvider and keeps the favourites whose "country" equals that
 * code. It then fills one RemoteViews that every widget id receives. The system reaches this
 * through onUpdate, and ReceiverJobService calls updateWidgets directly after changing the stored
 * data, so both paths draw alike. Slots beyond the number of matching favourites are hidden, and
 * the empty text shows only when none match.
 */
package com.telvinor.android.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.common.TextProvider

/**
 * The home-screen widget: the first favourite restaurants of the widget's country, each opening
 * the restaurant list at that favourite.
 */
class RestaurantWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        updateWidgets(context, appWidgetManager, appWidgetIds)
    }

    companion object {

        /**
         * Three slots, so at most three favourites appear: the oldest matching ones, since
         * getFavorites sorts by timestamp. With five matching favourites, the first three fill the
         * slots and the last two are not shown.
         */
        private val FAVORITE_VIEWS = intArrayOf(R.id.widgetFavorite1, R.id.widgetFavorite2, R.id.widgetFavorite3)

        fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
            val countryCode = RestaurantDataProvider.getCountryCode(context)
            // With no stored country, countryCode is null, so only favourites without a "country"
            // field match.
            val favorites = RestaurantDataProvider.getFavorites(context)
                .filter { it.get("country")?.asString == countryCode }

            val views = RemoteViews(context.packageName, R.layout.widget_restaurants)
            views.setTextViewText(R.id.widgetTitle, RestaurantDataProvider.getCountryName(context).orEmpty())
            views.setTextViewText(R.id.widgetEmpty, TextProvider.get("takeaway", "widget", "no_favorites"))
            views.setViewVisibility(R.id.widgetEmpty, if (favorites.isEmpty()) View.VISIBLE else View.GONE)

            FAVORITE_VIEWS.forEachIndexed { index, viewId ->
                val favorite = favorites.getOrNull(index)
                if (favorite == null) {
                    views.setViewVisibility(viewId, View.GONE)
                } else {
                    // The id is both the extra the list opens at and, through its hash, the
                    // PendingIntent's request code.
                    val id = favorite.get("id").asString
                    views.setViewVisibility(viewId, View.VISIBLE)
                    views.setTextViewText(viewId, favorite.get("name")?.asString.orEmpty())
                    val intent = Intent(context, RestaurantListActivity::class.java)
                        .putExtra("favoriteId", id)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // The request code keeps each favourite's PendingIntent apart, because intents
                    // differing only in extras would share one. FLAG_UPDATE_CURRENT would then
                    // overwrite the earlier id, and every slot would open the last favourite.
                    views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, id.hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                }
            }
            // A single call pushes the same views to all the given ids.
            appWidgetManager.updateAppWidget(appWidgetIds, views)
        }
    }
}
