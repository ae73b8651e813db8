package com.telvinor.android.activity.content.inbox.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage
import com.telvinor.android.activity.content.inbox.repository.IInboxRepository

import javax.inject.Inject

/** View model of the inbox screen: the app's messages, and marking one read. */
class InboxViewModel @Inject constructor(private val inboxRepository: IInboxRepository) : ViewModel() {

    val messages: LiveData<List<TakeawayMessage>> = MutableLiveData()

    fun loadMessages() {
        (messages as MutableLiveData).value = inboxRepository.getTakeawayMessages()
    }

    /** Marks the message read; the list shows it read. */
    fun markRead(message: TakeawayMessage) {
        inboxRepository.markRead(message)
        (messages as MutableLiveData).value = messages.value?.map { if (it.id == message.id) it.copy(watched = true) else it }
    }
}
