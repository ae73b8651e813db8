package com.telvinor.android.core.applicationtype

/** The brand app the build is, as far as a screen's texts depend on it. */
enum class ApplicationType {
    DEFAULT,
    JUST_EAT_CH
}
