/*
 * Inflates the search list, sends taps to the hosting RestaurantListActivity and redraws the cards
 * whenever the search view model posts results. The view model is scoped to that activity, so it
 * is the same instance other users of that activity and factory get. A shared recycled view pool
 * can arrive before or after the view exists; the field keeps it until onViewCreated applies it.
 */
package com.telvinor.android.activity.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.R
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.core.restaurantlist.toCardList
import com.telvinor.android.core.restaurants.RestaurantsSearchViewModel
import com.telvinor.android.repositories.restaurant.model.RestaurantList
import com.telvinor.android.ui.widget.setTranslatableText
import com.telvinor.restaurantlistui.RestaurantAdapter

/**
 * The restaurant search over the restaurant list: the restaurants of the current order mode that
 * match the typed text, as cards; a tap opens the restaurant. Its rows come from the same pool as
 * the list's rows.
 */
class RestaurantListSearchFragment : Fragment() {

    private var recycledViewPool: RecyclerView.RecycledViewPool? = null

    /**
     * Lazy, so it must first be read while the fragment is attached; the first read is in
     * onViewCreated.
     */
    private val viewModel: RestaurantsSearchViewModel by lazy {
        val activity = requireActivity() as RestaurantListActivity
        ViewModelProviders.of(activity, activity.factory)[RestaurantsSearchViewModel::class.java]
    }

    fun setRecycledViewPool(pool: RecyclerView.RecycledViewPool) {
        // Before the view is created, view is null and only the field is set.
        recycledViewPool = pool
        view?.findViewById<RecyclerView>(R.id.restaurantListSearchList)?.setRecycledViewPool(pool)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_restaurant_list_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as RestaurantListActivity
        val adapter = RestaurantAdapter { _, item -> activity.selectRestaurant(item.id) }
        val list = view.findViewById<RecyclerView>(R.id.restaurantListSearchList)
        list.layoutManager = LinearLayoutManager(requireContext())
        // Applies a pool handed over before the view existed.
        recycledViewPool?.let { list.setRecycledViewPool(it) }
        list.adapter = adapter
        val noResults = view.findViewById<TextView>(R.id.restaurantListSearchNoResults)
        noResults.setTranslatableText("restaurants", "search", "no_results")

        viewModel.results.observe(viewLifecycleOwner, Observer { results -> show(adapter, noResults, results) })
    }

    /**
     * "No results" shows only for a query that matches nothing.
     */
    private fun show(adapter: RestaurantAdapter, noResults: TextView, results: RestaurantList) {
        // The order mode is read for each result set, so a mode change shows on the next post.
        val orderMode = (requireActivity() as RestaurantListActivity).dataset.orderMode
        // Empty results skip filtering and conversion. Non-empty results can still filter down to
        // no cards.
        val cards = if (results.isEmpty()) emptyList() else results.filter(orderMode)
            .toCardList(viewModel.country, viewModel.language, orderMode)
        adapter.submitList(cards)
        // A null or blank query with no cards hides the message. A query such as "pizza" whose
        // results all filter away shows it.
        noResults.visibility = if (cards.isEmpty() && !viewModel.query.value.isNullOrBlank()) View.VISIBLE else View.GONE
    }
}
