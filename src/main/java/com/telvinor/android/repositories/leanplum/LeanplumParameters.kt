package com.telvinor.android.repositories.leanplum

/**
 * The Leanplum app a notification channel belongs to (app id and key) and the channel's id and the
 * name users see in the system settings.
 */
data class LeanplumParameters(
    val appId: String,
    val devKey: String,
    val channelId: String,
    val channelName: String
)
