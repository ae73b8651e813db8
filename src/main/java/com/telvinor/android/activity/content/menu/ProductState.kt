/*
 * Keeps the selections a user makes in a product sheet, per product group id: chosen size,
 * side-dish choices and quantity, plus a cache of Size models and some expand/collapse UI state,
 * and carries all of it through an Android Parcel. getSizes builds the Size list for a group from
 * the Menu using orderMode, country and language, and caches it; getSelectedSize falls back to the
 * first entry of that list when nothing was chosen. Choosing a different size discards that
 * group's side-dish choices. writeToParcel and the Parcel constructor must read and write the same
 * sections in the same order. country, language and orderMode are lateinit and are not written to
 * the parcel as a whole object (only orderMode is), so country and language must be assigned
 * before getSizes runs, also after restoring.
 */
package com.telvinor.android.activity.content.menu

import android.os.Parcel
import android.os.Parcelable
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.menu.model.products.AdditionGroup
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import com.telvinor.android.ui.widget.model.Choice
import com.telvinor.android.ui.widget.model.SideDish
import com.telvinor.android.ui.widget.model.Size

/**
 * A class to save and restore the currently selected state within the product sheet
 */
class ProductState() : Parcelable {
    /**
     * Read only by getSizes, for food warning info and accessibility text of choices.
     */
    lateinit var country: Country
    lateinit var language: Language
    /**
     * Keyed by product group id; a missing entry means getSelectedSize returns the default.
     */
    private val selectedSizes = mutableMapOf<String, Size>()
    /**
     * Product group id, then side dish, then the choices picked for it in the order they were
     * added.
     */
    private val selectedChoices = mutableMapOf<String, MutableMap<SideDish, MutableList<Choice>>>()
    /**
     * A missing entry reads as 1 in getSelectedQuantity.
     */
    private val selectedQuantities = mutableMapOf<String, Int>()
    /**
     * Once a group id is here, getSizes returns this list without reading the menu or orderMode
     * again; clear() does not remove entries.
     */
    private val cachedSizes = mutableMapOf<String, List<Size>>()
    /**
     * -1 until assigned; only stored and parceled by this class.
     */
    var sideDishExpandedPosition: Int = -1
    /**
     * Title to state, filled by setShowMoreLessState and emptied by clearShowMoreState.
     */
    private val showMoreShowLessExpandedState = mutableMapOf<String, Int>()
    /**
     * Picks prices and sizes in getSizes and is parceled as its int type.
     */
    lateinit var orderMode: OrderMode

    /**
     * Each map section is a count followed by that many entries. Entries with a null key or value
     * are skipped only after their data has been read, so the parcel position stays aligned with
     * what writeToParcel wrote.
     */
    constructor(parcel: Parcel) : this() {
        val selectedSizesCount = parcel.readInt()
        for (i in 0 until selectedSizesCount) {
            val productGroupId = parcel.readString()
            val size = parcel.readParcelable<Size>(Size::class.java.classLoader)

            if (productGroupId != null && size != null)
                selectedSizes[productGroupId] = size
        }

        val selectedChoicesCount = parcel.readInt()
        for (i in 0 until selectedChoicesCount) {
            val productGroupId = parcel.readString()
            val selectedChoicesMapSize = parcel.readInt()
            val selectedMap = HashMap<SideDish, MutableList<Choice>>()
            for (j in 0 until selectedChoicesMapSize) {
                val sideDish = parcel.readParcelable<SideDish>(SideDish::class.java.classLoader)
                val choices = mutableListOf<Choice>()
                // The list is read even if the side dish turns out null, to consume its bytes.
                parcel.readTypedList(choices, Choice.CREATOR)

                if (sideDish != null)
                    selectedMap[sideDish] = choices
            }

            if (productGroupId != null)
                selectedChoices[productGroupId] = selectedMap
        }

        val selectedQuantitiesSize = parcel.readInt()
        for (i in 0 until selectedQuantitiesSize) {
            val productGroupId = parcel.readString()
            val amount = parcel.readInt()
            if (productGroupId != null)
                selectedQuantities[productGroupId] = amount
        }

        val cachedSizesSize = parcel.readInt()
        for (i in 0 until cachedSizesSize) {
            val productGroupId = parcel.readString()
            val cachedSize = mutableListOf<Size>()
            parcel.readTypedList(cachedSize, Size.CREATOR)
            if (productGroupId != null)
                cachedSizes[productGroupId] = cachedSize
        }

        // Turns back the int written from orderMode.type.
        orderMode = OrderMode.getValue(parcel.readInt())

        sideDishExpandedPosition = parcel.readInt()

        val showMoreShowLessExpandedStateSize = parcel.readInt()
        for (i in 0 until showMoreShowLessExpandedStateSize) {
            val key = parcel.readString()
            val value = parcel.readInt()
            if (key != null)
                showMoreShowLessExpandedState[key] = value
        }
    }

