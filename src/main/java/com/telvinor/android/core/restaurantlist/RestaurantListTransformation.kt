/*
 * A filter-page item that holds one chosen value and rewrites a RestaurantList with it; subclasses
 * supply defaultValue and the transformation.
 */
package com.telvinor.android.core.restaurantlist

import com.telvinor.android.repositories.restaurant.model.RestaurantList

private typealias Data = RestaurantList

sealed class RestaurantListTransformation<Type>() : FilterPageListItem() {

    internal var _currentValue: Type? = null

    abstract val defaultValue: Type

    protected abstract val transformation: Data.(Type) -> Data?

    var currentValue: Type
        set(type: Type) {
            _currentValue = type
        }
        get() {
            // Until a value is set, the default is used.
            return _currentValue ?: defaultValue
        }

    /**
     * If the value or the transformation's result is null, Data(data) is returned.
     */
    internal fun transform(data: Data) = currentValue?.let {
        transformation.invoke(data, it)
    } ?: Data(data)
}
