package com.telvinor.android.activity.content.menu_search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.common.TextProvider
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.deprecateddata.MenuViewType
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.model.Category
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Searches the products of the shown menu. A product matches when every word of the query is
 * found in its name, its category name or its description; matches in the name weigh most, and
 * the results come highest score first under one SEARCH_RESULT_CATEGORY header.
 */
class MenucardSearchViewModel @Inject constructor(
    configRepository: ConfigRepository,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    /**
     * The header followed by the matching product groups; empty for a blank query or no match.
     */
    val results: LiveData<List<MenuViewType>> = MutableLiveData()

    private var menu: Menu? = null
    private var orderMode: OrderMode = OrderMode.DELIVERY
    private var searchJob: Job? = null

    fun setMenu(menu: Menu, orderMode: OrderMode) {
        this.menu = menu
        this.orderMode = orderMode
    }

    /**
     * A new query cancels the search still running for the previous one.
     */
    fun search(query: String) {
        searchJob?.cancel()
        val menu = menu
        val words = query.toLowerCase(Locale.getDefault()).split(" ").filter { it.isNotBlank() }
        if (menu == null || words.isEmpty()) {
            mutable(results).postValue(emptyList())
            return
        }
        searchJob = launch {
            val matches = menu.getMenuListWithoutPopular(orderMode)
                .filterIsInstance<ProductGroup>()
                .distinctBy { it.id }
                .mapNotNull { productGroup -> score(productGroup, words)?.let { productGroup.apply { searchScore = it } } }
                .sortedWith(compareByDescending<ProductGroup> { it.searchScore }.thenBy { it.name })
            val items = mutableListOf<MenuViewType>()
            if (matches.isNotEmpty()) {
                items.add(Category().apply {
                    id = Category.SEARCH_RESULT_ID
                    name = TextProvider.get("menu", "search", "results").replace("\$count", matches.size.toString())
                    productIds = matches.map { it.id }
                })
                items.addAll(matches)
            }
            mutable(results).postValue(items)
        }
    }

    /**
     * Null when a word is found nowhere; otherwise 3 per word in the name (4 at its start), 2 per
     * word in the category name and 1 per word in the description.
     */
    private fun score(productGroup: ProductGroup, words: List<String>): Double? {
        val locale = Locale.getDefault()
        val name = productGroup.name.toLowerCase(locale)
        val categoryName = productGroup.category.name.toLowerCase(locale)
        val description = (productGroup.description ?: productGroup.defaultSize.description ?: "").toLowerCase(locale)
        var score = 0.0
        for (word in words) {
            score += when {
                name.startsWith(word) -> 4.0
                name.contains(word) -> 3.0
                categoryName.contains(word) -> 2.0
                description.contains(word) -> 1.0
                else -> return null
            }
        }
        return score
    }
}
