package com.telvinor.android.repositories.config

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper

/** The server call for the addresses of the legal pages. */
class LegalUrlsRemoteDataSource(private val requestHelper: RequestHelper)
