/*
 * A side dish row with a dropdown: init inflates the layout, wires the additives image to
 * onFoodInformationClickListener and attaches an ArrayAdapter of strings to the spinner. Setting
 * items refills that adapter, and selectedChoiceIndex reads or moves the spinner's selection by
 * position.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout

import com.telvinor.android.ui.R

import kotlinx.android.synthetic.main.product_sidedish_spinner_item.view.*

class TakeawayProductSideDishSpinnerItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0):
    FrameLayout(context, attributeSet, defStyleAttr) {

    val adapter: ArrayAdapter<String>

    init {
        LayoutInflater.from(context).inflate(
            R.layout.product_sidedish_spinner_item,
            this,
        )
        additivesImage.setOnClickListener {
            onFoodInformationClickListener?.invoke(it)
        }
        // The same layout serves for both the selected item and the dropdown rows.
        adapter = ArrayAdapter(context, R.layout.product_sidedish_spinner_dropdown_item)
        adapter.setDropDownViewResource(R.layout.product_sidedish_spinner_dropdown_item)
        sideDishSpinner.adapter = adapter
    }

    var selectedChoiceIndex: Int
        get() {
            // Returns -1 (AdapterView.INVALID_POSITION) while nothing is selected.
            return sideDishSpinner.selectedItemPosition
        }
        set(value) {
            // Positions follow items, e.g. with [Fries, Salad] setting 1 selects Salad.
            sideDishSpinner.setSelection(value)
        }

    var showFoodInfoImage: Boolean = false
        set(value) {
            field = value
            additivesImage.visibility = if (value) View.VISIBLE else View.GONE
        }

    var items: List<String>? = null
        set(value) {
            field = value
            // Old entries are cleared first, so assigning null leaves the spinner empty.
            adapter.clear()
            value?.let {
                adapter.addAll(it)
                adapter.notifyDataSetChanged()
            }
        }

    var onFoodInformationClickListener: ((View) -> Unit)? = null
}
