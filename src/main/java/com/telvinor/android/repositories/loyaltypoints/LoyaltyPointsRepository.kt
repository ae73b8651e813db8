package com.telvinor.android.repositories.loyaltypoints

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.loyaltypoints.datasource.LoyaltyPointsRemoteDataSource
import com.telvinor.android.repositories.user.User

/**
 * The user's loyalty points, kept once loaded from the server. An order changes them, so the
 * success page clears what is kept and the next reader loads them anew.
 */
class LoyaltyPointsRepository(private val remoteDataSource: LoyaltyPointsRemoteDataSource) {

    private var cachedPoints: Int? = null

    /** The logged-in user's points, or null when they can't be had. */
    suspend fun getLoyaltyPoints(user: User, country: Country): Int? =
        cachedPoints ?: remoteDataSource.getLoyaltyPoints(user, country).takeIf { it.isSuccessful }?.successBody
            ?.also { cachedPoints = it }

    fun clearCache() {
        cachedPoints = null
    }
}
