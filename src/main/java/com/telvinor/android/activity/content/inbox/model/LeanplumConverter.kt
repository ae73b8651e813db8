package com.telvinor.android.activity.content.inbox.model

/**
 * Turns Leanplum inbox messages into the app's inbox messages. ApplicationModule hands it to
 * LeanplumHelper, which asks it for no conversion, so it has none.
 */
class LeanplumConverter
