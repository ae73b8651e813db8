package com.telvinor.android.widget

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telvinor.android.repositories.favorite.model.NewFavorite

/**
 * The data the home-screen widget shows, kept in the "restaurant_widget" preferences: the
 * favourite restaurants as JSON objects (the fields of NewFavorite) in the order they were added,
 * and the country the widget shows them for.
 */
object RestaurantDataProvider {

    private const val PREFERENCES = "restaurant_widget"
    private const val FAVORITES = "favorites"
    private const val COUNTRY_CODE = "country_code"
    private const val COUNTRY_NAME = "country_name"

    private val gson = Gson()

    @JvmStatic
    fun serializeFavorite(favorite: NewFavorite): String = gson.toJson(favorite)

    /** The stored favourites, each as the JSON object serializeFavorite made. */
    fun getFavorites(context: Context): List<JsonObject> =
        preferences(context).getStringSet(FAVORITES, emptySet()).orEmpty()
            .map { JsonParser.parseString(it).asJsonObject }
            .sortedBy { it.get("timestamp")?.asLong ?: 0L }

    fun addFavorite(context: Context, favoriteString: String) {
        val id = JsonParser.parseString(favoriteString).asJsonObject.get("id")?.asString
        val others = preferences(context).getStringSet(FAVORITES, emptySet()).orEmpty()
            .filterNot { JsonParser.parseString(it).asJsonObject.get("id")?.asString == id }
        preferences(context).edit().putStringSet(FAVORITES, (others + favoriteString).toSet()).apply()
    }

    fun removeFavorite(context: Context, id: String) {
        val kept = preferences(context).getStringSet(FAVORITES, emptySet()).orEmpty()
            .filterNot { JsonParser.parseString(it).asJsonObject.get("id")?.asString == id }
        preferences(context).edit().putStringSet(FAVORITES, kept.toSet()).apply()
    }

    fun setCountry(context: Context, countryCode: String, countryName: String) {
        preferences(context).edit().putString(COUNTRY_CODE, countryCode).putString(COUNTRY_NAME, countryName).apply()
    }

    fun getCountryCode(context: Context): String? = preferences(context).getString(COUNTRY_CODE, null)

    fun getCountryName(context: Context): String? = preferences(context).getString(COUNTRY_NAME, null)

    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
