package com.telvinor.android.activity.content.inbox.model

/**
 * Turns Leanplum inbox messages into the app's inbox messages for LeanplumHelper. No screen in
 * this build lists Leanplum messages yet, so it has no conversion to offer so far.
 */
class LeanplumConverter
