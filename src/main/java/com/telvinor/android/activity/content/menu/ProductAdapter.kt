/*
 * Renders a restaurant menu in a RecyclerView as a list of categories, product groups and one
 * legal-info footer, choosing a layout and a bind routine by item type. Product rows can expand
 * into a side-dish panel, and only one row is open at a time: its position, the chosen size,
 * choices, quantity and show-more state live in the shared ProductState, and every open, close or
 * add call rebinds all rows with notifyDataSetChanged. Taps, additions to the cart and scroll
 * requests leave through optional callbacks. The public menu property must be set before product
 * rows are bound. A DiffUtil callback matches list items, and top-level helpers build the visible
 * and spoken texts for food warnings.
 */
package com.telvinor.android.activity.content.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.R
import com.telvinor.android.asCurrencyString
import com.telvinor.android.common.TextProvider
import com.telvinor.android.deprecateddata.MenuViewType
import com.telvinor.android.externals.Tools
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.enums.MeasureUnit
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.model.Category
import com.telvinor.android.repositories.menu.model.FoodInformation
import com.telvinor.android.repositories.menu.model.FoodInformationProvider
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import com.telvinor.android.repositories.restaurant.model.LegalInfo
import com.telvinor.android.repositories.time.ServerTimeRepository
import com.telvinor.android.ui.widget.TakeawayCategoryCardView
import com.telvinor.android.ui.widget.TakeawayProductCardView
import com.telvinor.android.ui.widget.TakeawayProductSideDishContainerView
import com.telvinor.android.ui.widget.TakeawayTextView
import java.math.BigDecimal

/**
 * The init block writes orderMode, country and language into productState, so a ProductState
 * passed in takes on this adapter's values. Each callback may be null, and then that event is
 * dropped.
 */
