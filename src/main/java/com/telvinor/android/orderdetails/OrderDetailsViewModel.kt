package com.telvinor.android.orderdetails

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the order details screen; the screen asks nothing of it in this build yet. */
class OrderDetailsViewModel @Inject constructor() : ViewModel()
