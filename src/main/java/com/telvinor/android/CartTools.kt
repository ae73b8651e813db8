package com.telvinor.android

import com.telvinor.android.common.TextProvider
import com.telvinor.android.deprecateddata.Cart
import com.telvinor.android.deprecateddata.Product
import com.telvinor.android.repositories.deliveryarea.DeliveryAreaResult
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.menu.model.discounts.CombinationDiscount
import com.telvinor.android.repositories.menu.model.discounts.DiscountAbstract
import com.telvinor.android.repositories.menu.model.discounts.DiscountCalculationType
import com.telvinor.android.repositories.menu.model.discounts.NthDiscount
import com.telvinor.android.repositories.menu.model.discounts.OrderDiscount
import com.telvinor.android.repositories.menu.model.discounts.ProductDiscount
import com.telvinor.android.repositories.menu.model.products.PlasticBag
import com.telvinor.android.repositories.restaurant.model.Restaurant
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.IdentityHashMap

/**
 * Price calculations of a cart: every product unit is one entry of the cart's product list, priced
 * with its selected size and choices in the order mode.
 */
object CartTools {

    private val HUNDRED = BigDecimal(100)

    /**
     * What the customer pays: the products, less the discounts of the menu that apply in the order
     * mode, plus the delivery costs of the location's delivery area (delivery only), the plastic
     * bag and the transaction costs of the chosen payment method (0 for none). May be negative when
     * discounts exceed the rest; callers clamp it. includeVoucher takes the value of the voucher
     * redeemed at checkout off too.
     */
    @JvmStatic
    fun calculateOrderTotal(
        restaurant: Restaurant,
        restaurantListLocation: RestaurantListLocation?,
        cart: Cart,
        orderMode: OrderMode,
        discounts: List<DiscountAbstract>,
        plasticBag: PlasticBag?,
        includeVoucher: Boolean,
        paymentMethodId: Int
    ): BigDecimal {
        val products = cart.productList
        val subtotal = products.fold(BigDecimal.ZERO) { sum, product -> sum.add(product.getPriceWithAdditions(orderMode)) }
        val discount = calculateDiscount(products, orderMode, discounts)
        var total = subtotal.subtract(discount)

        if (orderMode == OrderMode.DELIVERY && restaurantListLocation != null) {
            restaurant.getDeliveryArea(restaurantListLocation)?.let { deliveryArea ->
                total = total.add(getDeliveryCosts(deliveryArea, total))
            }
        }

        if (products.isNotEmpty()) {
            total = total.add(getPlasticBagPrice(plasticBag, orderMode))
        }
        if (restaurant.hasPaymentMethod(paymentMethodId)) {
            restaurant.paymentMethods[paymentMethodId]?.let { paymentMethod ->
                val percentage = total.multiply(paymentMethod.transactionPercentage).divide(HUNDRED, 2, RoundingMode.HALF_UP)
                total = total.add(paymentMethod.transactionFixed).add(percentage)
            }
        }
        if (includeVoucher) {
            cart.voucher?.let { total = total.subtract(it.value) }
        }
        return total
    }

    /**
     * Whether the products that count towards the minimum order value (those of which neither the
     * size nor a choice is excluded from it), less the discounts, reach the delivery area's
     * minimum. The plastic bag counts too, when the order mode charges one. Pickup has no minimum.
     */
    @JvmStatic
    fun isMinimumOrderValueReached(
        deliveryAreaResult: DeliveryAreaResult,
        cart: Cart,
        orderMode: OrderMode,
        discounts: List<DiscountAbstract>,
        plasticBag: PlasticBag?
    ): Boolean {
        if (orderMode != OrderMode.DELIVERY) return true
        val minimum = deliveryAreaResult.minimumOrderCost ?: return true
        val counted = cart.productList.filter { !it.shouldExcludeFromMinimum() }
        var value = counted.fold(BigDecimal.ZERO) { sum, product -> sum.add(product.getPriceWithAdditions(orderMode)) }
        value = value.subtract(calculateDiscount(cart.productList, orderMode, discounts).min(value))
        if (cart.productList.isNotEmpty()) {
            value = value.add(getPlasticBagPrice(plasticBag, orderMode))
        }
        return value >= minimum
    }

    /**
     * The spoken summary of the basket button, e.g. "3 products, total € 12,50".
     */
    @JvmStatic
    fun getCartDescription(cart: Cart, formattedTotal: String): String {
        return TextProvider.get("accessibility", "basket", "basket_value")
            .replace("\$products", cart.size.toString())
            .replace("\$total", formattedTotal)
    }

