package com.telvinor.orderhistory

import android.view.View

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.telvinor.android.repositories.orderhistory.model.HistoryOrder

/** A row of the order history: an order or its skeleton. */
class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** Orders are the same order by id, and unchanged when all their values are equal. */
val orderDiffCallback = object : DiffUtil.ItemCallback<HistoryOrder>() {
    override fun areItemsTheSame(oldItem: HistoryOrder, newItem: HistoryOrder): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: HistoryOrder, newItem: HistoryOrder): Boolean = oldItem == newItem
}
