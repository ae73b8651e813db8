package com.telvinor.android.core.favorite

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the favourites screen, bound in ViewModelModule; the screen asks nothing of it. */
class FavoriteViewModel @Inject constructor() : ViewModel()