    fun setShowMoreLessState(title: String, state: Int) {
        showMoreShowLessExpandedState[title] = state
    }

    fun setSelectedQuantity(product: ProductGroup, quantity: Int) {
        selectedQuantities[product.id] = quantity
    }

    /**
     * Saves the current selected size for one product group
     * @param productGroup The product group the selection happens in.
     * @param size The size that was selected
     */
    fun setSelectedSize(productGroup: ProductGroup, size: Size) {
        // Re-selecting the same size keeps existing choices; a different size drops all choices of
        // the group, since each Size from getSizes carries its own side dishes.
        if (selectedSizes[productGroup.id] != size) {
            selectedSizes[productGroup.id] = size
            selectedChoices.remove(productGroup.id)
        }
    }

    /**
     * Saves the current selected choice for a side dish
     * @param productGroup The product group the selection happens in.
     * @param sideDish The side dish of the choice
     * @param choice The choice that was selected
     * @param add Whether to add or remove this choice to/from the existing list
     */
    fun setSelectedChoice(productGroup: ProductGroup, sideDish: SideDish, choice: Choice, add: Boolean = true) {
        // Map and list are copies, so maps handed out earlier by getSelectedChoices keep their old
        // contents.
        val existingMap = selectedChoices[productGroup.id]?.toMutableMap() ?: mutableMapOf()
        val existingList =
            when {
                // For single-choice side dishes the list starts empty, so adding replaces the old
                // pick: with [A], adding B gives [B], and removing A gives [].
                sideDish.singleChoice -> mutableListOf()
                else -> {
                    existingMap[sideDish]?.toMutableList() ?: mutableListOf()
                }
            }

        when {
            add -> {
                // Adding a choice already present leaves the list unchanged.
                if (!existingList.contains(choice)) {
                    existingList.add(choice)
                }
            }
            else -> {
                existingList.remove(choice)
            }
        }

        // An empty list is still stored, so the side dish stays as a key with no choices.
        existingMap[sideDish] = existingList
        selectedChoices[productGroup.id] = existingMap
    }

    /**
     * Returns the currently selected size or the default for this product group.
     * @param productGroup The product group to get the selection for
     * @param menu The menu is need for additional information for some non-selected choices
     * @return The selected size if there is any otherwise the default
     */
    fun getSelectedSize(productGroup: ProductGroup, menu: Menu): Size {
        // first() throws NoSuchElementException if the group has no sizes for the current
        // orderMode.
        return selectedSizes[productGroup.id] ?: getSizes(productGroup, menu).first()
    }

    /**
     * Gets the currently selected choices for a product group
     * @param productGroup The product group to get the choices for
     * @return A map with all previously saved choices or null
     */
    fun getSelectedChoices(productGroup: ProductGroup): Map<SideDish, List<Choice>>? {
        // Null when nothing was chosen for the group, after a size change, or after clear().
        return selectedChoices[productGroup.id]
    }

    /**
     * Gets the currently selected quantity for a product group
     * @param productGroup The product group to get the quantity for
     * @return The previously saved quantity or 1
     */
    fun getSelectedQuantity(productGroup: ProductGroup): Int {
        return selectedQuantities[productGroup.id] ?: 1
    }

    /**
     * Returns the backing map itself, so later changes to the state are visible through it.
     */
    fun getShowMoreLessState(): Map<String, Int> = showMoreShowLessExpandedState

    /**
     * Removes all previously saved selections for a product group.
     * @param productGroup The product group to reset the state for
     */
    fun clear(productGroup: ProductGroup) {
        // Cached sizes and the show-more state are left as they are.
        selectedSizes.remove(productGroup.id)
        selectedChoices.remove(productGroup.id)
        selectedQuantities.remove(productGroup.id)
    }

