package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.telvinor.android.common.TextProvider
import com.telvinor.android.ui.R
import com.telvinor.android.ui.widget.model.Choice
import com.telvinor.android.ui.widget.model.SideDish
import com.telvinor.android.ui.widget.model.Size
import java.math.BigDecimal

/**
 * The panel under an expanded product card: a size picker when the product has several sizes, one
 * TakeawayProductSideDishItemView per side dish of the selected size, the quantity controls and the
 * add-to-basket button showing the price of the current selection times the quantity.
 */
class TakeawayProductSideDishContainerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    private val itemsContainer: LinearLayout
    private val quantityText: TextView
    private val decreaseButton: View
    private val increaseButton: View
    private val addToBasketButton: TextView

    private var currencyStringCreator: (BigDecimal) -> String = { it.toString() }
    private var sizes: List<Size> = emptyList()
    private var selectedSize: Size? = null
    private var sizeItemView: TakeawayProductSideDishItemView? = null
    private val sideDishItemViews = mutableListOf<TakeawayProductSideDishItemView>()
    private var quantity = 1

    private var onQuantityChangedListener: ((Int) -> Unit)? = null
    private var onCloseClickListener: (() -> Unit)? = null
    private var onAddToBasketClickListener: (() -> Unit)? = null
    private var onFoodInfoClickListener: ((View, Choice) -> Unit)? = null
    private var onChoiceSelectedListener: ((SideDish, Choice, Boolean) -> Unit)? = null
    private var onSizeSelectedListener: ((Size) -> Unit)? = null
    private var onScrollByListener: ((Int) -> Unit)? = null
    private var onShowMoreLessListener: ((String?, Int) -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.product_sidedish_container, this)
        itemsContainer = findViewById(R.id.sideDishItemsContainer)
        quantityText = findViewById(R.id.sideDishQuantity)
        decreaseButton = findViewById(R.id.sideDishQuantityDecrease)
        increaseButton = findViewById(R.id.sideDishQuantityIncrease)
        addToBasketButton = findViewById(R.id.sideDishAddToBasketButton)

        // At quantity 1 the decrease control closes the panel instead.
        decreaseButton.setOnClickListener {
            if (quantity <= 1) {
                onCloseClickListener?.invoke()
            } else {
                changeQuantity(quantity - 1)
            }
        }
        increaseButton.setOnClickListener { changeQuantity(quantity + 1) }
        addToBasketButton.setOnClickListener { onAddToBasketClickListener?.invoke() }
    }

    /**
     * Formats the prices of the choices and of the add-to-basket button.
     */
    fun setCurrencyStringCreator(creator: (BigDecimal) -> String) {
        currencyStringCreator = creator
    }

    /**
     * Drops every listener, so a recycled panel reports nothing to the row it was bound to before.
     */
    fun clearListeners() {
        onQuantityChangedListener = null
        onCloseClickListener = null
        onAddToBasketClickListener = null
        onFoodInfoClickListener = null
        onChoiceSelectedListener = null
        onSizeSelectedListener = null
        onScrollByListener = null
        onShowMoreLessListener = null
    }

    /**
     * Builds the panel for the given sizes with the first size selected, then calls onReady. The
     * size picker is titled with the product name and shown only for more than one size.
     */
    fun setSizes(productName: String, sizes: List<Size>, onReady: () -> Unit) {
        this.sizes = sizes
        itemsContainer.removeAllViews()
        sideDishItemViews.clear()
        sizeItemView = null

        if (sizes.size > 1) {
            sizeItemView = createItemView().apply {
                sideDish = SideDish(productName, SideDish.Type.SIZE, sizes.map { size ->
                    Choice(size.id, size.name, size.price, size.showFoodInfoImage, null, size.excludedFromMinimum, size.name)
                })
                onItemSelectedListener = { choice, _ ->
                    sizes.firstOrNull { it.id == choice.id }?.let { size ->
                        // The spinner also reports the selection it already has; only a change
                        // of size rebuilds the side dishes and is reported.
                        if (size != selectedSize) {
                            showSideDishes(size)
                            onSizeSelectedListener?.invoke(size)
                        }
                    }
                }
            }
            itemsContainer.addView(sizeItemView)
        }
        showSideDishes(sizes.firstOrNull())
        onReady()
    }

    /**
     * Selects the given size and, for each of its side dishes, the given choices and show-more
     * state (keyed by the side dish name).
     */
    fun restoreContainerState(selectedSize: Size, selectedChoices: Map<SideDish, List<Choice>>?, showMoreLessState: Map<String, Int>) {
        sizeItemView?.sideDish?.choices?.firstOrNull { it.id == selectedSize.id }?.let { sizeChoice ->
            sizeItemView?.setSelectedChoices(listOf(sizeChoice))
        }
        if (selectedSize != this.selectedSize) {
            showSideDishes(selectedSize)
        }
        sideDishItemViews.forEach { itemView ->
            itemView.sideDish?.let { sideDish ->
                // Freshly built side dishes have nothing checked and their first choice in the
                // drop-downs, so only stored choices need to be set.
                selectedChoices?.get(sideDish)?.takeIf { it.isNotEmpty() }?.let { itemView.setSelectedChoices(it) }
                itemView.restoreShowMoreState(showMoreLessState[sideDish.name])
            }
        }
        updatePrice()
    }

    fun setProductQuantity(quantity: Int) {
        this.quantity = quantity
        quantityText.text = quantity.toString()
        updatePrice()
    }

    fun setCountDecreseContentDescription(description: String) {
        decreaseButton.contentDescription = description
    }

    fun setCountIncreaseContentDescription(description: String) {
        increaseButton.contentDescription = description
    }

    fun setOnQuantityChangedListener(listener: (Int) -> Unit) {
        onQuantityChangedListener = listener
    }

    fun setOnCloseClickListener(listener: () -> Unit) {
        onCloseClickListener = listener
    }

    fun setOnAddToBasketClickListener(listener: () -> Unit) {
        onAddToBasketClickListener = listener
    }

    fun setOnFoodInfoClickListener(listener: (View, Choice) -> Unit) {
        onFoodInfoClickListener = listener
    }

    fun setOnChoiceSelectedListener(listener: (SideDish, Choice, Boolean) -> Unit) {
        onChoiceSelectedListener = listener
    }

    fun setOnSizeSelectedListener(listener: (Size) -> Unit) {
        onSizeSelectedListener = listener
    }

    /**
     * Receives the screen y position to scroll to, e.g. a side dish title that collapsing moved out
     * of view.
     */
    fun setScrollBy(listener: (Int) -> Unit) {
        onScrollByListener = listener
    }

    /**
     * Receives the side dish name and the new ShowMoreShowLess.STATE value.
     */
    fun setOnShowMoreLessListener(listener: (String?, Int) -> Unit) {
        onShowMoreLessListener = listener
    }

    private fun changeQuantity(newQuantity: Int) {
        quantity = newQuantity
        quantityText.text = quantity.toString()
        updatePrice()
        onQuantityChangedListener?.invoke(quantity)
    }

    private fun showSideDishes(size: Size?) {
        selectedSize = size
        sideDishItemViews.forEach { itemsContainer.removeView(it) }
        sideDishItemViews.clear()
        size?.sideDishes?.forEach { sideDish ->
            val itemView = createItemView().apply {
                this.sideDish = sideDish
                onItemSelectedListener = { choice, selected ->
                    onChoiceSelectedListener?.invoke(sideDish, choice, selected)
                    updatePrice()
                }
            }
            sideDishItemViews.add(itemView)
            itemsContainer.addView(itemView)
        }
        updatePrice()
    }

    private fun createItemView(): TakeawayProductSideDishItemView =
        TakeawayProductSideDishItemView(context).apply {
            currencyStringCreator = this@TakeawayProductSideDishContainerView.currencyStringCreator
            onFoodInfoClickListener = { view, choice -> this@TakeawayProductSideDishContainerView.onFoodInfoClickListener?.invoke(view, choice) }
            onScrollBy = { y -> onScrollByListener?.invoke(y) }
            onShowMoreLessListener = { title, state -> this@TakeawayProductSideDishContainerView.onShowMoreLessListener?.invoke(title, state) }
        }

    /**
     * The price of the selected size plus the selected choices, times the quantity.
     */
    private fun updatePrice() {
        val unitPrice = sideDishItemViews.fold(selectedSize?.price ?: BigDecimal.ZERO) { sum, itemView ->
            sum.add(itemView.selectedPrice ?: BigDecimal.ZERO)
        }
        val total = unitPrice.multiply(BigDecimal(quantity))
        addToBasketButton.text = "${TextProvider.get("menu", "menu", "add_to_basket")} (${currencyStringCreator(total)})"
    }
}
