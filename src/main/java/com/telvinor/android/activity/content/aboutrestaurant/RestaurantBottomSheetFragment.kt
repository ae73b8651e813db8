package com.telvinor.android.activity.content.aboutrestaurant

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.telvinor.android.R
import com.telvinor.android.activity.content.aboutrestaurant.info.RestaurantInfoFragment
import com.telvinor.android.activity.content.aboutrestaurant.reviews.RestaurantReviewsFragment
import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.restaurant.model.Restaurant

/**
 * The "about the restaurant" sheet of the menu screen: the restaurant's name over a tab with its
 * information (RestaurantInfoFragment) and, when it has reviews, a tab with them
 * (RestaurantReviewsFragment). The tabs read the restaurant from the menu screen's view model; only
 * the tab shown is resumed, so the reviews load once their tab shows. Arguments: restaurant_id and
 * restaurantlist_location.
 */
class RestaurantBottomSheetFragment : Fragment() {

    private var restaurant: Restaurant? = null
    private var selectedTabPosition = 0
    private var pages = listOf<Page>()

    private enum class Page { INFO, REVIEWS }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_restaurant_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let { selectedTabPosition = it.getInt(STATE_SELECTED_TAB) }
        val pager = view.findViewById<ViewPager>(R.id.restaurantBottomSheetPager)
        pager.adapter = PagesAdapter()
        view.findViewById<TabLayout>(R.id.restaurantBottomSheetTabs).setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectedTabPosition = position
            }
        })
        updateView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_SELECTED_TAB, selectedTabPosition)
    }

    /**
     * Shows the given restaurant, which may still be missing; the tabs need no menu.
     */
    fun setInfoTabs(restaurant: Restaurant?, @Suppress("UNUSED_PARAMETER") menu: Menu?) {
        this.restaurant = restaurant
        updateView()
    }

    fun getSelectedTabPosition(): Int = selectedTabPosition

    fun setSelectedTabPosition(position: Int) {
        selectedTabPosition = position
        view?.findViewById<ViewPager>(R.id.restaurantBottomSheetPager)?.let { pager ->
            if (position in pages.indices) {
                pager.currentItem = position
            }
        }
    }

    private fun updateView() {
        val view = view ?: return
        val restaurant = restaurant ?: return
        view.findViewById<TextView>(R.id.restaurantBottomSheetTitle).text = restaurant.name
        val tabs = if (getReviewsPosition(restaurant) != -1) listOf(Page.INFO, Page.REVIEWS) else listOf(Page.INFO)
        if (tabs != pages) {
            pages = tabs
            val pager = view.findViewById<ViewPager>(R.id.restaurantBottomSheetPager)
            pager.adapter?.notifyDataSetChanged()
            pager.currentItem = selectedTabPosition.coerceIn(pages.indices)
        }
    }

    private inner class PagesAdapter : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = pages.size

        override fun getItem(position: Int): Fragment = when (pages[position]) {
            Page.INFO -> RestaurantInfoFragment()
            Page.REVIEWS -> RestaurantReviewsFragment()
        }

        override fun getPageTitle(position: Int): CharSequence = when (pages[position]) {
            Page.INFO -> TextProvider.get("menu", "header", "info_tab")
            Page.REVIEWS -> TextProvider.get("menu", "header", "reviews_tab")
        }
    }

    companion object {
        private const val STATE_SELECTED_TAB = "selected_tab"

        /**
         * The position of the reviews tab, or -1 when the restaurant has no reviews and so no such
         * tab.
         */
        @JvmStatic
        fun getReviewsPosition(restaurant: Restaurant): Int = if (restaurant.ratingCount > 0) 1 else -1
    }
}
