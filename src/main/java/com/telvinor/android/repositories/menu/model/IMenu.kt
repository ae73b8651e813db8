/*
 * Declares the queries a menu offers: lookups of categories, discounts, product groups, sizes and
 * additions, many of them filtered by OrderMode. Lookups by id return nullable results, so callers
 * must handle an unknown id. Most list queries return non-null lists, and
 * validateCategoriesOrderTime is the only member that returns nothing.
 */
package com.telvinor.android.repositories.menu.model

import com.telvinor.android.deprecateddata.MenuViewType
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract
import com.telvinor.android.repositories.menu.model.products.Addition
import com.telvinor.android.repositories.menu.model.products.AdditionGroup
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import com.telvinor.android.repositories.menu.model.products.ProductSize
import java.util.Calendar

interface IMenu {
    fun getCategoriesList(orderMode: OrderMode): List<Category>
    fun getDiscounts(date: Calendar): List<DiscountAbstract>
    fun getDiscounts(date: Calendar, orderMode: OrderMode): List<DiscountAbstract>
    fun getMenuListWithoutPopular(orderMode: OrderMode): List<MenuViewType>
    fun getMenuList(orderMode: OrderMode): List<MenuViewType>
    fun getTopSellers(orderMode: OrderMode): List<ProductGroup>
    fun isValid(orderMode: OrderMode): Boolean
    /**
     * An unknown id may yield null.
     */
    fun getCategory(categoryId: String): Category?
    fun getDiscount(discountId: String): DiscountAbstract?
    fun getProductGroups(productGroupIds: List<String>, orderMode: OrderMode): List<ProductGroup>
    /**
     * Finds a product group from one of its size ids, without needing the group id.
     */
    fun getProductGroupBySizeId(sizeId: String): ProductGroup?
    fun getProductGroup(productGroupId: String): ProductGroup?
    fun getProductSize(productGroupId: String, sizeId: String): ProductSize?
    fun getProductSize(sizeId: String): ProductSize?
    fun getProductSizes(productGroupId: String, orderMode: OrderMode): List<ProductSize>?
    fun getProductSizes(productGroupId: String): List<ProductSize>?
    fun getAdditionGroup(additionGroupId: String): AdditionGroup?
    fun getAdditionGroups(sizeId: String): List<AdditionGroup>
    /**
     * Reverse lookup from an addition id to the group that contains it.
     */
    fun getAdditionGroupByAdditionId(additionId: String): AdditionGroup?
    fun getAdditions(additionGroupId: String): List<Addition>
    fun getAddition(additionId: String): Addition?
    fun validateCategoriesOrderTime(time: Calendar)
    fun getTopSeller(sizeId: String, orderMode: OrderMode): ProductGroup?
}
