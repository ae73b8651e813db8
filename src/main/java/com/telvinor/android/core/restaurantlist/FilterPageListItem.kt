package com.telvinor.android.core.restaurantlist

/**
 * A row of the restaurant filter page: a section title, a filter or the reset button. Sealed, so
 * the filter adapter can map every kind of row to a view type without an else branch.
 */
sealed class FilterPageListItem

/**
 * The title above the rows of one filter; the filter's class picks the text.
 */
data class FilterPageListTitle(
    val filterClass: Class<out RestaurantListTransformation<*>>
) : FilterPageListItem()

/**
 * The button at the end of the page that puts every filter back to its default. All instances
 * are equal, since the row carries no data.
 */
class FilterPageResetButton : FilterPageListItem() {

    override fun equals(other: Any?) = other is FilterPageResetButton

    override fun hashCode() = FilterPageResetButton::class.java.hashCode()
}
