package com.telvinor.android.core.createaccount

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the create-account screen; the screen asks nothing of it in this build yet. */
class CreateAccountViewModel @Inject constructor() : ViewModel()
