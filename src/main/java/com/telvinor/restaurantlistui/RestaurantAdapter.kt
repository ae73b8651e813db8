/*
 * Shows restaurant cards and skeleton placeholders, with each item's class choosing the layout
 * that is inflated as its view type. Only restaurant rows get bound, and their clicks pass on the
 * row's current position.
 */
package com.telvinor.restaurantlistui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.core.restaurantlist.RestaurantListCard
import com.telvinor.android.ui.widget.TakeawayRestaurantCardView

class RestaurantAdapter(
    private val onClick: (Int, RestaurantListCard.Restaurant) -> Unit,
) : ListAdapter<RestaurantListCard, RestaurantViewHolder>(diffUtil) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RestaurantViewHolder {
        // viewType is a layout id from getItemViewType, and attachToRoot is false because
        // RecyclerView adds the row itself.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        return RestaurantViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RestaurantViewHolder, position: Int) {
        // Skeleton rows need no binding, so any non-restaurant item returns here.
        val item = getItem(position) as? RestaurantListCard.Restaurant ?: return
        val card = holder.itemView.findViewById<TakeawayRestaurantCardView>(R.id.restaurantCard)
        card.setOnClickListener {
            // The position is read at click time rather than captured during bind, so a moved row
            // reports where it is now; NO_POSITION drops the click.
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) onClick(currentPosition, item)
        }
        bindRestaurant(card, item)
    }

    // The layout resource id doubles as the view type passed to onCreateViewHolder.
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is RestaurantListCard.Skeleton -> R.layout.row_restaurant_skeleton
            is RestaurantListCard.Restaurant -> R.layout.row_restaurant
        }
    }
}
