package com.telvinor.android.repositories.enums

/** The legal pages the app links to: the terms of use and the privacy statement. */
enum class LegalInfoType {
    DISCLAIMER,
    PRIVACY
}
