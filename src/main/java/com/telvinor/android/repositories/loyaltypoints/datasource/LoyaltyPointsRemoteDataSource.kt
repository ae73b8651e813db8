package com.telvinor.android.repositories.loyaltypoints.datasource

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper

/** The server call for the user's loyalty points. */
class LoyaltyPointsRemoteDataSource(private val requestHelper: RequestHelper)
