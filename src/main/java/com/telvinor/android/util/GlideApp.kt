package com.telvinor.android.util

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Glide's entry under the name its annotation processor gives the generated API. The app has no
 * Glide module of its own, so it is Glide's plain request manager for the context (an activity's
 * requests follow its lifecycle).
 */
object GlideApp {

    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
