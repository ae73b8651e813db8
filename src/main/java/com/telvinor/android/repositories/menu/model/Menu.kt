/*
 * Holds menu data in insertion-ordered maps keyed by id and answers lookups by resolving lists of
 * ids against those maps, skipping any id that resolves to nothing. getCategoriesList picks and
 * orders the categories for an order mode, optionally led by a synthetic popular category, and
 * getMenuList turns them into one flat list of category headers, each followed by its product
 * groups. Top sellers are found by size id and returned as new single-size ProductGroup copies.
 * restore reads the filled maps and replaces each product group a category lists with a copy tied
 * to that category.
 */
package com.telvinor.android.repositories.menu.model

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.deprecateddata.MenuViewType
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract
import com.telvinor.android.repositories.menu.model.products.Addition
import com.telvinor.android.repositories.menu.model.products.AdditionGroup
import com.telvinor.android.repositories.menu.model.products.PlasticBag
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import com.telvinor.android.repositories.menu.model.products.ProductSize

import java.io.Serializable
import java.util.Calendar
import java.util.LinkedHashMap

class Menu : IMenu, Serializable {

    /**
     * LinkedHashMap keeps insertion order, and that order decides the order of categories and
     * discounts in every list built here.
     */
    var categories = LinkedHashMap<String, Category>()

    var productGroups = LinkedHashMap<String, ProductGroup>()

    var productSizes = LinkedHashMap<String, ProductSize>()

    var additionGroups = LinkedHashMap<String, AdditionGroup>()

    var additions = LinkedHashMap<String, Addition>()

    var discounts = LinkedHashMap<String, DiscountAbstract>()

    /**
     * Entries are size ids, not product group ids, because getTopSeller matches them against
     * ProductSize ids.
     */
    var topSellerIds: List<String> = emptyList()

    var plasticBag: PlasticBag? = null

    override fun getMenuList(orderMode: OrderMode): List<MenuViewType> {
        val items = arrayListOf<MenuViewType>()

        // search for categories matching selected order mode
        val categories = getCategoriesList(orderMode)

        if (categories.isEmpty()) {
            return items
        }

        //popular category is always on top if available
        val popularDishesCategory = categories[0]

        // The popular category has an empty productIds list, so its top sellers are added
        // directly, and removing it stops the loop from adding it again; the list is a fresh copy,
        // so the categories map is untouched.
        if (popularDishesCategory.id == "POPULAR_DISHES_CATEGORY") {
            items.add(popularDishesCategory)
            items.addAll(getTopSellers(orderMode))

            categories.removeAt(0)
        }

        // Here category.productIds entries are resolved as product group ids.
        for (category in categories) {
            items.add(category)

            // add products matching selected order mode
            items.addAll(getProductGroups(category.productIds, orderMode))
        }

        return items
    }

    override fun getMenuListWithoutPopular(orderMode: OrderMode): List<MenuViewType> {
        val items = arrayListOf<MenuViewType>()
        val categories = getCategoriesList(orderMode)

        if (categories.isEmpty()) {
            return items
        }

        categories.forEach { category ->
            items.add(category)

            items.addAll(getProductGroups(category.productIds, orderMode))
        }

        return items
    }

    override fun getCategory(categoryId: String): Category? = categories[categoryId]

    override fun getProductGroup(productGroupId: String): ProductGroup? = productGroups[productGroupId]

    /**
     * Scans every size of every group in map order and returns the first group owning the size, or
     * null when no group has it.
     */
    override fun getProductGroupBySizeId(sizeId: String): ProductGroup? =
        productGroups.values.find { group ->
            group.productSizes.values.find { it.id == sizeId } != null
        }

    /**
     * Keeps the order of productGroupIds and drops unknown ids as well as groups without a default
     * size for the order mode.
     */
    override fun getProductGroups(productGroupIds: List<String>, orderMode: OrderMode): List<ProductGroup> {
        val productGroups = arrayListOf<ProductGroup>()

        productGroupIds.forEach { groupId ->
            getProductGroup(groupId)?.let { productGroup ->
                //The product has a default product size
                if (productGroup.getDefaultSizeByOrderMode(orderMode) == null) return@forEach
                productGroups.add(productGroup)
            }
        }

        return productGroups
    }

