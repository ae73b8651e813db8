package com.telvinor.android.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Placeholder rows shown while a list loads: a fixed number of rows, each inflated from the layout
 * layoutForPosition gives for its position.
 */
class SkeletonAdapter(
    private val layoutForPosition: (Int) -> Int
) : RecyclerView.Adapter<SkeletonAdapter.SkeletonViewHolder>() {

    class SkeletonViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = ROWS

    override fun getItemViewType(position: Int) = layoutForPosition(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SkeletonViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) {
        // Placeholders show no data.
    }

    private companion object {
        const val ROWS = 16
    }
}
