/*
 * A bottom sheet where the user picks filters for the restaurant list and sees how many results
 * they would give. It shares one RestaurantListViewModel with the rest of its activity. onCreate
 * injects the dependencies. onViewCreated then wires the toolbar, the filter list adapter and
 * observers for the result count, the filter list and sorting changes. The confirm button calls
 * confirmFilters and then hides the sheet, while the toolbar's navigation button only hides it.
 */
package com.telvinor.android.activity.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.TakeawayActivity
import com.telvinor.android.analytics.CurrentAddress
import com.telvinor.android.analytics.TrackingManager
import com.telvinor.android.analytics.consts.AnalyticsConst
import com.telvinor.android.asCurrencyString
import com.telvinor.android.core.restaurantlist.RestaurantListViewModel
import com.telvinor.android.di.factories.ViewModelInjectionFactory
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.ui.fragment.BottomSheetFragment
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.setTranslatableText
import com.telvinor.android.ui.widget.setTranslatableTextValueReplacement

import javax.inject.Inject

class RestaurantFilterFragment : BottomSheetFragment() {

    @Inject
    lateinit var dataset: Dataset

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    @Inject
    lateinit var trackingManager: TrackingManager

    @Inject
    lateinit var configRepository: ConfigRepository

    /**
     * Because it is scoped to requireActivity(), every fragment in the same activity gets the same
     * instance. It is lazy, so factory must already be injected when it is first read.
     */
    private val viewModel: RestaurantListViewModel by lazy {
        ViewModelProviders.of(requireActivity(), factory)[RestaurantListViewModel::class.java]
    }

    /**
     * Looked up on every access, so it works only while the fragment has a view; requireView()
     * throws otherwise.
     */
    override val appbar: AppBarLayout
        get() = requireView().findViewById(R.id.filterAppBarLayout)

    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.filterList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection happens only when orderFlowComponent is non-null, and the lateinit fields read
        // later depend on it.
        TakeawayApplication.orderFlowComponent?.inject(this@RestaurantFilterFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_restaurant_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.filterToolbar).setTranslatableText("restaurants", "header", "nav_filter")
        requireView().findViewById<Toolbar>(R.id.filterToolbar).setNavigationOnClickListener {
            // Hides the sheet without calling confirmFilters, unlike the confirm button.
            viewModel.setFilterFragmentVisible(false)
        }

        // Formats prices in the country's currency, falling back to the plain number
        val adapter = RestaurantFilterAdapter(viewModel) {
            // If the country LiveData has no value yet, let is skipped and currency stays null.
            val currency = configRepository.country.value?.let { country ->
                it.asCurrencyString(country.isoCode, country.defaultLanguage, configRepository.currentLanguage)
            }
            currency ?: it.toString()
        }
        requireView().findViewById<RecyclerView>(R.id.filterList).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.filterList).adapter = adapter
        // Setting this to null turns off change animations when submitFilterList updates the list.
        requireView().findViewById<RecyclerView>(R.id.filterList).itemAnimator = null

        viewModel.filterResultCount.observe(viewLifecycleOwner, Observer {
            // For example, a count of 0 disables the button and shows no_matching_restaurants. A
            // count of 1 shows show_one_result, and a count of 5 shows show_x_results with "$"
            // replaced by "5".
            requireView().findViewById<TakeawayButton>(R.id.filterConfirmButton).isEnabled = it > 0
            requireView().findViewById<TakeawayButton>(R.id.filterConfirmButton).setTranslatableText("restaurants", "filter", when (it) {
                0 -> "no_matching_restaurants"
                1 -> "show_one_result"
                else -> "show_x_results"
            })
            requireView().findViewById<TakeawayButton>(R.id.filterConfirmButton).setTranslatableTextValueReplacement("$", it.toString())
        })

        viewModel.filters.observe(viewLifecycleOwner, Observer {
            adapter.submitFilterList(it)
        })

        requireView().findViewById<TakeawayButton>(R.id.filterConfirmButton).setOnClickListener {
            // Filters are confirmed before the sheet is hidden.
            viewModel.confirmFilters()
            viewModel.setFilterFragmentVisible(false)
        }
        viewModel.filterSortingValueChanged.observe(viewLifecycleOwner, Observer {
            // Runs on every emission, ignores the emitted value, and reads the location from
            // dataset as it is at that moment.
            trackingManager.trackSortingRestaurantList(AnalyticsConst.EVENT_SORT_RESTAURANT_LIST,
                    CurrentAddress(dataset.selectedLatitude, dataset.selectedLongitude, dataset.currentCity, dataset.currentPostcode))

        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keep the toolbar below the system window inset at the top
        (activity as TakeawayActivity<*>).setWindowInsetListener {
            requireView().findViewById<Toolbar>(R.id.filterToolbar).setPadding(
                    requireView().findViewById<Toolbar>(R.id.filterToolbar).paddingLeft,
                    it.systemWindowInsetTop,
                    requireView().findViewById<Toolbar>(R.id.filterToolbar).paddingRight,
                    requireView().findViewById<Toolbar>(R.id.filterToolbar).paddingBottom)
        }
    }
}
