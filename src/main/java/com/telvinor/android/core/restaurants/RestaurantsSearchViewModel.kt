package com.telvinor.android.core.restaurants

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.restaurant.model.RestaurantList
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem
import com.telvinor.android.repositories.restaurant.model.emptyRestaurantList
import java.util.Locale
import javax.inject.Inject

/**
 * The search in the restaurants listed for the chosen location, by name or cuisine. The query is
 * null while the search is closed.
 */
class RestaurantsSearchViewModel @Inject constructor(
    configRepository: ConfigRepository,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    val fragmentVisible: LiveData<Boolean> = MutableLiveData(false)

    val query: LiveData<String?> = MutableLiveData()

    /** The restaurants matching the query; empty without a query. */
    val results: LiveData<RestaurantList> = MutableLiveData(emptyRestaurantList())

    private var restaurants: RestaurantList = emptyRestaurantList()

    /**
     * Closing the search forgets the query.
     */
    fun setFragmentVisible(visible: Boolean) {
        mutable(fragmentVisible).value = visible
        if (!visible) {
            mutable(query).value = null
            updateResults()
        }
    }

    fun search(query: String) {
        mutable(this.query).value = query
        updateResults()
    }

    fun setRestaurants(list: RestaurantList?) {
        restaurants = list ?: emptyRestaurantList()
        updateResults()
    }

    private fun updateResults() {
        val words = query.value?.trim()?.lowercase(Locale.getDefault())
            ?.split(" ")?.filter { it.isNotEmpty() }
            .orEmpty()
        mutable(results).value = if (words.isEmpty()) {
            emptyRestaurantList()
        } else {
            restaurants.filter { item -> words.all { word -> matches(item, word) } }
        }
    }

    /**
     * A word matches the restaurant's name or one of its cuisines' names in the current language.
     */
    private fun matches(item: RestaurantListItem, word: String): Boolean =
        item.name.lowercase(Locale.getDefault()).contains(word) ||
            item.cuisinesList.any { cuisine ->
                (cuisine.name[language] ?: "").lowercase(Locale.getDefault()).contains(word)
            }
}
