package com.telvinor.android.core.foodtracker

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the food tracker; the screen asks nothing of it in this build yet. */
class FoodTrackerViewModel @Inject constructor() : ViewModel()
