package com.telvinor.android.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.telvinor.android.ui.R

/**
 * Base of the fragments shown in a bottom sheet: a list under an app bar. The app bar lies flat
 * while the list is at its top and is lifted with the sheet's elevation once the list scrolls.
 */
abstract class BottomSheetFragment : Fragment() {

    abstract val appbar: AppBarLayout

    abstract val recyclerView: RecyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val elevation = resources.getDimension(R.dimen.horizontal_bar_elevation)
        ViewCompat.setElevation(appbar, 0f)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(list: RecyclerView, dx: Int, dy: Int) {
                ViewCompat.setElevation(appbar, if (list.canScrollVertically(-1)) elevation else 0f)
            }
        })
    }
}
