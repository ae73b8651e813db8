package com.telvinor.android.activity.content.inbox

/**
 * Receives the number of unread inbox messages, counted off the calling thread.
 */
interface InboxUnreadUpdate {
    fun callbackUnreadMessages(unreadMessages: Int)
}
