package com.telvinor.android.core.sidebar

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the sidebar; the screen asks nothing of it in this build yet. */
class SidebarViewModel @Inject constructor() : ViewModel()