class ProductAdapter @JvmOverloads constructor(
    private val orderMode: OrderMode,
    private val country: Country,
    private val language: Language,
    private val onFoodInformationClicked: ((FoodInformationProvider, View) -> Unit)? = null,
    private val onProductAddedToCart: ((CartProduct, Int) -> Unit)? = null,
    private val onSideDishVisibilityUpdateListener: ((Boolean, Int) -> Unit)? = null,
    private val onScrollBy: ((Int) -> Unit)? = null,
    val productState: ProductState = ProductState(),
    val serverTimeRepository: ServerTimeRepository
) : ListAdapter<MenuViewType, ProductAdapter.MenuCardViewHolder>(productDiffCallback) {

    /**
     * The three view types match the three MenuViewType classes handled in getItemViewType.
     * MAX_CHOICES caps how many addition names the product card summary lists.
     */
    companion object {
        const val VIEW_TYPE_MENU_SECTION = 1
        const val VIEW_TYPE_MENU_PRODUCT = 2
        const val VIEW_TYPE_MENU_COLOPHON = 3
        const val MAX_CHOICES = 3
    }

    /**
     * Stable ids are off, so the adapter tracks rows only by position and the list differ. The
     * productState assignments must run before any bind, because side-dish state is read during
     * binding.
     */
    init {
        setHasStableIds(false)
        productState.orderMode = orderMode
        productState.country = country
        productState.language = language
    }

    /**
     * The holder keeps no view references, so every bind looks its views up again with
     * findViewById.
     */
    inner class MenuCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Used for addition, addition-group and product-group lookups while binding and clicking
     * product rows. Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var menu: Menu

    /**
     * Picks the layout resource from the view type that getItemViewType returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuCardViewHolder {
        val viewId = when (viewType) {
            VIEW_TYPE_MENU_SECTION -> R.layout.menu_card_category
            VIEW_TYPE_MENU_PRODUCT -> R.layout.menu_card_item
            VIEW_TYPE_MENU_COLOPHON -> R.layout.menu_card_colophon
            else -> 0
        }

        val view = LayoutInflater.from(parent.context).inflate(viewId, parent, false)
        // The ?. call skips layouts that have no side-dish container. Where one exists, it gets a
        // formatter that renders amounts with the country's ISO code, its default language and the
        // adapter language.
        view.findViewById<TakeawayProductSideDishContainerView>(R.id.sideDishContainerView)
            ?.setCurrencyStringCreator { it.asCurrencyString(country.isoCode, country.defaultLanguage, language) }

        return MenuCardViewHolder(view)
    }

    /**
     * Only Category, ProductGroup and LegalInfo are allowed. Any other item throws
     * IllegalStateException, both here and when binding.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is Category -> VIEW_TYPE_MENU_SECTION
            is ProductGroup -> VIEW_TYPE_MENU_PRODUCT
            is LegalInfo -> VIEW_TYPE_MENU_COLOPHON
            else -> error("Unknown data type")
        }
    }

    /**
     * The casts match the item because the view type was taken from the same item. The position is
     * passed on because product rows compare it with productState.sideDishExpandedPosition.
     */
    override fun onBindViewHolder(holder: MenuCardViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_MENU_SECTION -> bindCategoryView(holder, getItem(position) as Category, position)
            VIEW_TYPE_MENU_PRODUCT -> bindProductView(holder, getItem(position) as ProductGroup, position)
            VIEW_TYPE_MENU_COLOPHON -> bindColophonView(holder, getItem(position) as LegalInfo, position)
        }
    }

    /**
     * Builds a fresh list by calling getItem for each index, so each call costs time linear in the
     * list size.
     */
    fun getItems(): List<MenuViewType> = (0 until itemCount).map { getItem(it) }

    /**
     * Returns the indexes of Category items in list order. For example, [Category, Product,
     * Product, Category, LegalInfo] gives [0, 3].
     */
    fun getMenucardCategoryPositions(): List<Int> {
        return getItems().mapIndexedNotNull { index, menuViewType ->
            when (menuViewType) {
                is Category -> index
                else -> null
            }
        }
    }

    private fun bindCategoryView(
        holder: MenuCardViewHolder,
        category: Category,
        position: Int
    ) {
        // Turns off the drawing cache for the whole category row.
        holder.itemView.setWillNotCacheDrawing(true)

        holder.itemView.findViewById<TakeawayCategoryCardView>(R.id.categoryCard).setExpandCollapseTexts(
            TextProvider.get(context = "menu", screen = "menu", textKey = "category_description_read_more"),
            TextProvider.get(context = "menu", screen = "menu", textKey = "category_description_show_less")
        )

        // The localized prefix is joined straight to the category name. The result starts the
        // content description given to the card.
        val categoryTitleAccessibility = TextProvider.get(
            context = "menu",
            screen = "menu",
            textKey = "product_category"
        ) + category.name

        holder.itemView.findViewById<TakeawayCategoryCardView>(R.id.categoryCard)
            .setCategoryImage(category.imagePath)

        // The row itself is hidden from accessibility, so a screen reader reaches the category
        // card, which carries the combined description built below.
        ViewCompat.setImportantForAccessibility(
            holder.itemView,
            ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
        )
        holder.itemView.findViewById<TakeawayCategoryCardView>(R.id.categoryCard).setCategoryName(category.name)

        holder.itemView.findViewById<TakeawayCategoryCardView>(R.id.categoryCard).setCategoryDescription(
            category.description
        )
        // A null or blank description adds nothing. Otherwise it is appended right after the name,
        // with no separator.
        var completeDescription = categoryTitleAccessibility + (if (category.description.isNullOrBlank()) "" else category.description)

        // The order times are worked out for the current server time in the country. The raw
        // string goes on the card, and the "$time" template version is appended to the spoken
        // description after ". ".
        val orderTimesForCurrentDay: String =
            category.getOrderTimesStringForWeekDay(serverTimeRepository.getServerTime(country))
        val orderTimesString = TextProvider.get(context = "menu", screen = "menu", textKey = "category_available_time")
            .replace(oldValue = "\$time", newValue = orderTimesForCurrentDay)
        holder.itemView.findViewById<TakeawayCategoryCardView>(R.id.categoryCard).setCategoryTime(orderTimesForCurrentDay)
        completeDescription += ". $orderTimesString"

        holder.itemView.findViewById<TakeawayCategoryCardView>(R.id.categoryCard).contentDescription =
            completeDescription
    }

    /**
     * Binds one product group. The nearest Category above the row decides whether the row sits in
     * a search or popular list, where the product's own category times are shown.
     */
    private fun bindProductView(
        holder: ProductAdapter.MenuCardViewHolder,
        productGroup: ProductGroup,
        position: Int
    ) {
        val productSizes = productGroup.productSizes.values.toList()
        // subList(0, position) leaves out the row itself, and findLast picks the closest Category
        // above it. For example, position 5 with categories at 0 and 3 gives 3. With no category
        // above, the index is -1 and the parent is null.
        val parentItems = getItems().subList(0, position)
        val parentCategoryPosition =
            with(parentItems.indices) { this.findLast { parentItems[it] is Category } ?: -1 }
        val parentCategory: Category? =
            if (parentCategoryPosition == -1) null else getItem(parentCategoryPosition) as Category

        // A group with no sizes is left unbound, and the side-dish setup below is skipped too.
        if (productSizes.isNotEmpty()) {
            val defaultSize = productGroup.defaultSize
            val productTitle = productGroup.name
            // The price shown is the default size's price for the adapter's order mode.
            val productPrice = defaultSize.getPrice(orderMode = orderMode)
            val productPriceFormatted = productPrice.asCurrencyString(
                countryCode = country.isoCode,
                locale = country.defaultLanguage,
                language = language
            )

            holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setProductPrice(productPriceFormatted)
            // compareTo ignores scale, so 0 and 0.00 both count as free and read the basket "free"
            // text. equals would treat 0.00 as different from ZERO.
            var completeAccessibilityString = "$productTitle, ${if (productPrice.compareTo(BigDecimal.ZERO) == 0) TextProvider.get("basket", "basket", "free") else Tools.toAccessibilityPrice(productPriceFormatted)}"

            holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setProductName(productTitle)
            val additives = defaultSize.foodInformation?.additives
            val allergens = defaultSize.foodInformation?.allergens
            // Without additive and allergen lists the info button is disabled and its listener removed
            if (additives != null && allergens != null) {
                // Both lists empty with no nutrition facts also disables the button. Otherwise the
                // button is enabled and passes the product group and card view to
                // onFoodInformationClicked.
                if (additives.isEmpty() &&
                    allergens.isEmpty() &&
                    defaultSize.foodInformation?.nutritionFacts.isNullOrBlank()
                ) {
                    holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setInfoButtonClickListener(null)
                    holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setInfoButtonEnabled(false)
                } else {
                    holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setInfoButtonEnabled(true)
                    holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setInfoButtonClickListener {
                        onFoodInformationClicked?.invoke(
                            productGroup,
                            holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard)
                        )
                    }
                    holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setInfoContentDescription(
                        TextProvider.get(context = "accessibility", screen = "menu", textKey = "show_additives_allergenes")
                            .replace(oldValue = "\$product", newValue = productTitle)
                    )
                }
            } else {
                holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setInfoButtonClickListener(null)
                holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setInfoButtonEnabled(false)
            }
            holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setProductDescription(defaultSize.description)
            holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setProductImage(productGroup.imagePath)
            holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setProductEnabled(productGroup.isAvailable())

            // Availability is cleared first so a recycled card keeps no earlier text. It is filled
            // in only for the two special categories below.
            holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setProductAvailability(null)
            // Products listed outside their own category show that category's order times
            if (parentCategory?.id == "SEARCH_RESULT_CATEGORY" ||
                parentCategory?.id == "POPULAR_DISHES_CATEGORY") {
                // The product's real category is found through the menu by default size id. If
                // that category is null or its times are empty, no availability text is shown.
                val productCategory = menu.getProductGroupBySizeId(defaultSize.id)?.category
                val serverTime = serverTimeRepository.getServerTime(country)
                val orderTimesForCurrentDay = productCategory?.getOrderTimesStringForWeekDay(serverTime)

                if (!orderTimesForCurrentDay.isNullOrEmpty()) {
                    val orderTimesString = TextProvider.get(
                        context = "menu",
                        screen = "menu",
                        textKey = "product_available_time"
                    ).replace(
                        oldValue = "\$time",
                        newValue = orderTimesForCurrentDay
                    )
                    holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard)
                        .setProductAvailability(orderTimesString)
                }
            }

            // Builds the side-dish summary from the default size's addition groups, in order, and
            // stops after MAX_CHOICES addition names. Groups the menu cannot find are skipped.
            var additionGroupsString = ""
            var choiceExtendedHint = false
            if (defaultSize.additionGroupIds.isNotEmpty()) {
                additionGroupsString = TextProvider.get(context = "menu", screen = "menu", textKey = "choice_of")

                var choicesCounter = 0
                for (i in 0 until defaultSize.additionGroupIds.size) {
                    if(choicesCounter < MAX_CHOICES) {
                        val additionGroup = menu.getAdditionGroup(defaultSize.additionGroupIds[i])

                        if (additionGroup != null) {
                            for (j in 0 until additionGroup.additionIds.size) {
                                if (choicesCounter < MAX_CHOICES) {
                                    val addition = menu.getAddition(additionGroup.additionIds[j])
                                    additionGroupsString += addition?.name

                                    // Set after each name: true while any later group index or
                                    // later addition in this group exists. Trace with groups
                                    // A[a1,a2] and B[b1,b2]: a1 gets ", ", then a2 gets ", ", then
                                    // b1 is the third name and gets no comma, and the hint stays
                                    // true.
                                    choiceExtendedHint = (i < defaultSize.additionGroupIds.size - 1 ||
                                        j < additionGroup.additionIds.size - 1)
                                    choicesCounter++

                                    if (choiceExtendedHint && choicesCounter < MAX_CHOICES) {
                                        additionGroupsString += ", "
                                    }
                                }
                            }
                        }
                    }
                }

                // The hint is still true when names were cut off, so the "choice_more" text is
                // added. It is left off only when the last name listed was the last addition
                // overall.
                if (choiceExtendedHint) {
                    additionGroupsString += TextProvider.get(context = "menu", screen = "menu", textKey = "choice_more")
                }

                completeAccessibilityString = "$completeAccessibilityString, $additionGroupsString"
            }
            // Called even with an empty string, which clears any summary left on a recycled card.
            holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setProductSidedishes(additionGroupsString)

            completeAccessibilityString += ". "
            // Adds up the addition-group counts over all sizes, not just the default size. Any
            // total above zero picks the side-dish hint over the plain add hint.
            val hint = productGroup.productSizes.values.map { it.additionGroupIds.size }.sum()

            completeAccessibilityString += TextProvider.get(
                context = "accessibility",
                screen = "menu",
                textKey = if (hint > 0) "cell_sidedish_hint" else "cell_add_hint"
            )

            // The first text of the pair goes on the card and the second is appended to the spoken
            // description. Without food information the warning is set to empty so a recycled card
            // shows none.
            if (defaultSize.foodInformation != null) {
                val foodWarning = defaultSize.foodInformation!!.getFoodWarningInfo(orderMode, country, language)
                holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setProductWarning(foodWarning.first)
                completeAccessibilityString += foodWarning.second
            } else {
                holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setProductWarning("")
            }

            holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).contentDescription = completeAccessibilityString

            // Applies only in delivery mode, and only when the first size in productSizes order is
            // excluded from the minimum. Otherwise null is passed.
            val xfmTextMessage =
                if (orderMode == OrderMode.DELIVERY && productSizes.first().isExcludedFromMinCost)
                    TextProvider.get(context = "menu", screen = "menu", textKey = "minimum_exclusion")
                else
                    null
            holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setXfmMessage(xfmTextMessage)

            // Side dishes are bound last. They may send a focus event for the card, whose content
            // description is already set by then.
            bindProductSideDishes(holder, productGroup, position)
        }
    }

    /**
     * Each bind removes the container's listeners and hides it, since holders are recycled. Only
     * the row whose position equals sideDishExpandedPosition is filled, and its listeners are
     * attached inside the setSizes completion block.
     */
    private fun bindProductSideDishes(holder: ProductAdapter.MenuCardViewHolder, productGroup: ProductGroup, position: Int) {
        val sideDishesContainer = holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).getSideDishContainer()
        sideDishesContainer.clearListeners()
        sideDishesContainer.visibility = View.GONE

        // productState uses -1 for "no row expanded", so that value never matches a real position.
        val isSideDishVisible = (position == productState.sideDishExpandedPosition)

        if (isSideDishVisible) {
            val sizes = productState.getSizes(productGroup, menu)
            sideDishesContainer.setSizes(productGroup.name, sizes) {
                // Size, choices and show-more state come back from productState, so selections
                // survive the full rebinds that each interaction triggers.
                sideDishesContainer.restoreContainerState(productState.getSelectedSize(productGroup, menu), productState.getSelectedChoices(productGroup), productState.getShowMoreLessState())

                holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setCardState(isSideDishVisible, true)
                val sideDishCloseActionText = TextProvider.get(
                    context = "accessibility",
                    screen = "menu",
                    textKey = "close_sidedish_dialog"
                )

                // At quantity 1 the decrease control is described with the close-panel text. Trace
                // for the increase text: quantity 1 makes "$old" 1 and "$new" 2. For other
                // quantities, the increase text is set only by the change listener below.
                val quantity = productState.getSelectedQuantity(productGroup)
                sideDishesContainer.setProductQuantity(quantity)
                if (quantity == 1) {
                    sideDishesContainer.setCountDecreseContentDescription(
                        sideDishCloseActionText
                    )

                    val quantityActionText =
                        TextProvider.get(
                            context = "accessibility",
                            screen = "basket",
                            textKey = "increase_product_quantity"
                        )
                            .replace(
                                oldValue = "\$product",
                                newValue = productGroup.name
                            )
                            .replace(
                                oldValue = "\$old",
                                newValue = quantity.toString()
                            )
                            .replace(
                                oldValue = "\$new",
                                newValue = (quantity + 1).toString()
                            )

                    sideDishesContainer.setCountIncreaseContentDescription(
                        quantityActionText
                    )
                }
                // Inside this block isSideDishVisible is always true, so the container becomes
                // visible once restored.
                sideDishesContainer.visibility = if (isSideDishVisible) View.VISIBLE else View.GONE

                // Saves the new quantity to productState, then rebuilds both control descriptions.
                // For example, quantity 3 gives decrease 3→2 and increase 3→4. Quantity 1 brings
                // back the close text on decrease.
                sideDishesContainer.setOnQuantityChangedListener { quantity ->
                    productState.setSelectedQuantity(productGroup, quantity)
                    if (quantity == 1) {
                        sideDishesContainer.setCountDecreseContentDescription(
                            sideDishCloseActionText
                        )
                    } else {
                        val decreaseQuantityActionText =
                            TextProvider.get(
                                context = "accessibility",
                                screen = "basket",
                                textKey = "decrease_product_quantity"
                            )
                                .replace(
                                    oldValue = "\$product",
                                    newValue = productGroup.name
                                )
                                .replace(
                                    oldValue = "\$old",
                                    newValue = quantity.toString()
                                )
                                .replace(
                                    oldValue = "\$new",
                                    newValue = (quantity - 1).toString()
                                )

                        sideDishesContainer.setCountDecreseContentDescription(
                            decreaseQuantityActionText
                        )

                        val increaseQuantityActionText =
                            TextProvider.get(
                                context = "accessibility",
                                screen = "basket",
                                textKey = "increase_product_quantity"
                            )
                                .replace(
                                    oldValue = "\$product",
                                    newValue = productGroup.name
                                )
                                .replace(
                                    oldValue = "\$old",
                                    newValue = quantity.toString()
                                )
                                .replace(
                                    oldValue = "\$new",
                                    newValue = (quantity + 1).toString()
                                )

                        sideDishesContainer.setCountIncreaseContentDescription(
                            increaseQuantityActionText
                        )
                    }
                }

                // Closing resets the expanded position to -1 before refreshing.
                // notifyDataSetChanged then rebinds every row against the new state.
                sideDishesContainer.setOnCloseClickListener {
                    productState.sideDishExpandedPosition = -1
                    holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setCardState(false, true)
                    onSideDishVisibilityUpdateListener?.invoke(false, position)
                    notifyDataSetChanged()
                }

                // The show-more state is cleared first. If the selected size id is not in this
                // group's productSizes, nothing happens and the panel stays open.
                sideDishesContainer.setOnAddToBasketClickListener {
                    productState.clearShowMoreState()
                    val selectedSizeId = productState.getSelectedSize(productGroup, menu).id
                    val productSize = productGroup.productSizes[selectedSizeId]
                    if (productSize != null) {
                        val selectedChoices = productState.getSelectedChoices(productGroup)
                        // Flattens the selected choices of every side dish into a list of ids.
                        // Null selections give an empty list.
                        val choiceIds = selectedChoices?.entries?.flatMap { entry ->
                            entry.value
                        }?.map { it.id } ?: listOf()

                        val additionsGroups = menu.getAdditionGroups(productSize.id)
                        // Additions keep the order of the size's addition groups in the menu, not
                        // the order of selection. Ids not selected are dropped, and mapNotNull
                        // drops ids the menu cannot find.
                        val selectedAdditionIds = additionsGroups.flatMap { it.additionIds }.filter { choiceIds.contains(it) }
                        val additions = selectedAdditionIds.mapNotNull {
                            menu.getAddition(it)
                        }

                        val product = CartProduct(productGroup = productGroup, productSize = productSize, additions = additions)
                        // The cart callback runs before the state is cleared, so it gets the
                        // selected quantity. After that the group's state is reset and the panel
                        // collapses.
                        onProductAddedToCart?.invoke(product, productState.getSelectedQuantity(productGroup))

                        productState.sideDishExpandedPosition = -1
                        productState.clear(productGroup)
                        onSideDishVisibilityUpdateListener?.invoke(false, position)
                        notifyDataSetChanged()
                    }
                }
                // Info taps reach onFoodInformationClicked only for additions the menu knows that
                // have food information.
                sideDishesContainer.setOnFoodInfoClickListener { view, choice ->
                    val addition = menu.getAddition(choice.id)
                    if (addition != null && addition.foodInformation != null) {
                        onFoodInformationClicked?.invoke(addition, view)
                    }
                }

                sideDishesContainer.setOnChoiceSelectedListener { sideDish, choice, selected ->
                    productState.setSelectedChoice(productGroup, sideDish, choice, selected)
                }

                sideDishesContainer.setOnSizeSelectedListener { size ->
                    productState.setSelectedSize(productGroup, size)
                }

                // A yOffset of -1 is not passed on; any other value goes to onScrollBy.
                sideDishesContainer.setScrollBy { yOffset ->
                    if (yOffset != -1) {
                        onScrollBy?.invoke(yOffset)
                    }
                }

                // Only titled show-more toggles are stored, together with their offset.
                sideDishesContainer.setOnShowMoreLessListener { title, yOffset ->
                    if (title != null) {
                        productState.setShowMoreLessState(title, yOffset)
                    }
                }

                // Sends a focus event so accessibility services move to the expanded card.
                holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
        } else {
            // Collapsed rows get the card state with the second flag false, while every other
            // setCardState call in this adapter passes true.
            holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setCardState(isSideDishVisible, false)
        }

        // A row can expand only if it has more than one size or its only size has side dishes.
        // Otherwise a tap adds the default size straight to the cart, with quantity 1 and no
        // additions.
        holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setOnClickListener {
            productState.clearShowMoreState()
            val sizes = productState.getSizes(productGroup, menu)
            if (sizes.size > 1 || !sizes.firstOrNull()?.sideDishes.isNullOrEmpty()) {
                // Toggles the row. If row 4 is open, tapping row 4 sets -1, and tapping row 7 sets
                // 7, so row 4 collapses on the following full refresh.
                val show = (productState.sideDishExpandedPosition != position)
                holder.itemView.findViewById<TakeawayProductCardView>(R.id.productCard).setCardState(show, true)
                productState.sideDishExpandedPosition = if (show) position else -1
                onSideDishVisibilityUpdateListener?.invoke(show, position)
                notifyDataSetChanged()
            } else {
                onProductAddedToCart?.invoke(CartProduct(productGroup = productGroup, productSize = productGroup.defaultSize), 1)
            }
        }
    }

    /**
     * Blank legal text hides the header and the body and returns early. Otherwise both are made
     * visible again, because a recycled view may have been hidden before.
     */
    private fun bindColophonView(
        holder: MenuCardViewHolder,
        legalInfo: LegalInfo,
        position: Int
    ) {
        if (legalInfo.info.isBlank()) {
            holder.itemView.findViewById<TakeawayTextView>(R.id.menucardColophonHeader).visibility = View.GONE
            holder.itemView.findViewById<TakeawayTextView>(R.id.menucardColophonText).visibility = View.GONE
            return
        }

        holder.itemView.findViewById<TakeawayTextView>(R.id.menucardColophonHeader).visibility = View.VISIBLE
        holder.itemView.findViewById<TakeawayTextView>(R.id.menucardColophonText).visibility = View.VISIBLE

        // Each bracketed token is swapped for a localized label. replace changes every occurrence,
        // and tokens that are not in the text leave it unchanged.
        holder.itemView.findViewById<TakeawayTextView>(R.id.menucardColophonText).text = legalInfo.info
            .replace(
                oldValue = "[legalrepresentative]",
                newValue = TextProvider.get(
                    context = "menu",
                    screen = "colophon",
                    textKey = "legal_representative"
                )
            )
            .replace(
                oldValue = "[chamberofcomerce]",
                newValue = TextProvider.get(
                    context = "menu",
                    screen = "colophon",
                    textKey = "companyregister"
                )
            )
            .replace(
                oldValue = "[registrynumber]",
                newValue = TextProvider.get(
                    context = "menu",
                    screen = "colophon",
                    textKey = "companyregisternr"
                )
            )
            .replace(
                oldValue = "[vatnumber]",
                newValue = TextProvider.get(context = "menu", screen = "colophon",
                    textKey = "restaurant_vat"
                )
            )
            .replace(
                oldValue = "[linkodr]",
                newValue = TextProvider.get(
                    context = "menu",
                    screen = "colophon",
                    textKey = "dispute_resolution"
                )
            )
    }
}

