package com.telvinor.android.map

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the map screen; the screen asks nothing of it in this build yet. */
class MapViewModel @Inject constructor() : ViewModel()
