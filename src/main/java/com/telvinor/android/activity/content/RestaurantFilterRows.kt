package com.telvinor.android.activity.content

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import com.telvinor.android.core.restaurantlist.FilterPageListItem
import com.telvinor.android.core.restaurantlist.FilterPageListTitle
import com.telvinor.android.core.restaurantlist.RestaurantListTransformation

/**
 * Rows of the filter page are the same when they are the same title, the reset button, or the
 * same filter. A filter row is always bound again: the view model changes the filters' values and
 * counters in place and posts the same filters again.
 */
val filterDiffCallback = object : DiffUtil.ItemCallback<FilterPageListItem>() {

    override fun areItemsTheSame(oldItem: FilterPageListItem, newItem: FilterPageListItem): Boolean = when {
        oldItem is RestaurantListTransformation<*> && newItem is RestaurantListTransformation<*> ->
            oldItem.javaClass == newItem.javaClass
        oldItem is FilterPageListTitle && newItem is FilterPageListTitle -> oldItem.filterClass == newItem.filterClass
        else -> oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: FilterPageListItem, newItem: FilterPageListItem): Boolean =
        oldItem !is RestaurantListTransformation<*> && oldItem == newItem
}

/**
 * Shows how many restaurants a filter option leaves; nothing when the count is not known.
 */
fun setCounterText(counter: TextView, count: Int?) {
    if (count == null) {
        counter.text = ""
        counter.visibility = View.GONE
    } else {
        counter.text = count.toString()
        counter.visibility = View.VISIBLE
    }
}