/**
 * Items are matched only within the same type. Product groups match by default size id, categories
 * by id and legal info by its text. Contents are compared with the models' equals.
 */
val productDiffCallback: DiffUtil.ItemCallback<MenuViewType> = object : DiffUtil.ItemCallback<MenuViewType>() {

    override fun areItemsTheSame(oldItem: MenuViewType, newItem: MenuViewType): Boolean = when {
        oldItem is ProductGroup && newItem is ProductGroup -> oldItem.defaultSize?.id == newItem.defaultSize?.id
        oldItem is Category && newItem is Category -> oldItem.id == newItem.id
        oldItem is LegalInfo && newItem is LegalInfo -> oldItem.info == newItem.info
        else -> false
    }

    override fun areContentsTheSame(oldItem: MenuViewType, newItem: MenuViewType): Boolean =
            oldItem == newItem
}

/**
 * Builds the spoken text for one side-dish choice in this order: the "unselected" label, the name,
 * the price run through toAccessibilityPrice, the warning text, and the minimum-exclusion text
 * when excludedFromMinimum is true.
 */
fun getSidedishChoiceAccessibilityDescription(
        name: String,
        price: BigDecimal,
        infoWarningCD: String,
        excludedFromMinimum: Boolean,
        country: Country,
        language: Language
): String {
    val formattedPrice = Tools.toAccessibilityPrice(asCurrencyString(
            value = price,
            isoCode = country.isoCode,
            defaultLanguage = country.defaultLanguage,
            localeLanguage = language
    ))

    return "${TextProvider.get("accessibility", "general", "unselected")}: $name, $formattedPrice. $infoWarningCD, ${if (excludedFromMinimum) TextProvider.get("menu", "menu", "minimum_exclusion") else ""}"
}