    override fun getProductSize(sizeId: String): ProductSize? = productSizes[sizeId]

    /**
     * Looks only within the given group's sizes, so a size id belonging to another group yields
     * null.
     */
    override fun getProductSize(productGroupId: String, sizeId: String): ProductSize? =
        getProductSizes(productGroupId)?.find { it.id == sizeId }

    override fun getProductSizes(productGroupId: String): List<ProductSize>? =
        getProductGroup(productGroupId)?.productSizes?.values?.toList()

    override fun getProductSizes(productGroupId: String, currentOrderMode: OrderMode): List<ProductSize>? =
        getProductSizes(productGroupId)?.filter { it.isOrderModeSupported(currentOrderMode) }

    override fun getAdditionGroup(additionGroupId: String): AdditionGroup? = additionGroups[additionGroupId]

    /**
     * Returns the first group in map order whose additionIds contain the id, or null if none does.
     */
    override fun getAdditionGroupByAdditionId(additionId: String): AdditionGroup? {
        return additionGroups.values.firstOrNull { additionGroup ->
            additionGroup.additionIds.firstOrNull {
                it == additionId
            } != null
        }
    }

    /**
     * The result follows the size's additionGroupIds order, leaves out unknown group ids and is
     * empty when the size id is unknown.
     */
    override fun getAdditionGroups(sizeId: String): List<AdditionGroup> {
        val additionGroups: MutableList<AdditionGroup> = mutableListOf()

        productSizes[sizeId]?.let { productSize ->
            additionGroups.addAll(
                productSize.additionGroupIds.map { groupId ->
                    getAdditionGroup(groupId)
                }.filterNotNull()
            )
        }

        return additionGroups
    }

    override fun getAddition(additionId: String): Addition? = additions[additionId]

    override fun getAdditions(additionGroupId: String): List<Addition> {
        val additions = arrayListOf<Addition>()

        additionGroups[additionGroupId]?.let { additionGroup ->
            additionGroup.additionIds.forEach { additionId ->
                getAddition(additionId)?.let { addition ->
                    additions.add(addition)
                }
            }
        }

        return additions
    }

    override fun getDiscount(discountId: String): DiscountAbstract? = discounts[discountId]

    override fun getDiscounts(date: Calendar, orderMode: OrderMode): List<DiscountAbstract> = discounts.values.filter {
        it.isAvailable(date, orderMode)
    }

    override fun getDiscounts(date: Calendar): List<DiscountAbstract> = discounts.values.filter {
        it.isAvailable(date)
    }

    /**
     * Yields null when sizeId is not among topSellerIds, the size is unknown, the mode is
     * unsupported, no group owns the size or the group is unavailable.
     */
    override fun getTopSeller(sizeId: String, orderMode: OrderMode): ProductGroup? {
        topSellerIds.find { it == sizeId }?.let {
            getProductSize(it)?.let { productSize ->
                if (!productSize.isOrderModeSupported(orderMode)) {
                    return null
                }
                getProductGroupBySizeId(productSize.id)?.let { productGroup ->
                    if (!productGroup.isAvailable()) return null

                    // For a group "G" named "Pizza" with sizes S1 and S2, where S1 is named
                    // "Large", top seller S1 becomes id "G/S1" with the name "Pizza [Large]",
                    // while a group with one size keeps the name "Pizza".
                    val name: String = if (productGroup.productSizes.size == 1) {
                        productGroup.name
                    } else {
                        "${productGroup.name} [${productSize.name}]"
                    }

                    // The copy holds only the chosen size and does not pass productSizesIds along.
                    return ProductGroup(
                        id = "${productGroup.id}/$sizeId",
                        name = name,
                        description = productGroup.description,
                        imagePath = productGroup.imagePath,
                        category = productGroup.category,
                        productSizes = linkedMapOf(Pair(sizeId, productSize)),
                        foodInformation = productGroup.foodInformation
                    )
                }
            }
        }

        return null
    }

