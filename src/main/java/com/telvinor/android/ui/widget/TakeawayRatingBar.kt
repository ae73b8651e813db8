/*
 * Builds five star ImageViews in a row, sized and spaced from styled attributes, and redraws their
 * full, half or empty images whenever rating is set. Stars stay unclickable until
 * setOnRatingChanged is called; after that, a tap sets rating through its clamping setter and then
 * reports the new value.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.telvinor.android.ui.R

/**
 * Five stars showing a rating from 0 to 5 in half stars (3.5 shows three full stars and a half
 * one). With a listener set, tapping a star rates with that many stars; tapping the star of the
 * current rating again clears it.
 */
class TakeawayRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var onRatingChanged: ((Float) -> Unit)? = null

    var rating: Float = 0f
        set(value) {
            // Out-of-range values are clamped: 7 becomes 5 and -1 becomes 0.
            field = value.coerceIn(0f, STARS.toFloat())
            showRating()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        var starSize = LayoutParams.WRAP_CONTENT
        var starSpacing = 0
        context.theme.obtainStyledAttributes(attrs, R.styleable.TakeawayRatingBar, 0, 0).apply {
            try {
                starSize = getDimensionPixelSize(R.styleable.TakeawayRatingBar_starSize, starSize)
                starSpacing = getDimensionPixelSize(R.styleable.TakeawayRatingBar_starSpacing, 0)
            } finally {
                recycle()
            }
        }
        for (index in 0 until STARS) {
            val star = ImageView(context)
            star.layoutParams = LayoutParams(starSize, starSize).apply {
                // Spacing goes only before the second to fifth stars, so the row has no leading
                // gap.
                if (index > 0) marginStart = starSpacing
            }
            star.setOnClickListener {
                onRatingChanged?.let { listener ->
                    val stars = index + 1f
                    // At rating 3, tapping the third star gives 0; at 3.5 the same tap gives 3,
                    // since the comparison is exact.
                    rating = if (rating == stars) 0f else stars
                    listener(rating)
                }
            }
            // setOnClickListener makes a view clickable, so this resets it and a read-only bar
            // takes no taps.
            star.isClickable = false
            addView(star)
        }
        showRating()
    }

    fun setOnRatingChanged(listener: (Float) -> Unit) {
        onRatingChanged = listener
        for (index in 0 until childCount) {
            getChildAt(index).isClickable = true
        }
    }

    private fun showRating() {
        for (index in 0 until childCount) {
            val star = getChildAt(index) as ImageView
            star.setImageResource(
                when {
                    // For 3.5, stars 1 to 3 are full (3.5 ≥ 3), star 4 is half (3.5 ≥ 3.5) and
                    // star 5 is empty.
                    rating >= index + 1 -> R.drawable.ic_star_full
                    rating >= index + 0.5f -> R.drawable.ic_star_half
                    else -> R.drawable.ic_star_empty
                }
            )
        }
    }

    private companion object {
        const val STARS = 5
    }
}