/**
 * Builds two texts side by side, the visible one from "menu/info" keys and the spoken one from
 * "accessibility/menu" keys, then returns them as a pair in that order. Null fields add nothing,
 * and each part appears only when its condition holds, with parts joined by " - ".
 */
fun FoodInformation.getFoodWarningInfo(orderMode: OrderMode, country: Country, language: Language): Pair<String, String> {
    val warningInfo = StringBuilder()
    val warningInfoAllergen = StringBuilder()
    // The caffeine text key depends on whether the additives list holds either of two codes.
    val caffeineTranslationKey = if (additives?.contains("new_10_1") == true || additives?.contains("new_10_2") == true) "aa_caffeine" else "aa_caffeine_basic"
    caffeine?.let { caffeine ->
        warningInfo.appendFoodWarningInfo(
                newTextCondition = caffeine.toDouble() > 0,
                newText = TextProvider.get("menu", "info", caffeineTranslationKey)
                    .replace("\$Caffeine", "${caffeine.toDouble()}")
        )
        warningInfoAllergen.appendFoodWarningInfo(
            newTextCondition = caffeine.toDouble() > 0,
            newText = TextProvider.get("accessibility", "menu", "aa_caffeine")
                .replace("\$Caffeine", "${caffeine.toDouble()}")
        )
    }
    alcoholPerVolume?.let { alcoholPerVolume ->
        warningInfo.appendFoodWarningInfo(
                newTextCondition = alcoholPerVolume.toDouble() > 0,
                newText = TextProvider.get("menu", "info", "aa_alcohol")
                    .replace("\$Percentage", "${alcoholPerVolume.toDouble()}")
        )
        warningInfoAllergen.appendFoodWarningInfo(
            newTextCondition = alcoholPerVolume.toDouble() > 0,
            newText = TextProvider.get("accessibility", "menu", "aa_alcohol")
                .replace("\$Percentage", "${alcoholPerVolume.toDouble()}")
        )
    }
    // Deposits only check for a value above zero, with no order-mode check. Both texts use the
    // same currency string, while the per-unit prices below use toAccessibilityPrice in the spoken
    // text.
    depositAmount?.let { depositAmount ->
        warningInfo.appendFoodWarningInfo(
                newTextCondition = depositAmount > BigDecimal.ZERO,
                newText = TextProvider.get("menu", "info", "aa_deposit")
                    .replace(
                        "\$DepositCost", asCurrencyString(
                        value = depositAmount,
                        isoCode = country.isoCode,
                        defaultLanguage = country.defaultLanguage,
                        localeLanguage = language
                    )
                    )
        )
        warningInfoAllergen.appendFoodWarningInfo(
            newTextCondition = depositAmount > BigDecimal.ZERO,
            newText = TextProvider.get("accessibility", "menu", "aa_deposit")
                .replace(
                    "\$DepositCost", asCurrencyString(
                    value = depositAmount,
                    isoCode = country.isoCode,
                    defaultLanguage = country.defaultLanguage,
                    localeLanguage = language
                )
                )
        )
    }
    // For litre units the volume is always considered. The delivery price applies only in DELIVERY
    // mode and the pickup price only in PICKUP mode, so at most one per-litre price appears.
    if (unit == MeasureUnit.LITER) {
        unitAmount?.let { unitAmount ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = unitAmount.toDouble() > 0,
                    newText = TextProvider.get("menu", "info", "vol_in_litre").replace("\$Vol", "${unitAmount.toDouble()}")
            )
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = unitAmount.toDouble() > 0,
                newText = TextProvider.get("accessibility", "menu", "vol_in_litre").replace("\$Vol", "${unitAmount.toDouble()}")
            )
        }

        deliveryPricePerUnit?.let { deliveryPricePerUnit ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = orderMode == OrderMode.DELIVERY && deliveryPricePerUnit > BigDecimal.ZERO,
                    newText = TextProvider.get("menu", "info", "aa_price_per_litre").replace(
                            "\$PricePerLitre", asCurrencyString(
                            value = deliveryPricePerUnit,
                            isoCode = country.isoCode,
                            defaultLanguage = country.defaultLanguage,
                            localeLanguage = language
                    )
                    )
            )
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = orderMode == OrderMode.DELIVERY && deliveryPricePerUnit > BigDecimal.ZERO,
                newText = TextProvider.get("accessibility", "menu", "aa_price_per_litre").replace(
                        "\$PricePerLitre", Tools.toAccessibilityPrice(asCurrencyString(
                    value = deliveryPricePerUnit,
                    isoCode = country.isoCode,
                    defaultLanguage = country.defaultLanguage,
                    localeLanguage = language
                ))
                )
            )
        }
        pickupPricePerUnit?.let { pickupPricePerUnit ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = orderMode == OrderMode.PICKUP && pickupPricePerUnit > BigDecimal.ZERO,
                    newText = TextProvider.get("menu", "info", "aa_price_per_litre_pickup").replace(
                            "\$PricePerLitre", asCurrencyString(
                            value = pickupPricePerUnit,
                            isoCode = country.isoCode,
                            defaultLanguage = country.defaultLanguage,
                            localeLanguage = language
                    )
                    )
            )
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = orderMode == OrderMode.PICKUP && pickupPricePerUnit > BigDecimal.ZERO,
                newText = TextProvider.get("accessibility", "menu", "aa_price_per_litre_pickup").replace(
                        "\$PricePerLitre", Tools.toAccessibilityPrice(asCurrencyString(
                    value = pickupPricePerUnit,
                    isoCode = country.isoCode,
                    defaultLanguage = country.defaultLanguage,
                    localeLanguage = language
                ))
                )
            )
        }
    }

    // Kilogram amounts are shown in grams, for example 0.25 becomes "250.0". The price rules by
    // order mode follow the same pattern as the litre branch.
    if (unit == MeasureUnit.KILOGRAM) {
        unitAmount?.let { unitAmount ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = unitAmount.toDouble() > 0,
                    newText = TextProvider.get("menu", "info", "weight_volume_in_gram").replace("\$Weight", "${unitAmount.toDouble() * 1000}")
            )
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = unitAmount.toDouble() > 0,
                newText = TextProvider.get("accessibility", "menu", "weight_volume_in_gram").replace("\$Weight", "${unitAmount.toDouble() * 1000}")
            )
        }

        deliveryPricePerUnit?.let { deliveryPricePerUnit ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = orderMode == OrderMode.DELIVERY && deliveryPricePerUnit > BigDecimal.ZERO,
                    newText = TextProvider.get(
                            "menu",
                            "info",
                            "price_per_kg_delivery"
                    )
                            .replace(
                                    "\$PriceDelivery", asCurrencyString(
                                    value = deliveryPricePerUnit,
                                    isoCode = country.isoCode,
                                    defaultLanguage = country.defaultLanguage,
                                    localeLanguage = language
                            )
                            )
            )
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = orderMode == OrderMode.DELIVERY && deliveryPricePerUnit > BigDecimal.ZERO,
                newText = TextProvider.get(
                    "accessibility",
                    "menu",
                    "price_per_kg_delivery"
                )
                    .replace(
                        "\$PriceDelivery", Tools.toAccessibilityPrice(asCurrencyString(
                        value = deliveryPricePerUnit,
                        isoCode = country.isoCode,
                        defaultLanguage = country.defaultLanguage,
                        localeLanguage = language
                    ))
                    )
            )
        }
        pickupPricePerUnit?.let { pickupPricePerUnit ->
            warningInfo.appendFoodWarningInfo(
                    newTextCondition = orderMode == OrderMode.PICKUP && pickupPricePerUnit > BigDecimal.ZERO,
                    newText = TextProvider.get(
                            "menu",
                            "info",
                            "price_per_kg_pickup"
                    )
                            .replace("\$PickupPrice", asCurrencyString(
                                    value = pickupPricePerUnit,
                                    isoCode = country.isoCode,
                                    defaultLanguage = country.defaultLanguage,
                                    localeLanguage = language
                            )
                            )
            )
            warningInfoAllergen.appendFoodWarningInfo(
                newTextCondition = orderMode == OrderMode.PICKUP && pickupPricePerUnit > BigDecimal.ZERO,
                newText = TextProvider.get(
                    "accessibility",
                    "menu",
                    "price_per_kg_pickup"
                )
                    .replace("\$PickupPrice", Tools.toAccessibilityPrice(asCurrencyString(
                        value = pickupPricePerUnit,
                        isoCode = country.isoCode,
                        defaultLanguage = country.defaultLanguage,
                        localeLanguage = language
                    ))
                    )
            )
        }
    }
    return Pair(warningInfo.toString(), warningInfoAllergen.toString())
}

/**
 * Appends newText only when the condition is true, putting " - " before it unless the builder is
 * empty. So "A" then "B" gives "A - B". Returns the same builder.
 */
private fun StringBuilder.appendFoodWarningInfo(newTextCondition: Boolean, newText: String): StringBuilder {
    return this.apply {
        if (newTextCondition) {
            if (this.isNotEmpty()) {
                append(" - ")
            }
            append(newText)
        }
    }
}
