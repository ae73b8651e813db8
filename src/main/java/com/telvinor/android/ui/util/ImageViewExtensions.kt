package com.telvinor.android.ui.util

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads the image at url into this view.
 */
fun ImageView.loadImage(url: String) {
    Glide.with(context).load(url).into(this)
}
