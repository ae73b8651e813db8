/*
 * A spinner setting that sorts a RestaurantList by the chosen SortingValue, using defaultValue
 * until another is set; options holds the allowed values.
 */
package com.telvinor.android.core.restaurantlist

import com.telvinor.android.repositories.enums.SortingValue
import com.telvinor.android.repositories.restaurant.model.RestaurantList

internal class SortingTransformation(
    override val options: List<SortingValue>,
    override val defaultValue: SortingValue
) : SpinnerTransformation<SortingValue>() {

    override val transformation: RestaurantList.(SortingValue) -> RestaurantList? =
        { sortingValue -> sortedBy(sortingValue) }
}
