package com.telvinor.android.core.restaurant

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the restaurant screen; the screen asks nothing of it in this build yet. */
class RestaurantViewModel @Inject constructor() : ViewModel()
