package com.telvinor.android.activity.content

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Layout manager of the menu's category bar. The bar is scrolled with smooth scrollers that snap
 * the selected chip to the start edge (see MenuCardContent), so the manager itself lays the chips
 * out as a plain linear list from that edge.
 */
class StartPositionLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout)
