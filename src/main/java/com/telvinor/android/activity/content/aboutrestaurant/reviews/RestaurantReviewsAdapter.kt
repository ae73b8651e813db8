/*
 * Lays the reviews list out as one summary row at position 0, then one row per loaded review,
 * then, while loadingRatings is true, one loading row. View types are the layout ids themselves,
 * so onCreateViewHolder inflates the type directly and onBindViewHolder branches on it. Binding
 * the loading row is what calls the listener for more reviews. The reviews list is the caller's
 * own mutable list and the adapter only reads it. Neither list changes nor setLoadingRatings
 * notify the adapter, so whoever changes them must notify it.
 */
package com.telvinor.android.activity.content.aboutrestaurant.reviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.R
import com.telvinor.android.activity.TakeawayActivity
import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviewItem
import com.telvinor.android.ui.widget.TakeawayRatingBar
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The reviews tab's list: the restaurant's rating and number of reviews, the reviews loaded so far
 * and, while more may come, a loading row at the end, whose showing asks for the next page.
 * Ratings count from 0 to 10, two per star.
 */
class RestaurantReviewsAdapter(
    private val activity: TakeawayActivity<*>,
    private val rating: Int,
    private val ratingCount: Int,
    private val reviews: MutableList<RestaurantReviewItem>,
    language: Language
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ILoadRestaurantReviews {
        fun loadRestaurantReviews()
    }

    private var listener: ILoadRestaurantReviews? = null
    /**
     * Starts true, so the loading row is shown and asks for the first page until
     * setLoadingRatings(false) is called.
     */
    private var loadingRatings = true
    private val locale = Locale(language.iso)

    fun setILoadRestaurantReviews(listener: ILoadRestaurantReviews) {
        this.listener = listener
    }

    fun setLoadingRatings(loading: Boolean) {
        loadingRatings = loading
    }

    /**
     * Example: 3 reviews while loading gives 1 + 3 + 1 = 5 rows; once loading stops, 4.
     */
    override fun getItemCount(): Int = 1 + reviews.size + if (loadingRatings) 1 else 0

    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> R.layout.restaurant_reviews_summary
        // One past the last review. With 3 reviews, 0 is the summary, 1 to 3 are reviews and 4 is
        // the loading row, which getItemCount only reaches while loadingRatings is true.
        reviews.size + 1 -> R.layout.restaurant_reviews_loading
        else -> R.layout.restaurant_review
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (getItemViewType(position)) {
            R.layout.restaurant_reviews_summary -> {
                // Ratings from 0 to 10 are halved into stars: a rating of 7 shows 3.5 stars and
                // the text 3.5, written with the review language's decimal separator.
                view.findViewById<TakeawayRatingBar>(R.id.restaurantReviewsRatingBar).rating = rating / 2f
                view.findViewById<TextView>(R.id.restaurantReviewsRating).text = TextProvider.get("menu", "review", "rating")
                    .replace("\$stars", String.format(locale, "%.1f", rating / 2f))
                view.findViewById<TextView>(R.id.restaurantReviewsCount).text = TextProvider.get("menu", "review", "total_reviews")
                    .replace("\$number", ratingCount.toString())
            }
            R.layout.restaurant_review -> {
                // The minus one skips the summary row at position 0.
                val review = reviews[position - 1]
                view.findViewById<TextView>(R.id.restaurantReviewName).text = review.name
                view.findViewById<TextView>(R.id.restaurantReviewDate).text = formatDate(review.date)
                view.findViewById<TakeawayRatingBar>(R.id.restaurantReviewRatingBar).rating = review.rating / 2f
                view.findViewById<TextView>(R.id.restaurantReviewText).apply {
                    text = review.text
                    // Missing or blank text hides the view, so no empty gap is left under the
                    // stars.
                    visibility = if (review.text.isNullOrBlank()) View.GONE else View.VISIBLE
                }
            }
            else -> listener?.loadRestaurantReviews()
        }
    }

    /** "2020-06-02" as the language writes a date; another text as it is. */
    private fun formatDate(date: String?): String? = try {
        // Parses with a fixed English pattern, so parsing does not depend on the language, then
        // prints the date in the medium style of the review language; a null date stays null.
        date?.let { DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(it)!!) }
    } catch (e: ParseException) {
        // Text that does not match yyyy-MM-dd is shown unchanged instead of failing.
        date
    }
}
