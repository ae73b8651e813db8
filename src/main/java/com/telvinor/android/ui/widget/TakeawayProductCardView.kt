package com.telvinor.android.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.telvinor.android.ui.R

/**
 * A product row of the menu: name, description, price, "choice of" summary, food warnings and
 * image, an info button for additives and allergens, and below them the side-dish panel that
 * opens when the card is expanded.
 */
class TakeawayProductCardView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attributeSet, defStyleAttr) {

    private val productName: TextView
    private val productDescription: TextView
    private val productPrice: TextView
    private val productSidedishes: TextView
    private val productAvailability: TextView
    private val productWarning: TextView
    private val productXfmMessage: TextView
    private val productImage: ImageView
    private val productInfoButton: ImageView
    private val sideDishContainer: TakeawayProductSideDishContainerView
    private var infoButtonClickListener: (() -> Unit)? = null
    private var elevationAnimator: ValueAnimator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.product_card, this)
        productName = findViewById(R.id.productName)
        productDescription = findViewById(R.id.productDescription)
        productPrice = findViewById(R.id.productPrice)
        productSidedishes = findViewById(R.id.productSidedishes)
        productAvailability = findViewById(R.id.productAvailability)
        productWarning = findViewById(R.id.productWarning)
        productXfmMessage = findViewById(R.id.productXfmMessage)
        productImage = findViewById(R.id.productImage)
        productInfoButton = findViewById(R.id.productInfoButton)
        sideDishContainer = findViewById(R.id.sideDishContainerView)

        radius = resources.getDimension(R.dimen.product_card_radius)
        cardElevation = 0f
        productInfoButton.setOnClickListener { infoButtonClickListener?.invoke() }
    }

    fun setProductName(value: String) {
        productName.text = value
    }

    fun setProductDescription(value: String?) {
        setOptionalText(productDescription, value)
    }

    fun setProductPrice(value: String) {
        productPrice.text = value
    }

    /**
     * The "choice of ..." summary of the side dishes; hidden when empty.
     */
    fun setProductSidedishes(value: String) {
        setOptionalText(productSidedishes, value)
    }

    /**
     * The order times of the product's own category, for rows listed outside it; hidden when null.
     */
    fun setProductAvailability(value: String?) {
        setOptionalText(productAvailability, value)
    }

    /**
     * Caffeine, alcohol, deposit and unit price facts; hidden when empty.
     */
    fun setProductWarning(value: String) {
        setOptionalText(productWarning, value)
    }

    /**
     * The note that the product does not count towards the minimum order value; hidden when null.
     */
    fun setXfmMessage(value: String?) {
        setOptionalText(productXfmMessage, value)
    }

    /**
     * Only http(s) addresses are loaded; anything else hides the image.
     */
    fun setProductImage(url: String?) {
        if (url.isNullOrBlank() || !(url.startsWith("http://") || url.startsWith("https://"))) {
            Glide.with(context).clear(productImage)
            productImage.visibility = View.GONE
        } else {
            productImage.visibility = View.VISIBLE
            Glide.with(context).load(url).into(productImage)
        }
    }

    /**
     * A product that cannot be ordered now is dimmed and takes no taps.
     */
    fun setProductEnabled(enabled: Boolean) {
        isEnabled = enabled
        alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    fun setInfoButtonClickListener(listener: (() -> Unit)?) {
        infoButtonClickListener = listener
    }

    /**
     * A disabled info button is hidden, since there is nothing to show behind it.
     */
    fun setInfoButtonEnabled(enabled: Boolean) {
        productInfoButton.isEnabled = enabled
        productInfoButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setInfoContentDescription(value: String) {
        productInfoButton.contentDescription = value
    }

    fun getSideDishContainer(): TakeawayProductSideDishContainerView = sideDishContainer

    /**
     * An expanded card is lifted and marked activated (its background follows that state) while
     * its side-dish panel is open.
     */
    fun setCardState(expanded: Boolean, animate: Boolean) {
        isActivated = expanded
        val target = if (expanded) resources.getDimension(R.dimen.product_card_expanded_elevation) else 0f
        elevationAnimator?.cancel()
        if (animate) {
            elevationAnimator = ValueAnimator.ofFloat(cardElevation, target).apply {
                duration = ELEVATION_ANIMATION_DURATION
                addUpdateListener { cardElevation = it.animatedValue as Float }
                start()
            }
        } else {
            cardElevation = target
        }
    }

    private fun setOptionalText(view: TextView, value: String?) {
        view.text = value
        view.visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    private companion object {
        const val DISABLED_ALPHA = 0.5f
        const val ELEVATION_ANIMATION_DURATION = 200L
    }
}
