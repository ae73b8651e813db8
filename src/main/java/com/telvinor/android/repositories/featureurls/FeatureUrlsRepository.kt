package com.telvinor.android.repositories.featureurls

/**
 * The addresses of the web features linked from the sidebar, from the server. The sidebar asks
 * none of them in this build yet.
 */
class FeatureUrlsRepository(private val dataSource: FeatureUrlsDataSource)
