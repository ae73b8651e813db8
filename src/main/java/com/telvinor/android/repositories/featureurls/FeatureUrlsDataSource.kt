package com.telvinor.android.repositories.featureurls

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper

/** The server call for the addresses of the sidebar's web features. */
class FeatureUrlsDataSource(private val requestHelper: RequestHelper)
