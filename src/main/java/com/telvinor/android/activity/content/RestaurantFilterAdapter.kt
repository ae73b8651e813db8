/*
 * Turns a list of restaurant-list filter transformations into rows of a RecyclerView filter page.
 * submitFilterList puts a title row before each filter and appends one reset button.
 * getItemViewType maps each item to one of six view-type constants, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder fills that layout from the item's options,
 * counters and currentValue, and sends every user action back through viewModel.setFilterValue or
 * viewModel.resetFilters. The adapter keeps no filter selection of its own, and the nested
 * SortingAdapter supplies the sort spinner's rows.
 */
package com.telvinor.android.activity.content

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import com.telvinor.android.R
import com.telvinor.android.core.restaurantlist.CheckboxTransformation
import com.telvinor.android.core.restaurantlist.DeliveryCostFilterTransformation
import com.telvinor.android.core.restaurantlist.DiscountFilterTransformation
import com.telvinor.android.core.restaurantlist.FilterPageListItem
import com.telvinor.android.core.restaurantlist.FilterPageListTitle
import com.telvinor.android.core.restaurantlist.FilterPageResetButton
import com.telvinor.android.core.restaurantlist.MinimumOrderAmountFilterTransformation
import com.telvinor.android.core.restaurantlist.RadioTransformation
import com.telvinor.android.core.restaurantlist.RatingBarTransformation
import com.telvinor.android.core.restaurantlist.RatingFilterTransformation
import com.telvinor.android.core.restaurantlist.RestaurantListTransformation
import com.telvinor.android.core.restaurantlist.RestaurantListViewModel
import com.telvinor.android.core.restaurantlist.SortingTransformation
import com.telvinor.android.core.restaurantlist.SpinnerTransformation
import com.telvinor.android.repositories.enums.SortingValue
import com.telvinor.android.ui.util.CheckboxFilterViewHolder
import com.telvinor.android.ui.util.FilterResetButtonViewHolder
import com.telvinor.android.ui.util.FilterTitleViewHolder
import com.telvinor.android.ui.util.FilterViewHolder
import com.telvinor.android.ui.util.RadioFilterViewHolder
import com.telvinor.android.ui.util.RadioGroupFilterViewHolder
import com.telvinor.android.ui.util.RatingBarFilterViewHolder
import com.telvinor.android.ui.util.SpinnerFilterViewHolder
import com.telvinor.android.ui.widget.setTranslatableText
import com.telvinor.android.ui.widget.setTranslatableTextValueReplacement
import java.math.BigDecimal

/**
 * currencyStringCreator formats the min and max of each amount or delivery-cost option for its
 * label; filterDiffCallback decides which rows the ListAdapter rebinds after a new list is
 * submitted.
 */
