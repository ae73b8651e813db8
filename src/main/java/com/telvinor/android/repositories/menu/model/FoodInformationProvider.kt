package com.telvinor.android.repositories.menu.model

/**
 * Anything whose food information can be shown under its name.
 */
interface FoodInformationProvider {
    val name: String
    val foodInformation: FoodInformation?
}
