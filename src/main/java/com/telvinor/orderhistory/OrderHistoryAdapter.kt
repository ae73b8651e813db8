/*
 * Shows a paged list of history orders as rows, using a skeleton row for items that are not loaded
 * yet and a filled order row for loaded ones. getItemViewType returns a layout resource ID for
 * each position. onCreateViewHolder inflates that same ID, and onBindViewHolder fills in only the
 * real order rows. An order counts as active when its food tracker URL is non-null. Each row
 * checks the item before it to decide whether to show a section header.
 */
package com.telvinor.orderhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedListAdapter

import com.telvinor.android.asCurrencyString
import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.orderhistory.model.HistoryDeliveryOrder
import com.telvinor.android.repositories.orderhistory.model.HistoryOrder
import com.telvinor.android.repositories.orderhistory.model.HistoryPickupOrder

import java.util.Locale

import kotlinx.android.synthetic.main.row_order.view.historyOrderCard
import kotlinx.android.synthetic.main.row_order.view.historyOrderHeader

/**
 * countryIso is combined with displayLanguage to build the date locale, and it is also passed with
 * both languages to price formatting; onOrderClicked receives the order bound to the tapped card.
 */
class OrderHistoryAdapter(
    private val countryIso: String,
    private val countryLanguage: Language,
    private val displayLanguage: Language,
    private val onOrderClicked: (HistoryOrder) -> Unit
) : PagedListAdapter<HistoryOrder, OrderViewHolder>(orderDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // The view type is a layout resource ID, so it is inflated directly; attachToRoot is false
        // because the RecyclerView attaches the row itself.
        return OrderViewHolder(layoutInflater.inflate(viewType, parent, false))
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.row_order_skeleton -> {
                // no op
            }
            R.layout.row_order -> {
                // The non-null assertion holds because this branch runs only when getItemViewType
                // found a loaded item at this position.
                val order = getItem(position)!!
                val isActive = order.foodTrackerUrl != null
                // Position 0 and an unloaded previous item both count as not active, so the first
                // active order always gets the active header.
                val isPreviousOrderActive = position != 0 && getItem(position - 1)?.foodTrackerUrl != null

                with(holder.itemView) {
                    // A header marks where the active orders begin and where the inactive ones begin
                    with(historyOrderHeader) {
                        when {
                            // Example: with items active, active, inactive, the header shows
                            // "active" at 0, is hidden at 1, and shows "inactive" at 2.
                            isActive && !isPreviousOrderActive -> {
                                visibility = View.VISIBLE
                                text = TextProvider.get("orders", "subheader", "active_orders")
                            }
                            !isActive && isPreviousOrderActive -> {
                                visibility = View.VISIBLE
                                text = TextProvider.get("orders", "subheader", "inactive_orders")
                            }
                            else -> visibility = View.GONE
                        }
                    }
                    with(historyOrderCard) {
                        setFoodTrackerEnabled(isActive)
                        setRestaurantLogo(order.restaurantLogo)
                        setRestaurantName(order.restaurantName)
                        setOrderDate(order.date, Locale(displayLanguage.iso, countryIso))
                        setOrderAddress(
                            when (order) {
                                is HistoryDeliveryOrder -> {
                                    when (isActive) {
                                        true -> order.customerAddress
                                        // For finished orders, each "%" in the localized text is
                                        // replaced by the address; active orders show only the
                                        // bare address.
                                        false -> TextProvider.get(
                                            "orders",
                                            "item",
                                            "delivered_to"
                                        ).replace("%", order.customerAddress)
                                    }
                                }
                                is HistoryPickupOrder -> {
                                    when (isActive) {
                                        true -> order.restaurantAddress
                                        false -> TextProvider.get(
                                            "orders",
                                            "item",
                                            "picked_up_at"
                                        ).replace("%", order.restaurantAddress)
                                    }
                                }
                            }
                        )
                        setOrderPrice(order.price.asCurrencyString(countryIso, countryLanguage, displayLanguage))
                        // The listener is set again on every bind, so a recycled card always
                        // reports the order it currently shows.
                        setOnClickListener {
                            onOrderClicked(order)
                        }
                    }

                }

            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null item is a placeholder for a page that has not loaded yet.
        return if (getItem(position) == null) {
            R.layout.row_order_skeleton
        } else {
            R.layout.row_order
        }
    }
}
