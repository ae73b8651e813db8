package com.telvinor.android.repositories.menu

import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.menu.datasources.MenuParameters
import com.telvinor.android.repositories.menu.datasources.MenuRemoteDataSource
import com.telvinor.android.repositories.menu.datasources.MenuResponse
import com.telvinor.android.repositories.service.RequestResponse

import java.net.HttpURLConnection

import okhttp3.Headers

/**
 * A restaurant's menu, kept in the cache database with its Last-Modified date per restaurant and
 * language. The server is asked each time, with that date, so an unchanged menu is not sent again
 * (304) and comes from the cache.
 */
class MenuRepository(
    private val remoteDataSource: MenuRemoteDataSource,
    private val database: TakeawayDatabase
) {

    /**
     * @param force ask for the full menu, whatever is cached
     */
    suspend fun get(params: MenuParameters, force: Boolean = false): RequestResponse<MenuResponse> {
        val key = cacheKey(params)
        val cached = if (force) null else database.read<MenuResponse>(key)
        params.lastModifiedDate = cached?.lastModified
        val response = remoteDataSource.request(params)
        val menu = response.successBody
        return when {
            menu != null && response.isSuccessful -> {
                database.write(key, menu, response.headers?.get(LAST_MODIFIED) ?: "")
                response
            }
            response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null ->
                // The cached menu is the answer the server confirmed.
                RequestResponse(
                    statusCode = HttpURLConnection.HTTP_OK,
                    successBody = cached.value,
                    headers = Headers.of(LAST_MODIFIED, cached.lastModified)
                )
            else -> response
        }
    }

    private fun cacheKey(params: MenuParameters) = "menu/${params.restaurantId}/${params.language.iso}"

    private companion object {
        const val LAST_MODIFIED = "Last-Modified"
    }
}
