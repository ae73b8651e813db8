package com.telvinor.android.core.checkout

import com.telvinor.android.core.RxViewModel
import com.telvinor.android.core.checkout.converter.TakeawayPayAllowanceModelConverter
import com.telvinor.android.core.checkout.usecase.GetUserInfo
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.idealbanks.IdealBanksRepository
import com.telvinor.android.repositories.menu.MenuRepository
import com.telvinor.android.repositories.restaurant.RestaurantRepository
import com.telvinor.android.repositories.time.ServerTimeRepository

import javax.inject.Inject

/**
 * View model of the checkout: the restaurant and menu of the order, the user's details, the iDEAL
 * banks, the server time and the Takeaway Pay allowance. The checkout screen is not part of this
 * build yet, so nothing reads it so far.
 */
class CheckoutViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val menuRepository: MenuRepository,
    private val getUserInfo: GetUserInfo,
    private val restaurantRepository: RestaurantRepository,
    private val idealBanksRepository: IdealBanksRepository,
    private val serverTimeRepository: ServerTimeRepository,
    dispatchers: CoroutineContextProvider,
    private val takeawayPayAllowanceConverter: TakeawayPayAllowanceModelConverter
) : RxViewModel(configRepository, dispatchers)
