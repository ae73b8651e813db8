package com.telvinor.android.core.favorite

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/** View model of the favourites screen; the screen asks nothing of it in this build yet. */
class FavoriteViewModel @Inject constructor() : ViewModel()
