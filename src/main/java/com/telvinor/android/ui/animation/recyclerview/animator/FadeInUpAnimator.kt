/*
 * Animates rows added to a RecyclerView: each fades in from transparent while sliding up from a
 * quarter of its height below its place, and the base class animates everything else. animateAdd
 * starts each add at once and keeps its holder in a set until the animation ends. isRunning,
 * endAnimation and endAnimations use that set to cover adds the base class never sees. When the
 * last add ends and nothing else runs, the animator reports that all animations finished.
 */
package com.telvinor.android.ui.animation.recyclerview.animator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows added to the list fade in while rising a quarter of their height into place. Removals,
 * moves and changes animate as in DefaultItemAnimator.
 */
class FadeInUpAnimator : DefaultItemAnimator() {

    /**
     * Holders with an add animation in flight; filled by animateAdd and emptied by the end
     * listener.
     */
    private val adding = mutableSetOf<RecyclerView.ViewHolder>()

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        val view = holder.itemView
        // Stops an animation still on a recycled view so it cannot overwrite the start values set
        // below.
        view.animate().cancel()
        view.alpha = 0f
        // A 200 px row starts 50 px low; a view not yet measured has height 0 and only fades.
        view.translationY = view.height * RISE_FRACTION
        adding.add(holder)
        dispatchAddStarting(holder)
        view.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(addDuration)
            .setInterpolator(DecelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    // A cancelled add shows the row fully opaque and in place rather than half
                    // faded or lowered.
                    reset(view)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The view's animator keeps its listener, so clearing it stops later
                    // animations on this view from calling this one.
                    view.animate().setListener(null)
                    reset(view)
                    adding.remove(holder)
                    dispatchAddFinished(holder)
                    // Reports the overall end only when no add and no base-class animation
                    // remains.
                    if (!isRunning) dispatchAnimationsFinished()
                }
            })
            .start()
        // The animation runs now, so no pending animations are left for runPendingAnimations.
        return false
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        // The base class does not know about this add, so it is cancelled here before the base
        // class ends the rest.
        item.itemView.animate().cancel()
        super.endAnimation(item)
    }

    override fun endAnimations() {
        // Iterates a copy because ending an add removes its holder from the set during the loop.
        adding.toList().forEach { it.itemView.animate().cancel() }
        super.endAnimations()
    }

    override fun isRunning(): Boolean = adding.isNotEmpty() || super.isRunning()

    private fun reset(view: View) {
        view.alpha = 1f
        view.translationY = 0f
    }

    private companion object {
        const val RISE_FRACTION = 0.25f
    }
}
