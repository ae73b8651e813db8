package com.telvinor.android.core.legal

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the legal pages, bound in FeatureViewModelModule; the screen asks nothing of it. */
class LegalViewModel @Inject constructor() : ViewModel()
