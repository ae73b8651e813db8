package com.telvinor.android.core.personalinformation

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the personal information screen; the screen asks nothing of it in this build yet. */
class PersonalInformationViewModel @Inject constructor() : ViewModel()