class RestaurantFilterAdapter(
    private val viewModel: RestaurantListViewModel,
    private val currencyStringCreator: (BigDecimal) -> String
) : ListAdapter<FilterPageListItem, FilterViewHolder>(filterDiffCallback) {

    /**
     * getItemViewType returns these values and onCreateViewHolder switches on them, so a new kind
     * of row needs a case in both, and a matching cast in onBindViewHolder.
     */
    companion object {
        const val FILTER_HEADER = 0
        const val FILTER_RESET_BUTTON = 1
        const val RADIO_FILTER = 2
        const val RATING_FILTER = 3
        const val SPINNER_FILTER = 4
        const val CHECKBOX_FILTER = 5
    }

    // Plain lists lack the filter titles and the reset button, so only submitFilterList is allowed.
    @Deprecated(
        "Use submitFilterList instead",
        ReplaceWith("submitFilterList")
    )
    /**
     * The Nothing return type means every call ends in the throw; submitFilterList reaches the
     * list differ through super.submitList instead.
     */
    override fun submitList(list: List<FilterPageListItem>?): Nothing {
        throw NotImplementedError("Don't use this function. Use submitFilterList which adds filter titles.")
    }

    /**
     * Each view type gets exactly one ViewHolder class, and onBindViewHolder casts to that class.
     * The error branch is only reached by a view type outside 0..5.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            FILTER_HEADER -> FilterTitleViewHolder(layoutInflater.inflate(R.layout.filter_header, parent, false))
            FILTER_RESET_BUTTON -> FilterResetButtonViewHolder(layoutInflater.inflate(R.layout.filter_reset_button, parent, false))
            RADIO_FILTER -> RadioGroupFilterViewHolder(layoutInflater.inflate(R.layout.filter_radiogroup, parent, false))
            RATING_FILTER -> RatingBarFilterViewHolder(layoutInflater.inflate(R.layout.filter_rating, parent, false))
            SPINNER_FILTER -> SpinnerFilterViewHolder(layoutInflater.inflate(R.layout.filter_spinner, parent, false))
            CHECKBOX_FILTER -> CheckboxFilterViewHolder(layoutInflater.inflate(R.layout.filter_checkbox, parent, false))
            else -> error("unknown viewtype $viewType")
        }
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        // The holder casts below are sound only because getItemViewType chose the layout from this
        // same item; a mismatch would throw ClassCastException.
        when (val item = getItem(position)) {
            is FilterPageListTitle -> {
                val (headerTextView) = holder as FilterTitleViewHolder

                // filterClass is the Java class recorded by submitFilterList. A class not listed
                // here sets no text, so a recycled title view keeps whatever text it had before.
                when (item.filterClass) {
                    SortingTransformation::class.java -> headerTextView.setTranslatableText(
                        headerTextView.context.getString(R.string.restaurants_page),
                        headerTextView.context.getString(R.string.restaurant_filter_section),
                        headerTextView.context.getString(R.string.restaurant_filter_sort_by)
                    )
                    // These keys are the same literal triple that SortingAdapter uses for the
                    // MINIMAL_ORDER sort label, so both places show the same translated wording.
                    MinimumOrderAmountFilterTransformation::class.java -> headerTextView.setTranslatableText(
                        "restaurants",
                        "header",
                        "sort_min_amount"
                    )
                    DeliveryCostFilterTransformation::class.java -> headerTextView.setTranslatableText(
                        "restaurants",
                        "header",
                        "sort_delivery_costs"
                    )
                    RatingFilterTransformation::class.java -> headerTextView.setTranslatableText(
                        headerTextView.context.getString(R.string.restaurants_page),
                        headerTextView.context.getString(R.string.restaurant_filter_section),
                        headerTextView.context.getString(R.string.restaurant_filter_restaurant_ratings)
                    )
                    DiscountFilterTransformation::class.java -> headerTextView.setTranslatableText(
                        "takeaway",
                        "order_history_dialog",
                        "discount"
                    )
                }
            }
            is FilterPageResetButton -> {
                // The click listener is set again on every bind; resetting is left entirely to the
                // view model.
                val (resetButton) = holder as FilterResetButtonViewHolder

                resetButton.setTranslatableText(
                    resetButton.context.getString(R.string.restaurants_page),
                    resetButton.context.getString(R.string.restaurant_filter_section),
                    resetButton.context.getString(R.string.restaurant_filter_reset_filters)
                )

                resetButton.setOnClickListener {
                    viewModel.resetFilters()
                }
            }
            is RadioTransformation -> {
                val (radiogroup) = holder as RadioGroupFilterViewHolder
                val group = radiogroup
                // The radio rows are only rebuilt when the number of options changed
                val data = when {
                    radiogroup.childCount != item.options.size -> item.options
                    else -> null
                }
                data?.let { optionsList ->
                    group.removeAllViews()
                    optionsList.forEach {
                        val view = LayoutInflater.from(group.context)
                            .inflate(R.layout.filter_radio, group, false)
                        // The tag carries each row's RadioFilterViewHolder so the binding loops
                        // can reach its views by casting child.tag instead of looking them up
                        // again.
                        view.tag = RadioFilterViewHolder(
                            view
                        )
                        group.addView(view)
                    }
                }

                // Only these two radio types get labels, counters and listeners. Any other
                // RadioTransformation gets its rows built above but left unbound.
                when (item) {
                    is MinimumOrderAmountFilterTransformation -> {
                        item.options.forEachIndexed { index, pair ->
                            val child = group.getChildAt(index)
                            val holder = child.tag as RadioFilterViewHolder
                            val (radioButton, labelTextView, productCounterTextView) = holder
                            val (min, max) = pair
                            // Going through toString() hands BigDecimal the float's short decimal
                            // text, so 2.5f becomes 2.5 exactly rather than an expansion of the
                            // binary float value.
                            val minAmountString = currencyStringCreator(min.toString().toBigDecimal())
                            val maxAmountString = currencyStringCreator(max.toString().toBigDecimal())
                            // Cases are checked in order. Any negative min means "show all"
                            // whatever max is, and (0, 0) means free. (0, 10) uses the "x or less"
                            // text with "$" replaced by the formatted 10, and (10, 20) falls
                            // through to the untranslated "Between … and …" text.
                            when {
                                min < 0 -> labelTextView.setTranslatableText(
                                    labelTextView.context.getString(R.string.restaurants_page),
                                    labelTextView.context.getString(R.string.restaurant_filter_section),
                                    labelTextView.context.getString(R.string.restaurant_filter_show_all)
                                )
                                min == 0.0F && max == 0.0F -> labelTextView.setTranslatableText(
                                    labelTextView.context.getString(R.string.restaurants_page),
                                    labelTextView.context.getString(R.string.restaurant_filter_section),
                                    labelTextView.context.getString(R.string.restaurant_filter_free)
                                )
                                min == 0.0F -> {
                                    labelTextView.setTranslatableText(
                                        labelTextView.context.getString(R.string.restaurants_page),
                                        labelTextView.context.getString(R.string.restaurant_filter_section),
                                        labelTextView.context.getString(R.string.restaurant_filter_x_or_less)
                                    )
                                    labelTextView.setTranslatableTextValueReplacement("$", maxAmountString)
                                }
                                else -> labelTextView.text = "Between $minAmountString and $maxAmountString"
                            }
                            // Counters are keyed by the whole option pair, so an option absent
                            // from the map passes null.
                            setCounterText(productCounterTextView, item.counters[pair])
                            // The checked state comes only from comparing the pair with
                            // item.currentValue on each bind.
                            radioButton.isChecked = pair == item.currentValue

                            child.setOnClickListener {
                                viewModel.setFilterValue(item, pair)
                            }

                            // An option with no counter entry or a count of 0 is disabled and
                            // drawn at 40% opacity. For example, counters[pair] = 0 gives
                            // isEnabled false and alpha 0.4f, and 12 gives true and 1.0f.
                            val filterOptionEnabled = item.counters[pair]?.let { it > 0 } ?: false
                            child.isEnabled = filterOptionEnabled
                            child.alpha = when (filterOptionEnabled) {
                                true -> 1.0f
                                false -> 0.4f
                            }
                        }
                    }
                    is DeliveryCostFilterTransformation -> {
                        // This follows the same steps as the minimum-order branch. The only
                        // difference is that a zero min with a positive max uses the "less than x"
                        // text.
                        item.options.forEachIndexed { index, pair ->
                            val child = group.getChildAt(index)
                            val holder = child.tag as RadioFilterViewHolder
                            val (radioButton, labelTextView, productCounterTextView) = holder
                            val (min, max) = pair
                            val minAmountString = currencyStringCreator(min.toString().toBigDecimal())
                            val maxAmountString = currencyStringCreator(max.toString().toBigDecimal())

                            when {
                                min < 0 -> labelTextView.setTranslatableText(
                                    labelTextView.context.getString(R.string.restaurants_page),
                                    labelTextView.context.getString(R.string.restaurant_filter_section),
                                    labelTextView.context.getString(R.string.restaurant_filter_show_all)
                                )
                                min == 0.0F && max == 0.0F -> labelTextView.setTranslatableText(
                                    labelTextView.context.getString(R.string.restaurants_page),
                                    labelTextView.context.getString(R.string.restaurant_filter_section),
                                    labelTextView.context.getString(R.string.restaurant_filter_free)
                                )
                                min == 0.0F -> {
                                    labelTextView.setTranslatableText(
                                        labelTextView.context.getString(R.string.restaurants_page),
                                        labelTextView.context.getString(R.string.restaurant_filter_section),
                                        labelTextView.context.getString(R.string.restaurant_filter_less_than_x)
                                    )
                                    labelTextView.setTranslatableTextValueReplacement("$", maxAmountString)
                                }
                                else -> labelTextView.text = "Between $minAmountString and $maxAmountString"
                            }
                            setCounterText(productCounterTextView, item.counters[pair])
                            radioButton.isChecked = pair == item.currentValue

                            child.setOnClickListener {
                                viewModel.setFilterValue(item, pair)
                            }

                            val filterOptionEnabled = item.counters[pair]?.let { it > 0 } ?: false
                            child.isEnabled = filterOptionEnabled
                            child.alpha = when (filterOptionEnabled) {
                                true -> 1.0f
                                false -> 0.4f
                            }
                        }
                    }
                }
            }
            is RatingFilterTransformation -> {
                val (ratingBar) = holder as RatingBarFilterViewHolder
                // The bar shows item.currentValue. The listener set on the next line replaces the
                // one from any earlier bind, so it always reports against the item now bound.
                ratingBar.rating = item.currentValue
                ratingBar.setOnRatingChanged { rating ->
                    viewModel.setFilterValue(item, rating)
                }
            }
            is DiscountFilterTransformation -> {
                // The holder destructures into the checkbox, the label and the counter text view,
                // in that order.
                val (checkBox, labelTextView, productCounterTextView) = holder as CheckboxFilterViewHolder
                labelTextView.setTranslatableText(
                    labelTextView.context.getString(R.string.restaurants_page),
                    labelTextView.context.getString(R.string.restaurant_filter_section),
                    labelTextView.context.getString(R.string.restaurant_filter_show_discounts_only)
                )
                setCounterText(productCounterTextView, item.counter)
                checkBox.isChecked = item.currentValue
                // This uses the same enabling rule as the radio options, but with the single
                // counter of the discount filter: null or 0 disables the row and dims it to 0.4.
                val filterOptionEnabled = item.counter?.let { it > 0 } ?: false
                holder.itemView.isEnabled = filterOptionEnabled
                holder.itemView.alpha = when (filterOptionEnabled) {
                    true -> 1.0f
                    false -> 0.4f
                }
                // A checked change, whether from a direct tap or from the row's toggle, reaches
                // the view model only through this listener.
                checkBox.setOnCheckedChangeListener { _, isChecked ->
                    viewModel.setFilterValue(item, isChecked)
                }
                // Tapping anywhere on the row toggles the checkbox, which in turn fires the
                // checked-change listener above.
                holder.itemView.setOnClickListener { checkBox.toggle() }
            }
            is SortingTransformation -> {
                val (spinner) = holder as SpinnerFilterViewHolder

                // The SortingAdapter is created once per spinner view and then reused across
                // binds; only its values are replaced.
                if (spinner.adapter == null) spinner.adapter = SortingAdapter(spinner.context)

                (spinner.adapter as SortingAdapter).values = item.options

                // position indexes item.options, the same list just given to SortingAdapter, so
                // each spinner position maps to the matching option.
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        val value = item.options[position]
                        viewModel.setFilterValue(item, value)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
                // The spinner selection is set from currentValue by its index in options; indexOf
                // gives -1 when currentValue is not among them.
                spinner.setSelection(item.options.indexOf(item.currentValue))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Checks run top to bottom, so an item that is more than one of these types takes the
        // first matching view type.
        return when (getItem(position)) {
            is FilterPageListTitle -> FILTER_HEADER
            is FilterPageResetButton -> FILTER_RESET_BUTTON
            is RatingBarTransformation -> RATING_FILTER
            is SpinnerTransformation<*> -> SPINNER_FILTER
            is CheckboxTransformation -> CHECKBOX_FILTER
            is RadioTransformation -> RADIO_FILTER
        }
    }

    /**
     * For example, [sorting, rating] becomes [Title(sorting class), sorting, Title(rating class),
     * rating, ResetButton]. An empty list yields only the reset button.
     */
    fun submitFilterList(list: List<RestaurantListTransformation<*>>) {
        val filtersList =
            list.flatMap { transformation -> listOf(FilterPageListTitle(transformation::class.java), transformation) }
                .toMutableList()
        filtersList.add(FilterPageResetButton())
        // This calls the ListAdapter version directly, bypassing the override above that always
        // throws.
        super.submitList(filtersList)
    }

    /**
     * The spinner adapter keeps its entries in values rather than in ArrayAdapter's own list, and
     * uses one layout for the closed spinner and another for its drop-down rows.
     */
    class SortingAdapter(context: Context) :
        ArrayAdapter<SortingValue>(context, R.layout.sorting_spinner_item) {
        var values: List<SortingValue> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * The count comes from values, so ArrayAdapter's own list, which is never filled, plays no
         * part in how many rows appear.
         */
        override fun getCount() = values.size

        /**
         * A recycled convertView is reused when one is given. The cast assumes the layout's root
         * view is a TextView.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = (
                convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.sorting_spinner_item, parent, false)
                ) as TextView

            view.setTranslatableText(values[position])
            return view
        }

        /**
         * The drop-down list inflates its own row layout but sets the label through the same
         * mapping as the closed spinner.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = (
                convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.sorting_spinner_list_item, parent, false)
                ) as TextView

            view.setTranslatableText(values[position])
            return view
        }

        /**
         * This member extension takes a SortingValue and shadows the imported three-string
         * setTranslatableText inside this adapter. Both best-match values share one key, and
         * DISCOUNTS throws, so values must never contain it.
         */
        fun TextView.setTranslatableText(value: SortingValue) {
            val translationString = when (value) {
                SortingValue.BEST_MATCH_DELIVERY, SortingValue.BEST_MATCH_PICKUP -> "sort_best_match"
                SortingValue.DISTANCE -> "sort_distance"
                SortingValue.REVIEW -> "sort_reviews"
                SortingValue.ALPHABETICAL -> "sort_alphabetical"
                SortingValue.MINIMAL_ORDER -> "sort_min_amount"
                SortingValue.AVERAGE_PRICE -> "sort_avg_price"
                SortingValue.DELIVERY_COST -> "sort_delivery_costs"
                SortingValue.NEWEST -> "sort_newest"
                SortingValue.POPULARITY -> "sort_popular"
                SortingValue.ESTIMATED_DELIVERY_TIME -> "sort_estimated_delivery_time"
                SortingValue.DISCOUNTS ->
                    throw IllegalArgumentException("discount sorting is not supported")
            }

            // This calls the imported three-string version, with every sort label drawn from the
            // restaurants/header key group.
            setTranslatableText("restaurants", "header", translationString)
        }
    }
}
