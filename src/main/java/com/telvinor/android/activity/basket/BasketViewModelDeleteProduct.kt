/*
 * Removes every entry equal to product from basket.copy(), tracks removal and, if emptied,
 * clear-cart events, then assigns it back and calls updateBasket.
 */
package com.telvinor.android.activity.basket

import com.telvinor.android.deprecateddata.Product

internal suspend fun BasketViewModel.deleteProductCoroutine(product: Product, quantity: Int) {
    val updatedCart = basket.copy()
    updatedCart.productList.removeAll { it == product }
    trackRemoveFromCartEvent(product, quantity)
    if (updatedCart.isEmpty) {
        trackClearCartEvent()
    }
    basket = updatedCart
    updateBasket()
}
