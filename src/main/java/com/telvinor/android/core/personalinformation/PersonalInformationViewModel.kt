package com.telvinor.android.core.personalinformation

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the personal information screen, bound in FeatureViewModelModule; the screen asks nothing of it. */
class PersonalInformationViewModel @Inject constructor() : ViewModel()
