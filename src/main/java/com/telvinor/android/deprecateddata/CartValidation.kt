package com.telvinor.android.deprecateddata

import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem

/**
 * The products in the carts that can't be ordered in orderMode, per restaurant of the list: all of
 * a restaurant's products when it doesn't serve the mode, else those whose chosen size isn't
 * served in it. Carts are keyed by restaurant id; carts of restaurants not in the list are left
 * out, and so are restaurants with nothing unavailable.
 */
fun getUnavailableProducts(
    restaurants: List<RestaurantListItem>?,
    carts: Map<String, Cart>,
    orderMode: OrderMode
): Map<RestaurantListItem, List<Product>> {
    val unavailable = LinkedHashMap<RestaurantListItem, List<Product>>()
    for ((restaurantId, cart) in carts) {
        if (cart.isEmpty) continue
        val restaurant = restaurants?.firstOrNull { it.id == restaurantId } ?: continue
        val products = if (!restaurant.orderMode.isActiveOrderMode(orderMode)) {
            cart.productList.toList()
        } else {
            cart.productList.filterNot { it.isServedIn(orderMode) }
        }
        if (products.isNotEmpty()) {
            unavailable[restaurant] = products
        }
    }
    return unavailable
}

/**
 * Whether the product's chosen size is served in orderMode.
 */
fun Product.isServedIn(orderMode: OrderMode): Boolean {
    val size = selectedSize ?: return false
    return sizesList != null && getProductSizesByMethod(orderMode).contains(size)
}

/**
 * One line per restaurant, "Restaurant: 2x Pizza [Large], Cola", equal products counted once.
 */
fun Map<RestaurantListItem, List<Product>>.getString(): String =
    entries.joinToString("\n") { (restaurant, products) ->
        val counts = products.groupingBy { it.name }.eachCount()
        restaurant.name + ": " + counts.entries.joinToString(", ") { (name, count) ->
            if (count > 1) "${count}x $name" else name
        }
    }
