package com.telvinor.android.repositories.favorite

import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.database.favorite.FavoriteDao
import com.telvinor.android.repositories.favorite.model.NewFavorite
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The user's favourite restaurants, kept in the favourites database. The database is read on the
 * io dispatcher; the *Blocking calls wait for it on the calling thread.
 */
class FavoriteRepository @Inject constructor(
    private val favoriteDao: FavoriteDao,
    private val dispatchers: CoroutineContextProvider
) {

    /** The favourites of the country with that internal code, oldest first. */
    suspend fun get(countryInternalCode: String): List<NewFavorite> =
        withContext(dispatchers.io) { favoriteDao.getByCountry(countryInternalCode) }

    suspend fun getAll(): List<NewFavorite> =
        withContext(dispatchers.io) { favoriteDao.getAll() }

    suspend fun getById(id: String): NewFavorite? =
        withContext(dispatchers.io) { favoriteDao.getById(id) }

    suspend fun update(favorite: NewFavorite) {
        withContext(dispatchers.io) { favoriteDao.update(favorite) }
    }

    fun getBlocking(countryInternalCode: String): List<NewFavorite> = runBlocking { get(countryInternalCode) }

    fun getByIdBlocking(id: String): NewFavorite? = runBlocking { getById(id) }

    fun containsBlocking(id: String): Boolean = runBlocking { withContext(dispatchers.io) { favoriteDao.count(id) > 0 } }

    fun addBlocking(favorite: NewFavorite) {
        runBlocking { withContext(dispatchers.io) { favoriteDao.insert(favorite) } }
    }

    fun removeBlocking(id: String) {
        runBlocking { withContext(dispatchers.io) { favoriteDao.delete(id) } }
    }
}
