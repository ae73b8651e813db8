package com.telvinor.android.ui.util

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.telvinor.android.ui.R

/**
 * Lifts the app bar above the list once the list is scrolled away from its top, and lays it flat
 * again at the top.
 */
class ElevationScrollListener(
    list: RecyclerView,
    private val appbar: AppBarLayout
) : RecyclerView.OnScrollListener() {

    private val elevation = list.resources.getDimension(R.dimen.horizontal_bar_elevation)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        ViewCompat.setElevation(appbar, if (recyclerView.canScrollVertically(-1)) elevation else 0f)
    }
}
