package com.telvinor.android.ui.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list whose scrolling can be switched off (while a sheet or search covers it), and
 * which can jump back to its top whenever its items change (a new result list starts at the top).
 */
class LockableLayoutManager(context: Context) : LinearLayoutManager(context) {

    private var scrollEnabled = true
    private var scrollUpOnChange = false

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    fun setScrollUpOnChange(scrollUp: Boolean) {
        scrollUpOnChange = scrollUp
    }

    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()

    override fun onItemsAdded(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        super.onItemsAdded(recyclerView, positionStart, itemCount)
        scrollUpIfWanted()
    }

    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount)
        scrollUpIfWanted()
    }

    override fun onItemsMoved(recyclerView: RecyclerView, from: Int, to: Int, itemCount: Int) {
        super.onItemsMoved(recyclerView, from, to, itemCount)
        scrollUpIfWanted()
    }

    override fun onItemsChanged(recyclerView: RecyclerView) {
        super.onItemsChanged(recyclerView)
        scrollUpIfWanted()
    }

    private fun scrollUpIfWanted() {
        if (scrollUpOnChange) scrollToPosition(0)
    }
}
