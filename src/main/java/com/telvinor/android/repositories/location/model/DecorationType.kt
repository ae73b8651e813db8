package com.telvinor.android.repositories.location.model

/**
 * What a NominatimListDecoration shows: the header above the recent addresses, the header above
 * the suggestions, or Google's logo.
 */
enum class DecorationType {
    RECENTS,
    SUGGESTIONS,
    BY_GOOGLE
}
