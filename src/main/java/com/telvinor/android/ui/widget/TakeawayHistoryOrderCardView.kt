/*
 * A card view that shows one past takeaway order: init inflates history_order_item into itself,
 * and each setter fills one child view. The text and date setters hide their view with GONE when
 * handed null and show it otherwise, so a caller can leave out any field. setFoodTrackerEnabled
 * shows or hides the tracker container and builds an HTML message whose placeholder is replaced by
 * a bold, colored food tracker label.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.telvinor.android.common.TextProvider
import com.telvinor.android.common.isValidUrl
import com.telvinor.android.ui.R
import com.telvinor.android.ui.util.TileDrawable
import com.telvinor.android.ui.util.isValidForGlide
import com.telvinor.android.ui.util.loadImage

import kotlinx.android.synthetic.main.history_order_item.view.*

import java.util.Date
import java.util.Locale

class TakeawayHistoryOrderCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating with this as root attaches the layout's views to the card, which the synthetic
        // child references used by every setter rely on.
        LayoutInflater.from(context).inflate(R.layout.history_order_item, this)
    }

    fun setRestaurantName(name: String?) {
        historyOrderRestaurantName.visibility = if (name == null) View.GONE else View.VISIBLE
        historyOrderRestaurantName.text = name
    }

    fun setOrderDate(date: Date?, locale: Locale = Locale.getDefault()) {
        historyOrderDateTime.visibility = if (date == null) View.GONE else View.VISIBLE
        // The date is passed on even when null; only the visibility decides whether it shows.
        historyOrderDateTime.setDate(date, locale)
    }

    fun setOrderAddress(address: String?) {
        historyOrderAddress.visibility = if (address == null) View.GONE else View.VISIBLE
        historyOrderAddress.text = address
    }

    fun setOrderPrice(price: String?) {
        historyOrderPrice.visibility = if (price == null) View.GONE else View.VISIBLE
        historyOrderPrice.text = price
    }

    fun setRestaurantLogo(logoUrl: String?) {
        if (logoUrl == null) {
            historyOrderRestaurantLogo.setImageDrawable(null)
        } else {
            // If either check fails, nothing is loaded and the view keeps whatever image it had
            // before.
            if (context.isValidForGlide() && logoUrl.isValidUrl()) {
                historyOrderRestaurantLogo.loadImage(logoUrl)
            }
        }
    }

    fun setFoodTrackerEnabled(enabled: Boolean) {
        if (enabled) {
            // The tiled background is applied only when enabling and the drawable resolves;
            // disabling leaves the last background in place but hides the container.
            ContextCompat.getDrawable(context, R.drawable.history_order_foodtracker_background)?.let {
                historyOrderFoodTrackerContainer.background = TileDrawable(it, Shader.TileMode.REPEAT)
            }
        }
        historyOrderFoodTrackerContainer.visibility = if (enabled) View.VISIBLE else View.GONE
        // Drop the alpha byte of the ARGB hex string
        val foodTrackerColor = Integer.toHexString(ContextCompat.getColor(context, R.color.deep_sky_blue)).substring(2)
        val foodTrackerText = TextProvider.get("takeaway", "order_history_dialog", "food_tracker")
        // Every % in the message becomes the label, e.g. "Track it with %" gives "Track it with
        // <strong><font color="#3366cc">Food Tracker</font></strong>" for a color whose RGB hex is
        // 3366cc.
        val foodTrackerMessage = TextProvider.get("orders", "item", "tracking_message")
            .replace("%", "<strong><font color=\"#$foodTrackerColor\">$foodTrackerText</font></strong>")
        historyOrderFoodTrackerMessage.text = foodTrackerMessage.fromHTML()
    }
}
