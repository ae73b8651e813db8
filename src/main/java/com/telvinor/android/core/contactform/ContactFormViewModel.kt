package com.telvinor.android.core.contactform

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the checkout's contact form; the screen asks nothing of it in this build yet. */
class ContactFormViewModel @Inject constructor() : ViewModel()
