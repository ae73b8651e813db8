package com.telvinor.android.repositories.loyaltypoints

import com.telvinor.android.repositories.loyaltypoints.datasource.LoyaltyPointsRemoteDataSource

/**
 * The user's loyalty points, kept once loaded from the server. An order changes them, so the
 * success page clears what is kept and the next reader loads them anew.
 */
class LoyaltyPointsRepository(private val remoteDataSource: LoyaltyPointsRemoteDataSource) {

    private var cachedPoints: Int? = null

    fun clearCache() {
        cachedPoints = null
    }
}
