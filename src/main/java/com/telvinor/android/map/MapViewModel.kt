package com.telvinor.android.map

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the map screen, bound in FeatureViewModelModule; the screen asks nothing of it. */
class MapViewModel @Inject constructor() : ViewModel()
