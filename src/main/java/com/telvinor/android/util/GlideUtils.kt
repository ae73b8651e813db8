package com.telvinor.android.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import java.util.concurrent.TimeUnit

/**
 * Loads the image at [url] into [imageView], keeping it in Glide's cache for the current day
 * only: the day number is the cache signature, so an image changed on the server under the same
 * address shows from the next day on.
 */
fun loadImageWithCustomCacheSignature(imageView: ImageView, context: Context, url: String) {
    Glide.with(context)
        .load(url)
        .signature(ObjectKey(TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())))
        .into(imageView)
}
