package com.telvinor.android.ui.activity

import android.app.Activity
import com.telvinor.android.R

/**
 * Window transitions between screens; each is called right after startActivity or finish.
 */

/** The new screen slides in from the right while the old one leaves to the left. */
fun Activity.transitionExitSlideLeftEnterSlideLeft() {
    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
}

/** The new screen slides in from the left while the old one leaves to the right. */
fun Activity.transitionExitSlideRightEnterSlideRight() {
    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
}

/** The new screen slides up from the bottom while the old one dims behind it. */
fun Activity.transitionExitToScrimEnterSlideUp() {
    overridePendingTransition(R.anim.anim_slide_in_up, R.anim.anim_exit_to_scrim)
}

/** The leaving screen slides down while the one below brightens again. */
fun Activity.transitionExitSlideDownEnterFromScrim() {
    overridePendingTransition(R.anim.anim_enter_from_scrim, R.anim.anim_slide_out_down)
}
