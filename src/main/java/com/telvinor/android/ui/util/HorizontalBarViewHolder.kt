package com.telvinor.android.ui.util

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.ui.R

/**
 * One chip of a horizontal bar (e.g. the category bar of the menu). The chip's colours follow the
 * view's selected state through its state lists.
 */
class HorizontalBarViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.horizontal_bar_item, parent, false)
) {
    private val label: TextView = itemView.findViewById(R.id.horizontalBarItemText)

    fun setText(text: String) {
        label.text = text
    }

    fun setSelected(selected: Boolean) {
        itemView.isSelected = selected
        label.isSelected = selected
    }
}
