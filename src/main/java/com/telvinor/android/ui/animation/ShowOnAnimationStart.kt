package com.telvinor.android.ui.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Makes the view VISIBLE as soon as a (fade-in) animation starts.
 */
class ShowOnAnimationStart(private val view: View) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }
}