    /**
     * The cost of the first range that holds the order value (from inclusive, till exclusive); a
     * range with from and till both 0 holds every value. No matching range costs nothing.
     */
    private fun getDeliveryCosts(deliveryArea: DeliveryAreaResult, orderValue: BigDecimal): BigDecimal {
        val range = deliveryArea.ranges?.firstOrNull {
            (it.from.signum() == 0 && it.till.signum() == 0) || (orderValue >= it.from && orderValue < it.till)
        }
        return range?.cost ?: BigDecimal.ZERO
    }

    /** What the plastic bag costs in the order mode; 0 without a bag or in a mode it is not added in. */
    fun getPlasticBagPrice(plasticBag: PlasticBag?, orderMode: OrderMode): BigDecimal {
        if (plasticBag == null || !plasticBag.orderMode.isActiveOrderMode(orderMode)) return BigDecimal.ZERO
        return when (orderMode) {
            OrderMode.DELIVERY -> plasticBag.deliveryPrice
            OrderMode.PICKUP -> plasticBag.pickupPrice
            else -> BigDecimal.ZERO
        }
    }

    /**
     * The sum of all discounts that serve the order mode, never more than the products cost.
     */
    fun calculateDiscount(products: List<Product>, orderMode: OrderMode, discounts: List<DiscountAbstract>): BigDecimal {
        val subtotal = products.fold(BigDecimal.ZERO) { sum, product -> sum.add(product.getPriceWithAdditions(orderMode)) }
        val discount = discounts
            .filter { it.orderMode.isActiveOrderMode(orderMode) }
            .fold(BigDecimal.ZERO) { sum, discount -> sum.add(calculateDiscount(products, orderMode, discount, subtotal)) }
        return discount.min(subtotal)
    }

    private fun calculateDiscount(products: List<Product>, orderMode: OrderMode, discount: DiscountAbstract, subtotal: BigDecimal): BigDecimal {
        val price = { product: Product ->
            if (discount.calculateAdditions) product.getPriceWithAdditions(orderMode) else product.getPrice(orderMode)
        }
        // Each unit in the cart is a product of its own, so equal units all count.
        val inGroups = products.filter { product ->
            discount.productIdGroups.any { group -> group.contains(product.selectedSize?.sizeid) }
        }
        return when (discount) {
            // Every product of the groups is discounted.
            is ProductDiscount -> inGroups.fold(BigDecimal.ZERO) { sum, product ->
                sum.add(reduction(discount, price(product)))
            }
            // Of the products of the groups, dearest first, the productNumber-th is discounted;
            // with repeat also every productNumber-th after it.
            is NthDiscount -> {
                val number = discount.productNumber
                if (number <= 0) {
                    BigDecimal.ZERO
                } else {
                    inGroups.sortedByDescending { price(it) }.filterIndexed { index, _ ->
                        (index + 1) % number == 0 && (discount.repeat || index + 1 == number)
                    }.fold(BigDecimal.ZERO) { sum, product -> sum.add(reduction(discount, price(product))) }
                }
            }
            // Each full combination of one product per group, dearest first, is discounted as a
            // whole; a product takes part in one combination at most.
            is CombinationDiscount -> {
                val used = IdentityHashMap<Product, Boolean>()
                val sortedGroups = discount.productIdGroups.map { group ->
                    products.filter { group.contains(it.selectedSize?.sizeid) }.sortedByDescending { price(it) }
                }
                var sum = BigDecimal.ZERO
                while (sortedGroups.isNotEmpty()) {
                    val combination = sortedGroups.map { group -> group.firstOrNull { !used.containsKey(it) }?.also { used[it] = true } }
                    if (combination.any { it == null }) break
                    sum = sum.add(reduction(discount, combination.fold(BigDecimal.ZERO) { total, product -> total.add(price(product!!)) }))
                }
                sum
            }
            // The whole order (or the products of the groups, when there are groups) once the
            // products reach the minimum amount.
            is OrderDiscount -> {
                if (subtotal < discount.minimumAmount) {
                    BigDecimal.ZERO
                } else {
                    val base = if (discount.productIdGroups.isEmpty()) {
                        products.fold(BigDecimal.ZERO) { sum, product -> sum.add(price(product)) }
                    } else {
                        inGroups.fold(BigDecimal.ZERO) { sum, product -> sum.add(price(product)) }
                    }
                    reduction(discount, base)
                }
            }
            else -> BigDecimal.ZERO
        }
    }

    /**
     * What the discount takes off a price: its amount (at most the price), the part of the price
     * above its special price, or its percentage of the price.
     */
    private fun reduction(discount: DiscountAbstract, price: BigDecimal): BigDecimal = when (discount.calculationType) {
        DiscountCalculationType.AMOUNT -> discount.amount.min(price)
        DiscountCalculationType.SPECIAL_PRICE -> price.subtract(discount.amount).max(BigDecimal.ZERO)
        DiscountCalculationType.PERCENTAGE -> price.multiply(discount.amount).divide(HUNDRED, 2, RoundingMode.HALF_UP)
    }
}