    override fun getTopSellers(orderMode: OrderMode): List<ProductGroup> {
        val topSellers = arrayListOf<ProductGroup>()

        // Top sellers keep the order of topSellerIds, and ids that getTopSeller rejects are
        // dropped.
        topSellerIds.forEach { sizeId -> getTopSeller(sizeId, orderMode)?.let { topSellers.add(it) } }

        return topSellers
    }

    override fun validateCategoriesOrderTime(time: Calendar) {
        categories.values.forEach { category ->
            category.validate(time)
        }
    }

    /**
     * The result is the popular category first if present, then open categories, then CLOSED ones,
     * each in map order.
     */
    override fun getCategoriesList(orderMode: OrderMode): MutableList<Category> {
        val mutableList = mutableListOf<Category>()

        val categoriesAvailable = mutableListOf<Category>()
        val categoriesClosed = mutableListOf<Category>()

        val popularCategories = getTopSellers(orderMode)

        if (popularCategories.isNotEmpty()) {
            val popularCategory = Category().apply {
                id = "POPULAR_DISHES_CATEGORY"
                name = ""
                productIds = arrayListOf()
            }

            // getTopSellers already skips unavailable groups, and this check runs again on the
            // returned copies.
            if (popularCategories.filter { it.isAvailable() }.count() > 0) {
                mutableList.add(popularCategory)
            }
        }

        categories.values.forEach { category ->
            if (!category.isAvailable) return@forEach

            // Here productIds entries are resolved as size ids; a category qualifies once one
            // listed size exists and supports the order mode.
            for (sizeId in category.productIds) {
                val productSize = getProductSize(sizeId) ?: continue

                // add category if it has at least one available product size
                if (!productSize.isOrderModeSupported(orderMode)) {
                    continue
                }

                if (category.openingStatus == OpeningStatus.CLOSED) {
                    categoriesClosed.add(category)
                } else {
                    categoriesAvailable.add(category)
                }

                // Stops after the first matching size so each category is added only once.
                break
            }
        }

        mutableList.addAll(categoriesAvailable)
        mutableList.addAll(categoriesClosed)

        return mutableList
    }

    // rebuilds each product group of a category with that category and the product sizes listed in its productSizesIds
    internal fun restore() {
        // Sizes missing from productSizes are left out of the rebuilt group. If two categories
        // list the same product group, the category processed last is stored, since each pass
        // replaces the map entry. Replacing a value keeps the key's position in the LinkedHashMap.
        categories.values.forEach { category ->
            category.productIds.forEach { productId ->
                productGroups[productId]?.let { productGroup ->

                    val productSizes = LinkedHashMap<String, ProductSize>()
                    productGroup?.productSizesIds?.forEach { sizeId ->
                        val productSize: ProductSize? = this.productSizes[sizeId]
                        if (productSize != null) {
                            productSizes[sizeId] = productSize
                        }
                    }

                    this.productGroups[productId] = ProductGroup(
                        id = productGroup.id,
                        name = productGroup.name,
                        description = productGroup.description,
                        imagePath = productGroup.imagePath,
                        category = category,
                        productSizes = productSizes,
                        productSizesIds = productGroup.productSizesIds,
                        foodInformation = productGroup.foodInformation
                    )
                }
            }
        }
    }

    /**
     * Returns true at the first category entry that resolves to a size supporting the order mode,
     * without checking category availability. An empty menu or no match logs a Throwable and
     * returns false.
     */
    override fun isValid(orderMode: OrderMode): Boolean {
        categories.values.forEach { category ->
            category.productIds.forEach { sizeId ->
                getProductSize(sizeId)?.let { productSize ->
                    if (productSize.isOrderModeSupported(orderMode)) {
                        return true
                    }
                }
            }
        }

        TakeawayLog.log(Throwable("Menu is not valid"))
        return false
    }

    companion object {
        /**
         * Java serialization compares this fixed value when reading a stored Menu, so it must
         * change if the serialized form becomes incompatible.
         */
        private const val serialVersionUID = -1L
    }
}
