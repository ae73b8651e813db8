package com.telvinor.android.activity.content.inbox.presenter

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the inbox screen; the screen asks nothing of it yet. */
class InboxViewModel @Inject constructor() : ViewModel()
