package com.telvinor.android.activity.content.aboutrestaurant

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.activity.TakeawayActivity
import com.telvinor.android.common.TextProvider
import com.telvinor.android.core.menu.MenuViewModel
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.restaurant.model.Restaurant
import java.math.BigDecimal

/**
 * The "about the restaurant" sheet of the menu screen: a tab with the restaurant's information
 * (address, today's opening times, minimum order and delivery costs at the searched location,
 * today's discounts, description) and, when it has reviews, a tab with its rating. Arguments:
 * restaurant_id and restaurantlist_location.
 */
class RestaurantBottomSheetFragment : Fragment() {

    private var restaurant: Restaurant? = null
    private var menu: Menu? = null
    private var selectedTabPosition = 0
    private val pages = mutableListOf<Page>()

    private enum class Page { INFO, REVIEWS }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_restaurant_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let { selectedTabPosition = it.getInt(STATE_SELECTED_TAB) }
        val pager = view.findViewById<ViewPager>(R.id.restaurantBottomSheetPager)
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
     * Shows the given restaurant and menu; either may still be missing.
     */
    fun setInfoTabs(restaurant: Restaurant?, menu: Menu?) {
        this.restaurant = restaurant
        this.menu = menu
        updateView()
    }

    fun getSelectedTabPosition(): Int = selectedTabPosition

    fun setSelectedTabPosition(position: Int) {
        selectedTabPosition = position
        view?.findViewById<ViewPager>(R.id.restaurantBottomSheetPager)?.let { pager ->
            if (position in 0 until (pager.adapter?.count ?: 0)) {
                pager.currentItem = position
            }
        }
    }

    private fun updateView() {
        val view = view ?: return
        val restaurant = restaurant ?: return
        pages.clear()
        pages.add(Page.INFO)
        if (getReviewsPosition(restaurant) != -1) {
            pages.add(Page.REVIEWS)
        }
        view.findViewById<TextView>(R.id.restaurantBottomSheetTitle).text = restaurant.name
        val pager = view.findViewById<ViewPager>(R.id.restaurantBottomSheetPager)
        pager.adapter = PagesAdapter(restaurant)
        pager.currentItem = selectedTabPosition.coerceIn(0, pages.size - 1)
    }

    private inner class PagesAdapter(private val restaurant: Restaurant) : PagerAdapter() {

        override fun getCount(): Int = pages.size

        override fun getPageTitle(position: Int): CharSequence = when (pages[position]) {
            Page.INFO -> TextProvider.get("menu", "header", "info_tab")
            Page.REVIEWS -> TextProvider.get("menu", "header", "reviews_tab")
        }

        override fun isViewFromObject(view: View, page: Any): Boolean = view === page

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(container.context)
            val page = when (pages[position]) {
                Page.INFO -> inflater.inflate(R.layout.page_restaurant_info, container, false).also { bindInfo(it, restaurant) }
                Page.REVIEWS -> inflater.inflate(R.layout.page_restaurant_reviews, container, false).also { bindReviews(it, restaurant) }
            }
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
            container.removeView(page as View)
        }
    }

    private fun bindInfo(page: View, restaurant: Restaurant) {
        val activity = requireActivity()
        val orderMode = (activity.application as Dataset).orderMode
        val serverTime = ViewModelProviders.of(activity).get(MenuViewModel::class.java).getServerTime()

        page.findViewById<TextView>(R.id.restaurantInfoAddressHeader).text = TextProvider.get("menu", "info", "address")
        page.findViewById<TextView>(R.id.restaurantInfoAddress).text =
            restaurant.getFormattedAddress(true).takeIf { it.isNotBlank() } ?: TextProvider.get("menu", "info", "restaurant_no_address")

        page.findViewById<TextView>(R.id.restaurantInfoOpeningTimesHeader).text = TextProvider.get("menu", "info", "opening_times_today")
        page.findViewById<TextView>(R.id.restaurantInfoOpeningTimes).text = serverTime?.let { now ->
            restaurant.getOpeningTimes(now, orderMode).joinToString("\n") { (opening, closing) -> "$opening - $closing" }
        }?.takeIf { it.isNotEmpty() } ?: TextProvider.get("menu", "info", "closed")

        val location = arguments?.getParcelable<RestaurantListLocation>("restaurantlist_location")
        val deliveryArea = location?.let { restaurant.getDeliveryArea(it) }
        val deliveryText = deliveryArea?.let { area ->
            val lines = mutableListOf<String>()
            area.minimumOrderCost?.let { lines.add(TextProvider.get("menu", "info", "minimum_order").replace("\$costs", formatPrice(it))) }
            area.ranges?.forEach { range ->
                val cost = if (range.cost.signum() == 0) TextProvider.get("menu", "header", "free") else formatPrice(range.cost)
                lines.add(
                    if (range.from.signum() == 0 && range.till.signum() == 0) TextProvider.get("menu", "info", "delivery_costs").replace("\$costs", cost)
                    else TextProvider.get("menu", "info", "delivery_costs_from_to")
                        .replace("\$min", formatPrice(range.from))
                        .replace("\$max", formatPrice(range.till))
                        .replace("\$costs", cost)
                )
            }
            lines.joinToString("\n")
        }
        setSection(page, R.id.restaurantInfoDeliveryHeader, R.id.restaurantInfoDelivery, TextProvider.get("menu", "info", "delivery"), deliveryText)

        val discounts = serverTime?.let { now -> menu?.getDiscounts(now, orderMode)?.joinToString("\n") { it.name } }
        setSection(page, R.id.restaurantInfoDiscountsHeader, R.id.restaurantInfoDiscounts, TextProvider.get("menu", "info", "discounts_today"), discounts)

        setSection(page, R.id.restaurantInfoDescriptionHeader, R.id.restaurantInfoDescription, TextProvider.get("menu", "info", "about"), restaurant.restaurantInfo)
    }

    private fun bindReviews(page: View, restaurant: Restaurant) {
        page.findViewById<TextView>(R.id.restaurantReviewsRating).text =
            TextProvider.get("menu", "review", "rating").replace("\$stars", String.format("%.1f", restaurant.rating / 2f))
        page.findViewById<TextView>(R.id.restaurantReviewsCount).text =
            TextProvider.get("menu", "review", "total_reviews").replace("\$number", restaurant.ratingCount.toString())
    }

    /**
     * A section without content is hidden with its header.
     */
    private fun setSection(page: View, headerId: Int, textId: Int, header: String, text: String?) {
        val visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        page.findViewById<TextView>(headerId).apply {
            this.text = header
            this.visibility = visibility
        }
        page.findViewById<TextView>(textId).apply {
            this.text = text
            this.visibility = visibility
        }
    }

    private fun formatPrice(value: BigDecimal): String =
        (activity as? TakeawayActivity<*>)?.getCurrencyString(value) ?: value.toPlainString()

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
