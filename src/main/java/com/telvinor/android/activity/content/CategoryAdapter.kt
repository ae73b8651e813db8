/*
 * Shows category names as a horizontal bar with one highlighted position. Clicks pass the clicked
 * position to the callback, and the caller decides whether to move the highlight by setting
 * selectedCategoryPosition.
 */
package com.telvinor.android.activity.content

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.ui.util.HorizontalBarViewHolder

class CategoryAdapter(private val onClick: (categoryPosition: Int) -> Unit) : ListAdapter<String, HorizontalBarViewHolder>(DiffUtil) {

    /**
     * The setter redraws both the old and the new row, so moving from 2 to 5 refreshes rows 2 and
     * 5. The value is not checked against itemCount.
     */
    var selectedCategoryPosition: Int = 0
        set(value) {
            val oldPosition = field
            field = value
            notifyItemChanged(oldPosition)
            notifyItemChanged(value)
        }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): HorizontalBarViewHolder {
        return HorizontalBarViewHolder(parent)
    }

    override fun onBindViewHolder(holder: HorizontalBarViewHolder, position: Int) {
        with(holder) {
            setText(getItem(position))
            // The highlight is worked out again on each bind, so the setter's notify calls are
            // what refresh it.
            setSelected(selectedCategoryPosition == position)

            // The click reports the position this holder is at when clicked.
            itemView.setOnClickListener {
                // adapterPosition can differ from the bound position once items move without a
                // rebind, and it is NO_POSITION while the holder is being removed; such clicks are
                // dropped.
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    onClick(currentPosition)
                }
            }
        }

    }
}
