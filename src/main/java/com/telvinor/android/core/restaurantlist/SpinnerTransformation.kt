package com.telvinor.android.core.restaurantlist

/**
 * A filter shown as a drop-down: one of its options is the current value.
 */
sealed class SpinnerTransformation<T> : RestaurantListTransformation<T>() {

    abstract val options: List<T>
}
