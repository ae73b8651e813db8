package com.telvinor.android.util

import com.telvinor.android.deprecateddata.Choice
import com.telvinor.android.deprecateddata.DeliveryWindow
import com.telvinor.android.deprecateddata.Product
import com.telvinor.android.deprecateddata.ProductSize
import com.telvinor.android.repositories.cart.model.cartitems.CartProduct
import com.telvinor.android.repositories.menu.model.products.Addition
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns products picked on the menu into the cart's (legacy) products.
 */
object CartProductsConverter {

    /**
     * The legacy product carries all sizes of the group with the picked one selected, the
     * additions as selected choices, and its category's weekly and exceptional order times.
     */
    @JvmStatic
    fun convertCartProduct(cartProduct: CartProduct): Product {
        val productGroup = cartProduct.productGroup
        val sizes = ArrayList(productGroup.productSizes.values.map { convertSize(it) })
        val timeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
        val category = productGroup.category

        return Product().apply {
            setName(cartProduct.name)
            photourl = productGroup.imagePath
            categoryName = cartProduct.categoryName
            available = productGroup.isAvailable()
            // setSizesList selects the first size, so the picked one is selected after it.
            sizesList = sizes
            selectedSize = sizes.firstOrNull { it.sizeid == cartProduct.sizeId } ?: convertSize(cartProduct.productSize)
            selectedChoices = ArrayList(cartProduct.additions.map { convertAddition(it) })
            availabilityTimes = ArrayList(category.orderTimes.flatMap { (weekday, windows) ->
                windows.map { DeliveryWindow(weekday.toString(), timeFormat.format(it.startTime.time), timeFormat.format(it.endTime.time)) }
            })
            exceptionTimes = category.exceptionTimes
        }
    }

    private fun convertSize(size: com.telvinor.android.repositories.menu.model.products.ProductSize): ProductSize =
        ProductSize().apply {
            sizeid = size.id
            deliveryMethod = size.orderMode.type.toString()
            deliveryPrice = size.deliveryPrice
            pickupPrice = size.pickupPrice
            isExcludedFromMinimum = size.isExcludedFromMinCost
            foodInformation = size.foodInformation
        }

    private fun convertAddition(addition: Addition): Choice =
        Choice().apply {
            choiceID = addition.id
            name = addition.name
            deliveryPrice = addition.deliveryPrice
            pickupPrice = addition.pickupPrice
            isExcludedFromMinimum = addition.isExcludedFromMinCost
            foodInformation = addition.foodInformation
        }
}
