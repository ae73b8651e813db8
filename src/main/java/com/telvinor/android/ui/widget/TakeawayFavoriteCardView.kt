/*
 * Fills a favourite-item card from the inflated layout: name, cuisines, address, logo image, and a
 * spoken description built from localized strings. The setters write directly into child views.
 * setCustomContentDescription reads the address back from its view, so setAddress should run first
 * for the description to include it.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.telvinor.android.common.TextProvider
import com.telvinor.android.ui.R
import com.telvinor.android.ui.util.loadImage

class TakeawayFavoriteCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.favorite_item, this)
    }

    fun setCuisines(cuisines: String) {
        findViewById<TakeawayTextView>(R.id.restCuisines).text = cuisines
    }

    fun setAddress(address: String?) {
        // A null address clears the field to an empty string rather than leaving old text.
        findViewById<TakeawayTextView>(R.id.addressText)?.text = address ?: ""
    }

    fun setName(name: String) {
        findViewById<TakeawayTextView>(R.id.restName)?.text = name
    }

    fun setLogo(logoURL: String?) {
        // A null URL is passed on to loadImage as an empty string.
        findViewById<AppCompatImageView>(R.id.restImage)?.loadImage(logoURL ?: "")
    }

    fun setCustomContentDescription(name: String, postcode: String?) {
        // The localized template's literal "$postcode" token is replaced. A null postcode removes
        // it, leaving the surrounding template text.
        val savedAtTxt =
            ("$name, " + TextProvider.get(
                context,
                R.string.takeaway_page,
                R.string.favorite_dialog_section,
                R.string.favorite_dialog_favorite_saved_postcode
            ))
                .replace("\$postcode", postcode ?: "")
        // Takes whatever text the address view currently holds, so the result depends on the
        // earlier setAddress call.
        val restrictionTxt = "$savedAtTxt, ${findViewById<TakeawayTextView>(R.id.addressText).text}"
        val bodyTxt = "$restrictionTxt. ${
            TextProvider.get(
                context,
                R.string.accessibility_page,
                R.string.accessibility_favorite_section,
                R.string.accessibility_favorite_cell_hint
            )
        }"
        val delText = TextProvider.get(
            context,
            R.string.accessibility_page,
            R.string.accessibility_favorite_section,
            R.string.accessibility_favorite_delete_button
        )
        val delIconDesc = TextProvider.get(
            context,
            R.string.accessibility_page,
            R.string.accessibility_favorite_section,
            R.string.accessibility_favorite_delete_hint
        )
        contentDescription = "$delText, $delIconDesc"
        // The description kept on the card joins name, saved-postcode text and address, followed
        // by the cell hint after a period.
        contentDescription = bodyTxt
    }
}
