package com.telvinor.android.activity.content.inbox

import com.leanplum.Leanplum
import com.telvinor.android.activity.content.inbox.model.LeanplumConverter

/**
 * The app's access to the Leanplum inbox: whose messages it holds and how many are unread.
 */
class LeanplumHelper(private val converter: LeanplumConverter) {

    fun setUserId(userId: String?) {
        Leanplum.setUserId(userId)
    }

    fun getUnreadMessagesCount(): Int = Leanplum.getInbox().unreadCount()
}
