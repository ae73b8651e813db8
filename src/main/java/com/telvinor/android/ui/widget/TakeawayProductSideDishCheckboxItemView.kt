/*
 * A side dish row with a checkbox: init inflates its layout into itself, toggles the checkbox when
 * the row is tapped, and forwards taps on the additives image to onFoodInformationClickListener.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.telvinor.android.ui.R

import kotlinx.android.synthetic.main.product_sidedish_checkbox_item.view.*

class TakeawayProductSideDishCheckboxItemView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(
            R.layout.product_sidedish_checkbox_item,
            this,
        )
        additivesImage.setOnClickListener {
            // The listener is read at click time, so it may be set or replaced after construction.
            onFoodInformationClickListener?.invoke(it)
        }
        sidedishItem.setOnClickListener {
            checkBoxSidedish.toggle()
        }
    }

    var checked: Boolean
        get() {
            // There is no backing field: the checkbox itself holds the state, so row taps and this
            // property always agree.
            return checkBoxSidedish.isChecked
        }
        set(value) {
            checkBoxSidedish.isChecked = value
        }

    var text: String? = null
        set(value) {
            field = value
            sidedishName.text = value
        }

    var showFoodInfoImage: Boolean = false
        set(value) {
            field = value
            // The setter does not run for the false initializer, so until it is assigned the image
            // keeps the visibility set in the layout.
            additivesImage.visibility = if (value) View.VISIBLE else View.GONE
        }

    var onFoodInformationClickListener: ((View) -> Unit)? = null
}
