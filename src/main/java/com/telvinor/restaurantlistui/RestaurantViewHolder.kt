/*
 * Holds the restaurant list's diff rules and binds a restaurant card. diffUtil lets a list adapter
 * keep a restaurant row across updates by its id, while any other card matches only by reference.
 * bindRestaurant turns the badge into text keys and each detail icon into a drawable, then hands
 * everything to TakeawayRestaurantCardView.
 */
package com.telvinor.restaurantlistui

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.core.restaurantlist.RestaurantListCard
import com.telvinor.android.ui.widget.TakeawayRestaurantCardView

/**
 * A row of the restaurant list: row_restaurant with its card, or row_restaurant_skeleton.
 */
class RestaurantViewHolder(view: View) : RecyclerView.ViewHolder(view)

/**
 * Restaurants are the same row when their ids match; skeletons only when they are the same
 * placeholder.
 */
val diffUtil = object : DiffUtil.ItemCallback<RestaurantListCard>() {

    override fun areItemsTheSame(oldItem: RestaurantListCard, newItem: RestaurantListCard): Boolean =
        when {
            // Matching by id keeps the row when a restaurant's content changes, so it is rebound
            // in place. Any other pair, including a restaurant against a skeleton, matches only
            // when both are one object.
            oldItem is RestaurantListCard.Restaurant && newItem is RestaurantListCard.Restaurant -> oldItem.id == newItem.id
            else -> oldItem === newItem
        }

    /**
     * Equality decides whether a matched row needs binding again.
     */
    override fun areContentsTheSame(oldItem: RestaurantListCard, newItem: RestaurantListCard): Boolean =
        oldItem == newItem
}

/**
 * Fills the card with the restaurant: logo, name, badge, cuisines, rating, one row per detail and
 * the spoken description.
 */
fun bindRestaurant(card: TakeawayRestaurantCardView, item: RestaurantListCard.Restaurant) {
    card.setLogo(item.logoUrl)
    card.setName(item.name)
    // Each badge becomes three text keys, and no badge passes three nulls. Because every branch
    // calls setBadge, a rebound card always gets its badge set anew.
    when (item.badge) {
        RestaurantListCard.Restaurant.Badge.FAVORITE -> card.setBadge("restaurants", "restaurant", "favorite")
        RestaurantListCard.Restaurant.Badge.NEW -> card.setBadge("restaurants", "restaurant", "new")
        RestaurantListCard.Restaurant.Badge.TIP -> card.setBadge("restaurants", "restaurant", "tip")
        null -> card.setBadge(null, null, null)
    }
    card.setCuisines(item.cuisineString)
    card.setRating(item.ratingStars, item.ratingText)
    // Each detail becomes one card row: its icon as a drawable via the extension below, its text,
    // and whether it is red.
    card.setDetails(item.details.map { detail ->
        TakeawayRestaurantCardView.Detail(detail.icon.drawable, detail.text, detail.hasRedColor)
    })
    card.contentDescription = item.contentDescription
}

/**
 * Used as an expression, the when must cover every icon, so a new icon needs a drawable here
 * before it compiles.
 */
private val RestaurantListCard.Restaurant.Detail.Icon.drawable: Int
    get() = when (this) {
        RestaurantListCard.Restaurant.Detail.Icon.CLOCK -> R.drawable.ic_detail_clock
        RestaurantListCard.Restaurant.Detail.Icon.BIKE -> R.drawable.ic_detail_bike
        RestaurantListCard.Restaurant.Detail.Icon.BAG -> R.drawable.ic_detail_bag
        RestaurantListCard.Restaurant.Detail.Icon.MARKER -> R.drawable.ic_detail_marker
        RestaurantListCard.Restaurant.Detail.Icon.ARROW -> R.drawable.ic_detail_arrow
        RestaurantListCard.Restaurant.Detail.Icon.BOXED_ARROW -> R.drawable.ic_detail_boxed_arrow
    }
