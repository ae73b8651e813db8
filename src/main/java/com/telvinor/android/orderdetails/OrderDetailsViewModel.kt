package com.telvinor.android.orderdetails

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the order details screen, bound in FeatureViewModelModule; the screen asks nothing of it. */
class OrderDetailsViewModel @Inject constructor() : ViewModel()
