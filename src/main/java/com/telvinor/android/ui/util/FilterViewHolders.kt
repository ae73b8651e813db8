package com.telvinor.android.ui.util

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.ui.R
import com.telvinor.android.ui.widget.TakeawayRatingBar

/**
 * The rows of the restaurant filter page. Each holder gives its views in order through
 * componentN, so a binder can write val (label, counter) = holder.
 */
abstract class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

/** filter_header: the title of a filter. */
class FilterTitleViewHolder(itemView: View) : FilterViewHolder(itemView) {

    operator fun component1(): TextView = itemView.findViewById(R.id.filterHeaderText)
}

/** filter_reset_button: the button that resets every filter. */
class FilterResetButtonViewHolder(itemView: View) : FilterViewHolder(itemView) {

    operator fun component1(): TextView = itemView.findViewById(R.id.filterResetButton)
}

/** filter_radiogroup: the group the rows of a radio filter's options are added to. */
class RadioGroupFilterViewHolder(itemView: View) : FilterViewHolder(itemView) {

    operator fun component1(): ViewGroup = itemView.findViewById(R.id.filterRadioGroup)
}

/**
 * filter_radio: one option of a radio filter, kept in the row's tag: the radio button, the label
 * and the number of restaurants the option leaves.
 */
class RadioFilterViewHolder(val view: View) {

    operator fun component1(): RadioButton = view.findViewById(R.id.filterRadioButton)

    operator fun component2(): TextView = view.findViewById(R.id.filterRadioLabel)

    operator fun component3(): TextView = view.findViewById(R.id.filterRadioCounter)
}

/** filter_rating: the stars of the rating filter. */
class RatingBarFilterViewHolder(itemView: View) : FilterViewHolder(itemView) {

    operator fun component1(): TakeawayRatingBar = itemView.findViewById(R.id.filterRatingBar)
}

/** filter_spinner: the drop-down of the sorting. */
class SpinnerFilterViewHolder(itemView: View) : FilterViewHolder(itemView) {

    operator fun component1(): Spinner = itemView.findViewById(R.id.filterSpinner)
}

/**
 * filter_checkbox: the check box of an on/off filter, its label and the number of restaurants it
 * leaves.
 */
class CheckboxFilterViewHolder(itemView: View) : FilterViewHolder(itemView) {

    operator fun component1(): CheckBox = itemView.findViewById(R.id.filterCheckbox)

    operator fun component2(): TextView = itemView.findViewById(R.id.filterCheckboxLabel)

    operator fun component3(): TextView = itemView.findViewById(R.id.filterCheckboxCounter)
}
