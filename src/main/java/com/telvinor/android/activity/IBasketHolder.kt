package com.telvinor.android.activity

import androidx.lifecycle.LiveData
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.restaurant.model.Restaurant

/**
 * A screen that holds the restaurant and menu a basket belongs to, so the views shown on it can
 * follow them.
 */
interface IBasketHolder {
    val restaurant: LiveData<Restaurant>
    val menu: LiveData<Menu>
}