    /**
     * Builds one Size per product size for orderMode, each with its side dishes made from the
     * menu's addition groups and their additions, priced for orderMode. The first call per group
     * stores the result, and later calls return that list.
     */
    fun getSizes(productGroup: ProductGroup, menu: Menu): List<Size> {
        val cachedProductGroup = cachedSizes[productGroup.id]

        return cachedProductGroup
            ?: productGroup.getProductSizesByOrderMode(orderMode)
                .map { size ->
                    val sideDishes = size.additionGroupIds.mapNotNull { groupId ->
                        val group = menu.getAdditionGroup(groupId)
                        // A group that is missing or not SPINNER becomes a CHECKBOX side dish.
                        val type = when (group?.type) {
                            AdditionGroup.LayoutType.SPINNER -> SideDish.Type.SPINNER
                            else -> SideDish.Type.CHECKBOX
                        }
                        val choices = menu.getAdditions(groupId).map { choice ->
                            val price = choice.getPrice(orderMode)
                            // getFoodWarningInfo yields a pair: first becomes the choice value,
                            // second feeds the accessibility text.
                            val foodInformation = choice.foodInformation?.let { foodInformation ->
                                foodInformation.getFoodWarningInfo(orderMode, country, language)
                            }
                            val choiceValue = foodInformation?.first
                            // CHECKBOX with food info gets a built description, CHECKBOX without
                            // it gets an empty string, and SPINNER uses the plain name.
                            val accessibilityDescription =
                                if (type == SideDish.Type.CHECKBOX) {
                                    if (foodInformation != null) {
                                        getSidedishChoiceAccessibilityDescription(
                                            choice.name,
                                            price,
                                            foodInformation.second,
                                            choice.isExcludedFromMinCost,
                                            country,
                                            language
                                        )
                                    } else {
                                        ""
                                    }
                                } else {
                                    choice.name
                                }
                            Choice(
                                choice.id,
                                choice.name,
                                price,
                                choice.hasFoodInformation(),
                                choiceValue,
                                choice.isExcludedFromMinCost,
                                accessibilityDescription
                            )
                        }

                        group?.name?.let { name ->
                            SideDish(name, type, choices)
                        }
                    }

                    Size(
                        size.id,
                        size.name,
                        size.getPrice(orderMode),
                        size.foodInformation != null,
                        size.isExcludedFromMinCost,
                        sideDishes
                    )
                }.also {
                    // Stores the freshly built list so the menu is read once per group.
                    cachedSizes[productGroup.id] = it
                }
    }

    /**
     * Sections are written in the order the Parcel constructor reads them; changing one side means
     * changing the other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(selectedSizes.size)
        selectedSizes.forEach {
            parcel.writeString(it.key)
            parcel.writeParcelable(it.value, flags)
        }

        parcel.writeInt(selectedChoices.size)
        selectedChoices.forEach {
            parcel.writeString(it.key)
            parcel.writeInt(it.value.size)
            it.value.forEach { selectedChoicesForSideDishes ->
                parcel.writeParcelable(selectedChoicesForSideDishes.key, flags)
                // Choices go as a typed list, matching readTypedList with Choice.CREATOR.
                parcel.writeTypedList(selectedChoicesForSideDishes.value)
            }
        }

        parcel.writeInt(selectedQuantities.size)
        selectedQuantities.forEach {
            parcel.writeString(it.key)
            parcel.writeInt(it.value)
        }

        parcel.writeInt(cachedSizes.size)
        cachedSizes.forEach {
            parcel.writeString(it.key)
            parcel.writeTypedList(it.value)
        }

        // orderMode must have been assigned, or this throws UninitializedPropertyAccessException.
        parcel.writeInt(orderMode.type)
        parcel.writeInt(sideDishExpandedPosition)

        parcel.writeInt(showMoreShowLessExpandedState.size)
        showMoreShowLessExpandedState.forEach {
            parcel.writeString(it.key)
            parcel.writeInt(it.value)
        }
    }

    fun clearShowMoreState() {
        showMoreShowLessExpandedState.clear()
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild a ProductState from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ProductState> {
        override fun createFromParcel(parcel: Parcel): ProductState {
            return ProductState(parcel)
        }

        override fun newArray(size: Int): Array<ProductState?> {
            return arrayOfNulls(size)
        }
    }
}
