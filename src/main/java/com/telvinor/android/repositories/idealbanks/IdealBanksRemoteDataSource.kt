package com.telvinor.android.repositories.idealbanks

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper

/** The server call for the banks that take iDEAL payments. */
class IdealBanksRemoteDataSource(private val requestHelper: RequestHelper)
