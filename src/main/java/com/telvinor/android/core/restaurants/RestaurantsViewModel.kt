package com.telvinor.android.core.restaurants

import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import javax.inject.Inject

/**
 * The view model bound for the restaurants screen; it adds nothing to the country and language of
 * RxViewModel.
 */
class RestaurantsViewModel @Inject constructor(
    configRepository: ConfigRepository,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers)
