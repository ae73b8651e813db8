package com.telvinor.android.repositories.featureurls

/**
 * The addresses of the web features linked from the sidebar, from the server. SidebarModule
 * provides it; the sidebar asks it for none of them.
 */
class FeatureUrlsRepository(private val dataSource: FeatureUrlsDataSource)
