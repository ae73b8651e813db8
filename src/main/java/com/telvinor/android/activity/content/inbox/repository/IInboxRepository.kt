package com.telvinor.android.activity.content.inbox.repository

import com.telvinor.android.activity.content.inbox.InboxUnreadUpdate
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage

/**
 * The user's inbox: the app's own messages (stored on the device) and the Leanplum inbox.
 */
interface IInboxRepository {

    /** Tells the callback how many messages of both inboxes are unread. */
    fun getUnreadMessagesCount(callback: InboxUnreadUpdate)

    /** Sets whose Leanplum messages the inbox holds (the user's email). */
    fun setUserId(userId: String?)

    /** Stores an app message; returns its new id, or -1 when it could not be stored. */
    fun storeTakeawayMessage(message: TakeawayMessage): Long

    /** The app's messages, newest first. */
    fun getTakeawayMessages(): List<TakeawayMessage>

    fun markRead(message: TakeawayMessage)
}
