package com.telvinor.android.repositories.featureurls

/**
 * The answer of the feature-URL call (ApiRequestManager.getFeatureUrls); nothing reads its content
 * yet.
 */
class FeatureUrlsResult
