package com.telvinor.android.widget

import android.app.job.JobParameters
import android.app.job.JobService
import android.appwidget.AppWidgetManager
import android.content.ComponentName

/**
 * Applies a change to the widget's data and redraws the widgets. The job's extras name the change
 * in "action" (the package name followed by ".widget.INSERT", ".widget.DELETE" or
 * ".widget.UPDATE"): a favourite added ("favoriteString"), a favourite removed ("id"), or the
 * country changed ("countrykey", "countryUrl"). "keys" lists the widgets to redraw; without it all
 * are redrawn.
 */
class ReceiverJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val extras = params.extras
        val action = extras.getString("action").orEmpty()
        when {
            action.endsWith(".widget.INSERT") ->
                extras.getString("favoriteString")?.let { RestaurantDataProvider.addFavorite(this, it) }
            action.endsWith(".widget.DELETE") ->
                extras.getString("id")?.let { RestaurantDataProvider.removeFavorite(this, it) }
            action.endsWith(".widget.UPDATE") ->
                RestaurantDataProvider.setCountry(this, extras.getString("countrykey").orEmpty(), extras.getString("countryUrl").orEmpty())
        }

        val appWidgetManager = AppWidgetManager.getInstance(this)
        val widgetIds = extras.getIntArray("keys")
            ?: appWidgetManager.getAppWidgetIds(ComponentName(this, RestaurantWidgetProvider::class.java))
        RestaurantWidgetProvider.updateWidgets(this, appWidgetManager, widgetIds)
        // All work is done here, so nothing is left running.
        return false
    }

    /** Nothing runs after onStartJob returns, so there is nothing to stop or retry. */
    override fun onStopJob(params: JobParameters): Boolean = false
}
