package com.telvinor.android.activity.content

import androidx.recyclerview.widget.DiffUtil as RecyclerViewDiffUtil

/**
 * Compares the category names of the menu's category bar (CategoryAdapter): a name is its own
 * identity and content.
 */
object DiffUtil : RecyclerViewDiffUtil.ItemCallback<String>() {

    override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
}
