/*
 * Simple XML fills these fields from one order's answer, keeping every value as a nullable string;
 * resolve(orderId) then parses them into an OrderDetails. It maps each product line through
 * ProductResult.toProduct and the delivery mode through the DM_ constants, and reads the tipping
 * pair from the nested tp element. Any missing required value or unreadable number is logged and
 * makes the whole result null, never a partly filled object.
 */
package com.telvinor.android.repositories.orderdetails.result

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.orderdetails.model.OrderDetails
import com.telvinor.android.repositories.orderdetails.model.OrderDetailsProduct
import com.telvinor.android.repositories.orderdetails.model.OrderDetailsTippingStatus
import java.math.BigDecimal
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Path
import org.simpleframework.xml.Root

/**
 * One order's details: &lt;od&gt;&lt;on/&gt;&lt;ai/&gt;&lt;nm/&gt;&lt;lu/&gt;&lt;dm/&gt;&lt;ps&gt;&lt;pr&gt;&lt;qt/&gt;&lt;nm/&gt;&lt;ad/&gt;*&lt;pc/&gt;&lt;/pr&gt;*&lt;/ps&gt;
 * &lt;di/&gt;&lt;dc/&gt;&lt;tc/&gt;&lt;pc/&gt;&lt;pm/&gt;&lt;ftr/&gt;&lt;fts/&gt;&lt;tp&gt;&lt;tt/&gt;&lt;ta/&gt;&lt;/tp&gt;&lt;/od&gt;
 * (dm 0 delivery / 1 pickup, as in the order history; tt 1 when a tip can be given, ta the amount tipped).
 */
@Root(name = "od", strict = false)
class OrderDetailsResult : RequestResult() {

    @field:Element(name = "on", required = false)
    internal var orderNumber: String? = null

    @field:Element(name = "ai", required = false)
    internal var restaurantId: String? = null

    @field:Element(name = "nm", required = false)
    internal var restaurantName: String? = null

    @field:Element(name = "lu", required = false)
    internal var restaurantLogoUrl: String? = null

    /**
     * Parsed with toInt in resolve, so "0" gives DELIVERY and "1" PICKUP; "2", a missing value or
     * non-numeric text makes resolve return null.
     */
    @field:Element(name = "dm", required = false)
    internal var deliveryMode: String? = null

    /**
     * Each entry needs qt, nm and pc, because toProduct asserts them; one incomplete line fails
     * the whole order.
     */
    @field:ElementList(name = "ps", entry = "pr", required = false)
    internal var products: ArrayList<ProductResult> = ArrayList()

    /**
     * Optional like dc and tc: a missing value becomes zero through toAmount, but present text
     * that is not a number makes resolve return null.
     */
    @field:Element(name = "di", required = false)
    internal var discount: String? = null

    @field:Element(name = "dc", required = false)
    internal var deliveryCost: String? = null

    @field:Element(name = "tc", required = false)
    internal var transactionCost: String? = null

    @field:Element(name = "pc", required = false)
    internal var totalPrice: String? = null

    /**
     * A missing reference becomes 0; text that is not an integer makes resolve return null.
     */
    @field:Element(name = "pm", required = false)
    internal var paymentMethodReference: String? = null

    @field:Element(name = "ftr", required = false)
    internal var foodTrackerUrl: String? = null

    @field:Element(name = "fts", required = false)
    internal var foodTrackerSharableUrl: String? = null

    /**
     * Only the exact text "1" counts as tippable; a missing value, "0" or "true" gives false.
     */
    @field:Element(name = "tt", required = false)
    @field:Path("tp")
    internal var tippable: String? = null

    /**
     * A missing amount gives a null amount in the tipping status.
     */
    @field:Element(name = "ta", required = false)
    @field:Path("tp")
    internal var tipAmount: String? = null

    /**
     * The order details under the id they were asked for, or null (logged) when the answer lacks
     * the order number, restaurant, delivery mode or total, or holds a number that can't be read.
     */
    fun resolve(orderId: String): OrderDetails? = try {
        // Each !! throws when its field is missing, and the catch below turns that into a logged
        // null.
        OrderDetails(
            orderId = orderId,
            orderNumber = orderNumber!!,
            restaurantId = restaurantId!!,
            restaurantName = restaurantName!!,
            restaurantLogoUrl = restaurantLogoUrl ?: "",
            products = products.map { it.toProduct() },
            discount = discount.toAmount(),
            deliveryCost = deliveryCost.toAmount(),
            transactionCost = transactionCost.toAmount(),
            totalPrice = BigDecimal(totalPrice!!),
            paymentMethodReference = paymentMethodReference?.toInt() ?: 0,
            foodTrackerUrl = foodTrackerUrl ?: "",
            foodTrackerSharableUrl = foodTrackerSharableUrl ?: "",
            deliveryMode = when (deliveryMode!!.toInt()) {
                DM_DELIVERY -> OrderMode.DELIVERY
                DM_PICKUP -> OrderMode.PICKUP
                else -> throw IllegalArgumentException("Unknown delivery mode $deliveryMode")
            },
            tippingStatus = OrderDetailsTippingStatus(tippable == "1", tipAmount?.let { BigDecimal(it) })
        )
    } catch (t: Throwable) {
        // Catching Throwable also covers NumberFormatException from BigDecimal and toInt; the
        // order id goes into the message so the log names the order.
        TakeawayLog.log(IllegalStateException("Couldn't parse OrderDetails of $orderId", t))
        null
    }

    /**
     * null gives 0, "2.50" gives 2.50, and "" throws NumberFormatException, so an empty element
     * fails resolve.
     */
    private fun String?.toAmount(): BigDecimal = this?.let { BigDecimal(it) } ?: BigDecimal.ZERO

    @Root(name = "pr", strict = false)
    class ProductResult {
        @field:Element(name = "qt", required = false)
        internal var quantity: String? = null

        @field:Element(name = "nm", required = false)
        internal var name: String? = null

        /**
         * Inline ad entries sit directly in pr; a line without side dishes keeps the empty list.
         */
        @field:ElementList(inline = true, entry = "ad", required = false)
        internal var additions: ArrayList<String> = ArrayList()

        @field:Element(name = "pc", required = false)
        internal var price: String? = null

        /**
         * For qt "2", nm "Pizza" and pc "12.40" this gives quantity 2 and price 12.40, the price
         * taken as given.
         */
        internal fun toProduct() = OrderDetailsProduct(quantity!!.toInt(), name!!, additions, BigDecimal(price!!))
    }

    companion object {
        /**
         * Values of the server's dm field.
         */
        const val DM_DELIVERY = 0
        /**
         * Compared after toInt, so a dm of "01" also means pickup.
         */
        const val DM_PICKUP = 1
    }
}
