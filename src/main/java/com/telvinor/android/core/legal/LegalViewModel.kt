package com.telvinor.android.core.legal

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the legal pages; the screen asks nothing of it in this build yet. */
class LegalViewModel @Inject constructor() : ViewModel()
