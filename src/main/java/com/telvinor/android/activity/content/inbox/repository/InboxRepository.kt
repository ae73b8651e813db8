package com.telvinor.android.activity.content.inbox.repository

import com.telvinor.android.activity.content.inbox.InboxUnreadUpdate
import com.telvinor.android.activity.content.inbox.LeanplumHelper
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage

class InboxRepository(
    private val leanplumHelper: LeanplumHelper,
    private val dataSource: TakeawayInboxDataSource
) : IInboxRepository {

    override fun getUnreadMessagesCount(callback: InboxUnreadUpdate) {
        callback.callbackUnreadMessages(dataSource.getUnreadCount() + leanplumHelper.getUnreadMessagesCount())
    }

    override fun setUserId(userId: String?) {
        leanplumHelper.setUserId(userId)
    }

    override fun storeTakeawayMessage(message: TakeawayMessage): Long = dataSource.storeMessage(message)

    override fun getTakeawayMessages(): List<TakeawayMessage> = dataSource.getMessages()

    override fun markRead(message: TakeawayMessage) = dataSource.markRead(message)
}
