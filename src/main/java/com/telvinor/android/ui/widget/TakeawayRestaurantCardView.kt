package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.telvinor.android.ui.R

/**
 * A restaurant on the restaurant list: logo, name, an optional badge (favourite, new, tip), the
 * cuisines, the stars with the number of reviews and a row per detail (time, costs, distance).
 */
class TakeawayRestaurantCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /** One detail row: its icon, its text, and whether the text is a warning in red. */
    data class Detail(@DrawableRes val icon: Int, val text: String, val isWarning: Boolean)

    private val logo: ImageView
    private val name: TextView
    private val badge: TextView
    private val cuisines: TextView
    private val ratingBar: TakeawayRatingBar
    private val ratingText: TextView
    private val details: LinearLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.restaurant_card_view, this)
        logo = findViewById(R.id.restaurantCardLogo)
        name = findViewById(R.id.restaurantCardName)
        badge = findViewById(R.id.restaurantCardBadge)
        cuisines = findViewById(R.id.restaurantCardCuisines)
        ratingBar = findViewById(R.id.restaurantCardRatingBar)
        ratingText = findViewById(R.id.restaurantCardRatingText)
        details = findViewById(R.id.restaurantCardDetails)
    }

    /** An http(s) logo is loaded; anything else shows the placeholder. */
    fun setLogo(url: String?) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            Glide.with(context)
                .load(url)
                .placeholder(R.drawable.restaurant_logo_placeholder)
                .into(logo)
        } else {
            Glide.with(context).clear(logo)
            logo.setImageResource(R.drawable.restaurant_logo_placeholder)
        }
    }

    fun setName(text: String) {
        name.text = text
    }

    /** The badge's text, named by page, section and key; null hides the badge. */
    fun setBadge(page: String?, section: String?, key: String?) {
        if (page == null || section == null || key == null) {
            badge.visibility = View.GONE
        } else {
            badge.setTranslatableText(page, section, key)
            badge.visibility = View.VISIBLE
        }
    }

    fun setCuisines(text: String) {
        cuisines.text = text
        cuisines.visibility = if (text.isBlank()) View.GONE else View.VISIBLE
    }

    fun setRating(stars: Float, text: String) {
        ratingBar.rating = stars
        ratingText.text = text
    }

    fun setDetails(rows: List<Detail>) {
        details.removeAllViews()
        val inflater = LayoutInflater.from(context)
        rows.forEach { row ->
            val view = inflater.inflate(R.layout.restaurant_card_detail, details, false)
            view.findViewById<ImageView>(R.id.restaurantCardDetailIcon).setImageResource(row.icon)
            view.findViewById<TextView>(R.id.restaurantCardDetailText).apply {
                text = row.text
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (row.isWarning) R.color.restaurant_card_warning else R.color.restaurant_card_detail
                    )
                )
            }
            details.addView(view)
        }
    }
}
