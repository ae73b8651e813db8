package com.telvinor.android.core.restaurant

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the restaurant screen, bound in ViewModelModule; the screen asks nothing of it. */
class RestaurantViewModel @Inject constructor() : ViewModel()
