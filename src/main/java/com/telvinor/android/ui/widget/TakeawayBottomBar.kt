/*
 * Inflates the bottom bar layout into this frame, finds its switch, three buttons and filter
 * indicator once in init, and then only forwards calls: callers attach a click callback per
 * button, toggle the filter mark, and show or hide the switch.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import com.telvinor.android.ui.R

/**
 * The bar at the bottom of the restaurant list: the delivery/pickup switch and the buttons that
 * open the filters, the map and the restaurant search. The filter button is marked while filters
 * hide restaurants.
 */
class TakeawayBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Public so callers can drive the switch directly; only its visibility is handled here,
     * through setSwitchVisible.
     */
    val switch: TakeawaySwitch

    private val filterButton: ImageButton
    private val filterIndicator: View
    private val mapButton: ImageButton
    private val searchButton: ImageButton

    init {
        LayoutInflater.from(context).inflate(R.layout.takeaway_bottom_bar, this)
        switch = findViewById(R.id.bottomBarSwitch)
        filterButton = findViewById(R.id.bottomBarFilterButton)
        filterIndicator = findViewById(R.id.bottomBarFilterIndicator)
        mapButton = findViewById(R.id.bottomBarMapButton)
        searchButton = findViewById(R.id.bottomBarSearchButton)

        // The first three names are left null, so each button gets only its accessibility text
        // from these page, section and key names.
        filterButton.setTranslatableText(null, null, null, "accessibility", "restaurant_list", "filter_button")
        mapButton.setTranslatableText(null, null, null, "accessibility", "general", "map_button")
        searchButton.setTranslatableText(null, null, null, "accessibility", "restaurant_list", "search_button")
        // Starts unmarked whatever state the layout declares, so the indicator appears only after
        // a caller reports active filters.
        setFiltersSelected(false)
    }

    /**
     * Each of these setters replaces the button's previous listener, and the callback gets no view
     * argument.
     */
    fun setOnFilterButtonClicked(listener: () -> Unit) {
        filterButton.setOnClickListener { listener() }
    }

    fun setOnMapButtonClicked(listener: () -> Unit) {
        mapButton.setOnClickListener { listener() }
    }

    fun setOnSearchButtonClicked(listener: () -> Unit) {
        searchButton.setOnClickListener { listener() }
    }

    fun setFiltersSelected(selected: Boolean) {
        filterButton.isSelected = selected
        // GONE rather than INVISIBLE, so the hidden indicator takes no space in the layout.
        filterIndicator.visibility = if (selected) View.VISIBLE else View.GONE
    }

    fun setSwitchVisible(visible: Boolean) {
        switch.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
