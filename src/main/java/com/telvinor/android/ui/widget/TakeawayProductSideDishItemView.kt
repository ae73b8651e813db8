/*
 * Shows one side-dish group of a takeaway product as either a list of checkbox rows or a single
 * spinner, and rebuilds it whenever sideDish changes. Checkbox groups with more than four choices
 * put the first three rows in the main container and the rest in a second container, which the
 * show-more control fades in and out. selectedPrice, selectedChoices and setSelectedChoices map
 * each choice index back to its row through getSelectedCheckboxView, so they only work after
 * updateChoices has built the rows in choice order. Selection changes, food-info clicks, scroll
 * requests and expand state reach the caller through optional lambdas.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.FrameLayout

import com.telvinor.android.common.TextProvider
import com.telvinor.android.ui.R
import com.telvinor.android.ui.animation.HideOnAnimationEnd
import com.telvinor.android.ui.animation.ShowOnAnimationStart
import com.telvinor.android.ui.widget.model.Choice
import com.telvinor.android.ui.widget.model.SideDish

import kotlinx.android.synthetic.main.product_sidedish_checkbox_item_view.view.*
import kotlinx.android.synthetic.main.product_sidedish_item.view.*
import kotlinx.android.synthetic.main.product_sidedish_spinner_item_view.view.*

import java.math.BigDecimal

class TakeawayProductSideDishItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Formats prices inside row titles and defaults to BigDecimal.toString. Titles are built only
     * when rows are created, so changing this after sideDish is set does not reformat rows that
     * already exist.
     */
    internal var currencyStringCreator: (BigDecimal) -> String = { it.toString() }
    var sideDish: SideDish? = null
        set(value) {
            // Assigning a value equal to the current one returns early, so the rows and their
            // checked or selected states are kept rather than rebuilt.
            if (field == value) return
            field = value
            updateChoices()
        }

    var onFoodInfoClickListener: ((View, Choice) -> Unit)? = null
    var onItemSelectedListener: ((Choice, Boolean) -> Unit)? = null
    /**
     * Receives the title's y position when collapsing the extra rows leaves the title off screen.
     */
    var onScrollBy: ((Int) -> Unit)? = null
    /**
     * Receives the group name and the integer value of the new expand state, which
     * restoreShowMoreState accepts back.
     */
    var onShowMoreLessListener: ((String?, Int) -> Unit)? = null

    /**
     * The split happens only when there are strictly more choices than this. With 5 choices, 3
     * rows go in the main container and 2 in the extra one; with 4 choices, all 4 stay in the main
     * container.
     */
    private val SHOW_MORE_COUNT = 4
    private val ROWS_SHOWN_BEFORE_SHOW_MORE = 3

    private val layoutInflater = LayoutInflater.from(context)

    init {
        // Passing this as root attaches the layout to this view, and the synthetic view references
        // used below resolve only after that, so this must run before initClickListener.
        layoutInflater.inflate(R.layout.product_sidedish_item, this)
        initClickListener()
    }

    private fun initClickListener() {
        // The extra container starts hidden and fully transparent, so the first expand fades it
        // from 0 up to 1.
        sidedishChoiceMoreContainer.alpha = 0f
        sidedishChoiceMoreContainer.visibility = View.GONE
        textViewShowLess.text = TextProvider.get("menu", "menu", "show_less")
        showMoreShowLessView.setOnShowMoreLessListener {
            if (it == ShowMoreShowLess.STATE.EXPANDED) {
                // Expanding fades the extra rows to full opacity over 400 ms.
                sidedishChoiceMoreContainer.animate().alpha(1f)
                        .setListener(ShowOnAnimationStart(sidedishChoiceMoreContainer))
                        .setDuration(400).start()
            } else {
                sidedishChoiceMoreContainer.animate().alpha(0f)
                        .setListener(HideOnAnimationEnd(sidedishChoiceMoreContainer))
                        .setDuration(400).start()

                // Scroll back to the title when it is no longer visible after collapsing
                val sidedishTitlePos = sidedishTitle.getYPositionOnScreen()
                // getLocalVisibleRect returns false when no part of the title is visible, and only
                // then is onScrollBy asked to scroll back to it.
                val scrollBounds = Rect()
                rootView.getHitRect(scrollBounds)
                if (!sidedishTitle.getLocalVisibleRect(scrollBounds)) {
                    onScrollBy?.invoke(sidedishTitlePos)
                }
            }
            // The state is reported after both expanding and collapsing.
            onShowMoreLessListener?.invoke(sideDish?.name, it.value)
        }
    }

    private fun updateChoices() {
        sidedishTitle.text = sideDish?.name
        // Only checkbox groups get 8dp of bottom padding under the title; every other type gets
        // none.
        sidedishTitle.setPadding(sidedishTitle.paddingLeft,
                sidedishTitle.paddingTop,
                sidedishTitle.paddingRight,
                if (sideDish?.type == SideDish.Type.CHECKBOX) resources.getDimensionPixelSize(R.dimen.padding8dp) else 0
        )
        // Clear choices: both the main and the show-more containers are cleared here.
        if (sidedishChoiceContainer.childCount != 0) {
            sidedishChoiceContainer.removeAllViews()
        }
        // The extra container is cleared on every rebuild so rows from an earlier checkbox group
        // cannot remain. If choices is null, both containers stay empty and the show-more row
        // keeps its previous visibility.
        sidedishChoiceMoreContainer.removeAllViews()
        sideDish?.choices?.let { choices ->
            when (sideDish?.type) {
                SideDish.Type.CHECKBOX -> {
                    addCheckboxView()
                }
                SideDish.Type.SPINNER, SideDish.Type.SIZE -> {
                    // Spinner and size groups hold exactly one child, at index 0, and the getters
                    // below cast that child.
                    sidedishChoiceContainer.addView(createSpinnerView(choices))
                    showMoreTextViewContainer.visibility = View.GONE
                }
                else -> {
                    // Do nothing
                }
            }
        }
    }

    private fun addCheckboxView() {
        sideDish?.choices?.let { sideDishChoices ->
            if (sideDish?.type == SideDish.Type.CHECKBOX) {
                val choicesSize = sideDish?.choices?.size ?: 0
                // With 7 choices, indexes 0 to 2 go in the main container and 3 to 6 in the extra
                // one, and the show-more text reads an amount of 4.
                if (choicesSize > SHOW_MORE_COUNT) {
                    for (i in 0 until ROWS_SHOWN_BEFORE_SHOW_MORE) {
                        sidedishChoiceContainer.addView(createCheckboxView(sideDishChoices[i]))
                    }
                    for (i in ROWS_SHOWN_BEFORE_SHOW_MORE until choicesSize) {
                        sidedishChoiceMoreContainer.addView(createCheckboxView(sideDishChoices[i]))
                    }
                    showMoreTextViewContainer.visibility = View.VISIBLE
                    val amount = choicesSize - ROWS_SHOWN_BEFORE_SHOW_MORE
                    // The {amount} placeholder in the fetched text is replaced with the number of
                    // hidden rows.
                    textViewShowMore.text = TextProvider.get("menu", "menu", "show_more").replace("{amount}", amount.toString())
                } else {
                    sideDishChoices.forEach {
                        sidedishChoiceContainer.addView(createCheckboxView(it))
                    }
                    showMoreTextViewContainer.visibility = View.GONE
                }
            }
        }
    }

    val selectedPrice: BigDecimal?
        get() {
            // The result is null when sideDish or its type is null. For checkboxes it is the sum
            // of the checked choices' prices, so checked rows at 1.50 and 0.50 give 2.00. For
            // spinner and size groups it is the selected choice's price. Any other type gives
            // zero.
            return sideDish?.type?.let { type ->
                var price = BigDecimal.ZERO
                when (type) {
                    SideDish.Type.CHECKBOX -> {
                        sideDish?.choices?.forEachIndexed { i, checkboxSideDishChoice ->
                            val choicesSize = sideDish?.choices?.size ?: 0
                            // Each choice index must have a matching row, as addCheckboxView
                            // builds them; a missing child fails the cast.
                            val checkboxItemView: TakeawayProductSideDishCheckboxItemView = getSelectedCheckboxView(choicesSize, i)
                            if (checkboxItemView.checked) {
                                price = price.add(checkboxSideDishChoice.price)
                            }
                        }
                    }
                    SideDish.Type.SPINNER, SideDish.Type.SIZE -> {
                        val spinnerView = sidedishChoiceContainer.getChildAt(0) as TakeawayProductSideDishSpinnerItemView
                        // A selected index outside choices leaves the price at zero.
                        sideDish?.choices?.getOrNull(spinnerView.selectedChoiceIndex)?.let {
                            price = it.price
                        }
                    }
                }
                price
            }
        }

    val selectedChoices: List<Choice>
        get() {
            val checkedChoices = mutableListOf<Choice>()

            // The result is empty when there is no type. Checked choices are listed in the order
            // of sideDish.choices, and a spinner contributes at most one.
            return sideDish?.type?.let { type ->
                when (type) {
                    SideDish.Type.CHECKBOX -> {
                        sideDish?.choices?.forEachIndexed { i, checkboxSideDishChoice ->
                            val choicesSize = sideDish?.choices?.size ?: 0
                            val checkboxItemView = getSelectedCheckboxView(choicesSize, i)
                            if (checkboxItemView.checked) {
                                checkedChoices.add(checkboxSideDishChoice)
                            }
                        }
                    }
                    SideDish.Type.SPINNER, SideDish.Type.SIZE -> {
                        val spinnerView =
                                sidedishChoiceContainer.getChildAt(0) as TakeawayProductSideDishSpinnerItemView
                        sideDish?.choices?.getOrNull(spinnerView.selectedChoiceIndex)?.let {
                            checkedChoices.add(it)
                        }
                    }
                }
                checkedChoices
            } ?: emptyList()
        }

    /**
     * For checkboxes, each row is checked exactly when its choice is contained in the list by
     * equality, and a null list unchecks every row. For spinners, only the first given choice
     * counts, and a null or empty list leaves the selection unchanged. A non-null choice list with
     * a null type throws.
     */
    fun setSelectedChoices(checkedChoices: List<Choice>?) {
        sideDish?.choices?.let { sideDishChoices ->
            sideDish?.type?.let { type ->
                when (type) {
                    SideDish.Type.CHECKBOX -> {
                        sideDishChoices.forEachIndexed { i, checkboxSideDishChoice ->

                            val choicesSize = sideDish?.choices?.size ?: 0
                            val checkbox = getSelectedCheckboxView(choicesSize, i)
                            checkbox.checked = checkedChoices?.contains(checkboxSideDishChoice) == true
                        }
                    }
                    SideDish.Type.SPINNER, SideDish.Type.SIZE -> {
                        val spinnerView = sidedishChoiceContainer.getChildAt(0) as TakeawayProductSideDishSpinnerItemView
                        checkedChoices?.firstOrNull()?.let { checkedChoice ->
                            sideDishChoices.forEachIndexed { pos, choice ->
                                if (choice == checkedChoice) {
                                    spinnerView.selectedChoiceIndex = pos
                                }
                            }
                        }
                    }
                }
            } ?: throw IllegalStateException("type should be checkbox or spinner")
        }
    }

    /**
     * Applies a saved expand state at once, without animation, and only to checkbox groups whose
     * choices are set. A null value or any value other than EXPANDED's collapses the group.
     */
    fun restoreShowMoreState(showMoreShowLessState: Int?) {
        sideDish?.choices?.let {
            if (sideDish?.type == SideDish.Type.CHECKBOX) {
                val expandedState = ShowMoreShowLess.STATE.EXPANDED
                if (showMoreShowLessState != null && showMoreShowLessState == expandedState.value) {
                    showMoreShowLessView.setViewState(expandedState)
                    sidedishChoiceMoreContainer.alpha = 1f
                    sidedishChoiceMoreContainer.visibility = View.VISIBLE
                } else {
                    showMoreShowLessView.setViewState(ShowMoreShowLess.STATE.COLLAPSED)
                    sidedishChoiceMoreContainer.visibility = View.GONE
                    sidedishChoiceMoreContainer.alpha = 0f
                }
            }
        }
    }

    /**
     * Uses the same threshold and split as addCheckboxView. With 6 choices, id 4 maps to child 1
     * of the extra container; with 4 choices, id 3 maps to child 3 of the main container.
     */
    private fun getSelectedCheckboxView(choicesSize: Int, id: Int): TakeawayProductSideDishCheckboxItemView {
        return if (choicesSize > SHOW_MORE_COUNT) {
            when {
                id < ROWS_SHOWN_BEFORE_SHOW_MORE -> sidedishChoiceContainer.getChildAt(id) as TakeawayProductSideDishCheckboxItemView
                else -> sidedishChoiceMoreContainer.getChildAt(id - ROWS_SHOWN_BEFORE_SHOW_MORE) as TakeawayProductSideDishCheckboxItemView
            }
        } else {
            sidedishChoiceContainer.getChildAt(id) as TakeawayProductSideDishCheckboxItemView
        }
    }

    private fun createCheckboxView(item: Choice): TakeawayProductSideDishCheckboxItemView {
        // Inflating with a null root means the row's root layout attributes are not applied;
        // addView gives it default layout params.
        val v = layoutInflater.inflate(R.layout.product_sidedish_checkbox_item_view, null) as TakeawayProductSideDishCheckboxItemView
        v.text = getFormattedTitleWithPrice(item)
        // Size groups never show the food-info image, whatever the choice says.
        val showFoodInfoImage = item.showFoodInfoImage && sideDish?.type != SideDish.Type.SIZE
        v.showFoodInfoImage = showFoodInfoImage

        // Each toggle reports the choice and its new state, then rewrites the selected or
        // unselected prefix on the row's content description.
        v.checkBoxSidedish.setOnCheckedChangeListener { checkBox, b ->
            onItemSelectedListener?.invoke(item, b)
            setSelectedSideDishChoiceAccessibility(checkBox, b)
        }

        v.sideDishCheckboxInfoWarning.run {
            text = item.infoWarning
            // A warning that is null or only whitespace is hidden.
            visibility = if (item.infoWarning.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        v.sideDishCheckboxExcludedFromMinimum.visibility = if (!item.excludedFromMinimum) View.GONE else View.VISIBLE

        (v.checkBoxSidedish.parent as ViewGroup).contentDescription = item.contentDescription

        // The row's parent takes the choice's content description above. Size rows get no
        // food-info click handler.
        if (sideDish?.type != SideDish.Type.SIZE) {
            v.onFoodInformationClickListener = {
                onFoodInfoClickListener?.invoke(it, item)
            }
        } else {
            v.onFoodInformationClickListener = null
        }

        return v
    }

    private fun createSpinnerView(items: List<Choice>?): TakeawayProductSideDishSpinnerItemView {
        val v = layoutInflater.inflate(R.layout.product_sidedish_spinner_item_view, null) as TakeawayProductSideDishSpinnerItemView

        // The group name becomes the spinner's spoken label.
        v.sideDishSpinner.contentDescription = sideDish?.name

        v.sideDishSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            // position indexes items, which is the same list and order as the titles set on
            // v.items below.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                items?.get(position)?.let { item ->
                    v.showFoodInfoImage = item.showFoodInfoImage

                    v.sideDishSpinnerInfoWarning.run {
                        text = item.infoWarning
                        visibility = if (item.infoWarning.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }

                    v.sideDishSpinnerExcludedFromMinimum.visibility = if (!item.excludedFromMinimum) View.GONE else View.VISIBLE

                    // A spinner only ever reports a choice as selected (true); moving away from a
                    // choice is never reported as deselecting it.
                    onItemSelectedListener?.invoke(item, true)

                    v.onFoodInformationClickListener = {
                        onFoodInfoClickListener?.invoke(it, item)
                    }

                    // accessibility for selected item
                    sideDish?.let { sideDish ->
                        parent.announceForAccessibility(
                                TextProvider.get(
                                        context.getString(R.string.accessibility_page),
                                        context.getString(R.string.accessibility_menu_section),
                                        context.getString(R.string.accessibility_menu_sidedish_selected)
                                ).replace("\$sidedish", sideDish.name + " " + sideDish.choices!![position].name)
                        )
                        view?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    }
                }
            }
        }

        // Titles are formatted once, with the current currencyStringCreator.
        val formattedItemTitles = items?.map { getFormattedTitleWithPrice(it) }
        v.items = formattedItemTitles
        return v
    }

    /**
     * Keeps a single selected or unselected prefix at the start of the row parent's description.
     * The first toggle to checked turns "Extra cheese" into the selected prefix, ": " and "Extra
     * cheese". A later uncheck swaps only the prefix, and a toggle that does not change the state
     * leaves the text as it is. A null description is left unchanged.
     */
    private fun setSelectedSideDishChoiceAccessibility(checkbox: CompoundButton, checked: Boolean) {
        val prefixChecked = TextProvider.get(
                context.getString(R.string.accessibility_page),
                context.getString(R.string.accessibility_general_section),
                context.getString(R.string.accessibility_general_selected)
        )
        val prefixUnchecked = TextProvider.get(
                context.getString(R.string.accessibility_page),
                context.getString(R.string.accessibility_general_section),
                context.getString(R.string.accessibility_general_unselected)
        )

        (checkbox.parent as ViewGroup?)?.apply {
            contentDescription?.let {
                if (contentDescription.startsWith(prefixChecked)) {
                    if (!checked) {
                        contentDescription = contentDescription.toString().replaceFirst(prefixChecked, prefixUnchecked)
                    }
                } else if (contentDescription.startsWith(prefixUnchecked)) {
                    if (checked) {
                        contentDescription = contentDescription.toString().replaceFirst(prefixUnchecked, prefixChecked)
                    }
                } else {
                    contentDescription = (if (checked) prefixChecked else prefixUnchecked) + ": " + contentDescription
                }
            }
        }
    }

    /**
     * With the default formatter, a price of 1.50 gives "Fries   (+ 1.50)" and -0.50 gives "Fries
     * (- 0.50)", while zero gives just the name. Size groups always show the plain price without a
     * sign, even when it is zero.
     */
    private fun getFormattedTitleWithPrice(choice: Choice): String {
        return when {
            sideDish?.type == SideDish.Type.SIZE -> "${choice.name}   ${currencyStringCreator(choice.price)}"
            choice.price > BigDecimal.ZERO -> "${choice.name}   (+ ${currencyStringCreator(choice.price.abs())})"
            choice.price < BigDecimal.ZERO -> "${choice.name}   (- ${currencyStringCreator(choice.price.abs())})"
            else -> "${choice.name}"
        }
    }
}
