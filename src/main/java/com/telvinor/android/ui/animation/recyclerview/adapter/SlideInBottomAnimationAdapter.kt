package com.telvinor.android.ui.animation.recyclerview.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps a list's adapter so that rows slide in from below the first time they are shown while
 * scrolling down. Everything else is the wrapped adapter's.
 */
class SlideInBottomAnimationAdapter(
    adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Suppress("UNCHECKED_CAST")
    private val wrapped = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    private var lastAnimatedPosition = -1

    init {
        setHasStableIds(wrapped.hasStableIds())
    }

    override fun getItemCount() = wrapped.itemCount

    override fun getItemViewType(position: Int) = wrapped.getItemViewType(position)

    override fun getItemId(position: Int) = wrapped.getItemId(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = wrapped.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        wrapped.onBindViewHolder(holder, position, payloads)
        val view = holder.itemView
        view.animate().cancel()
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position
            view.translationY = view.resources.displayMetrics.heightPixels / SLIDE_FRACTION
            view.animate()
                .translationY(0f)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(DURATION_MILLIS)
                .setListener(object : AnimatorListenerAdapter() {
                    // The list's item animator cancels a row's animation when it animates the
                    // row itself; the row then goes to its place rather than staying below it.
                    override fun onAnimationCancel(animation: Animator) {
                        view.translationY = 0f
                    }
                })
                .start()
        } else {
            view.translationY = 0f
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder.itemView.animate().cancel()
        holder.itemView.translationY = 0f
        wrapped.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder) = wrapped.onFailedToRecycleView(holder)

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) = wrapped.onViewAttachedToWindow(holder)

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) = wrapped.onViewDetachedFromWindow(holder)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = wrapped.onAttachedToRecyclerView(recyclerView)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = wrapped.onDetachedFromRecyclerView(recyclerView)

    /**
     * The list observes the wrapped adapter directly, so its changes reach the list as they are.
     * A reset of the wrapped list animates its rows again from the top.
     */
    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        wrapped.registerAdapterDataObserver(observer)
        wrapped.registerAdapterDataObserver(resetObserver)
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        wrapped.unregisterAdapterDataObserver(observer)
        wrapped.unregisterAdapterDataObserver(resetObserver)
    }

    private val resetObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            lastAnimatedPosition = -1
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            lastAnimatedPosition = minOf(lastAnimatedPosition, positionStart - 1)
        }
    }

    private companion object {
        const val DURATION_MILLIS = 300L
        const val SLIDE_FRACTION = 4f
    }
}
