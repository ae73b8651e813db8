package com.telvinor.android.repositories.cache

/**
 * How a repository uses its cache for one request: ALWAYS takes a cached answer when there is one,
 * REFRESH fetches and caches anew, NEVER fetches without caching, CLEAR drops the cached answer.
 */
class CachePolicy(val type: CachePolicyType) {

    enum class CachePolicyType {
        ALWAYS,
        REFRESH,
        NEVER,
        CLEAR
    }
}
