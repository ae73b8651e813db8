package com.telvinor.android.core.sidebar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.loyaltypoints.LoyaltyPointsRepository
import com.telvinor.android.repositories.user.UserRepository

import javax.inject.Inject

import kotlinx.coroutines.launch

/** View model of the sidebar: the logged-in user's loyalty points for the loyalty shop. */
class SidebarViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val userRepository: UserRepository,
    private val loyaltyPointsRepository: LoyaltyPointsRepository,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    /** The points, or null while logged out or when the server did not give them. */
    val loyaltyPoints: LiveData<Int?> = MutableLiveData()

    fun loadLoyaltyPoints() {
        val user = userRepository.user
        if (!user.isLoggedIn) {
            loyaltyPoints.mutable().value = null
            return
        }
        launch {
            loyaltyPoints.mutable().postValue(loyaltyPointsRepository.getLoyaltyPoints(user, country))
        }
    }
}
