/*
 * Runs the splash screen's startup: it fetches the configuration while a minimum splash delay
 * runs, then, on the main dispatcher, posts any emergency message, request error and country list
 * through one-shot live events. A successful country list also sets the stored country if none is
 * saved yet, starts a location history delivery area migration over that list, and records a user
 * id for tracking. The injected lateinit repositories are read during loading, so
 * loadConfiguration must be called only after injection has finished.
 */
package com.telvinor.android.core.splash

import com.telvinor.android.analytics.TrackingManager
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository
import com.telvinor.android.repositories.locationhistory.migration.LocationHistoryDeliveryAreaMigration
import com.telvinor.android.repositories.service.EmergencyMessage
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.user.ClientIdsRepository
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.util.SingleLiveEvent
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel
@Inject constructor(
    configRepository: ConfigRepository,
    private val locationHistoryRepository: LocationHistoryRepository,
    private val dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    @Inject
    lateinit var clientRepository: ClientIdsRepository

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var trackingManager: TrackingManager

    val loadingFinished = SingleLiveEvent<List<Country>>()
    val configError = SingleLiveEvent<RequestError>()
    val emergencyMessage = SingleLiveEvent<EmergencyMessage>()

    fun loadConfiguration(): Job {
        return launch {
            // The configuration request and the splash delay run in parallel; both must finish
            val responseRequest = async { requestConfiguration() }
            val delayLoading = async { delayLoading() }
            // The total wait is the longer of the two tasks. For example, a 300 ms request with a
            // 1000 ms delay still waits about 1000 ms.
            val response = responseRequest.await()
            delayLoading.await()
            withContext(dispatchers.main) {

                // These three checks are independent, so one response can post an emergency
                // message, an error and a country list together.
                response.emergencyMessage?.let { error -> emergencyMessage.mutable().postValue(error) }

                response.requestError?.let { error -> configError.mutable().postValue(error) }

                response.successBody?.let { success ->
                    success.firstOrNull()
                        ?.let { firstCountry ->
                            if (configRepository.getStoredCountryCode() == null) {
                                configRepository.changeCountry(firstCountry)
                            }
                        }

                    val migration =
                        LocationHistoryDeliveryAreaMigration(
                            dispatchers,
                            locationHistoryRepository,
                            success
                        )
                    // The migration starts before loadingFinished is posted, and it receives the
                    // same country list.
                    migration.startMigration()

                    loadingFinished.mutable().postValue(success)

                    trackUserSession()
                }
            }
        }
    }

    private fun trackUserSession() {
        val user = userRepository.user
        // Logged-in users are tracked by their account id. Anyone else is tracked by the client
        // id.
        if (user.isLoggedIn) {
            trackingManager.trackUserId(user.id)
        } else {
            trackingManager.trackUserId(clientRepository.getClientId())
        }
    }
}
