package com.telvinor.android.core.splash

import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.service.RequestResponse

import kotlinx.coroutines.delay

/** The shortest time the splash screen stays up, in ms. */
internal const val SPLASH_MINIMUM_DURATION = 1000L

/** Loads the countries from the server (or the cache when they are unchanged). */
internal suspend fun SplashViewModel.requestConfiguration(): RequestResponse<List<Country>> =
    configRepository.loadCountries()

/** Waits out the splash screen's minimum time. */
internal suspend fun SplashViewModel.delayLoading() {
    delay(SPLASH_MINIMUM_DURATION)
}
