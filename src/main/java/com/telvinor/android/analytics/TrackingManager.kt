// Stand-in for the analytics service, which can't be reached here: events go to the app's log.
package com.telvinor.android.analytics

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem

import java.math.BigDecimal

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's analytics events, held by the screens that track them. It stands in for the analytics
 * service: every event is written to the app's log with its values and the tracked user.
 */
@Singleton
class TrackingManager @Inject constructor() {

    /**
     * Set by trackUserId and written as "user" with every event; it is logged as "null" until an
     * id is set.
     */
    private var userId: String? = null

    /**
     * Passing null clears the user for the events that follow.
     */
    fun trackUserId(id: String?) {
        userId = id
        TakeawayLog.log("Tracking user id $id")
    }

    /**
     * Logs the restaurant's id and name under "restaurant" and "name".
     */
    fun trackMenuPage(event: String, address: CurrentAddress, restaurant: RestaurantListItem) =
        track(event, address, "restaurant" to restaurant.id, "name" to restaurant.name)

    /**
     * Null values are written as "null"; price is written through BigDecimal.toString, so 2.50
     * appears as 2.50.
     */
    fun trackAddToCart(
        event: String,
        address: CurrentAddress,
        productId: String?,
        productName: String?,
        price: BigDecimal?,
        quantity: Int,
        categoryName: String?
    ) = track(
        event, address,
        "product" to productId, "name" to productName, "price" to price, "quantity" to quantity,
        "category" to categoryName
    )

    /**
     * Writes the same keys as trackAddToCart, so only the event name tells an addition from a
     * removal.
     */
    fun trackRemoveFromCart(
        event: String,
        address: CurrentAddress,
        productId: String?,
        productName: String?,
        price: BigDecimal?,
        quantity: Int,
        categoryName: String?
    ) = trackAddToCart(event, address, productId, productName, price, quantity, categoryName)

    /**
     * Events without details log only the user and the address.
     */
    fun trackClearCart(event: String, address: CurrentAddress) = track(event, address)

    fun trackReachedMOV(event: String, address: CurrentAddress) = track(event, address)

    fun trackAdditivesAllergens(event: String, address: CurrentAddress, productId: String?, productName: String?) =
        track(event, address, "product" to productId, "name" to productName)

    fun trackOpenSidebar(event: String, address: CurrentAddress, swipeOpen: Boolean) =
        track(event, address, "swipe" to swipeOpen)

    /**
     * The screen is logged by its screenName, so SIDEBAR is written as "sidebar".
     */
    fun trackLogin(event: String, address: CurrentAddress, method: String, screen: AnalyticsScreenName) =
        track(event, address, "method" to method, "screen" to screen.screenName)

    fun trackFavoriteRestaurant(event: String, address: CurrentAddress) = track(event, address)

    fun trackUnfavoriteRestaurant(event: String, address: CurrentAddress) = track(event, address)

    fun trackSortingRestaurantList(event: String, address: CurrentAddress) = track(event, address)

    fun trackCuisineSelected(event: String, address: CurrentAddress) = track(event, address)

    fun trackLocationChanged(event: String, address: CurrentAddress) = track(event, address)

    fun trackRestaurantListPage(event: String, address: CurrentAddress) = track(event, address)

    fun trackRestaurantKeywordSearch(event: String, address: CurrentAddress, keyword: String?) =
        track(event, address, "keyword" to keyword)

    /**
     * The order mode is written through its toString.
     */
    fun trackServiceViewTypeChanged(event: String, address: CurrentAddress, viewType: String, orderMode: OrderMode) =
        track(event, address, "view" to viewType, "mode" to orderMode)

    fun trackOrderModeSwitch(event: String, address: CurrentAddress, orderMode: OrderMode) =
        track(event, address, "mode" to orderMode)

    fun trackCheckoutSignIn(event: String, address: CurrentAddress) = track(event, address)

    fun trackRemarks(event: String, address: CurrentAddress) = track(event, address)

    /**
     * The payment is logged by its value, so GOOGLE_PAY is written as "google_pay".
     */
    fun trackOrder(
        event: String,
        address: CurrentAddress,
        orderId: String?,
        paymentMethod: AnalyticsPaymentMethod,
        voucher: String,
        total: BigDecimal
    ) = track(event, address, "order" to orderId, "payment" to paymentMethod.value, "voucher" to voucher, "total" to total)

    fun trackOrderOverviewPage(event: String, address: CurrentAddress) = track(event, address)

    fun trackOrderItemQuantity(event: String, address: CurrentAddress, products: Int, plasticBags: Int) =
        track(event, address, "products" to products, "plastic_bags" to plasticBags)

    /**
     * The items are written as the list's toString, with one map per item.
     */
    fun trackTransaction(
        event: String,
        address: CurrentAddress,
        pickup: Boolean,
        orderId: String?,
        total: BigDecimal,
        deliveryCosts: BigDecimal,
        currency: String,
        items: List<Map<String, String?>>,
        reorder: Boolean
    ) = track(
        event, address,
        "pickup" to pickup, "order" to orderId, "total" to total, "delivery_costs" to deliveryCosts,
        "currency" to currency, "items" to items, "reorder" to reorder
    )

    /**
     * No address is given here, so the log shows "address=null".
     */
    fun trackPaymentError(event: String, paymentMethod: String, status: AnalyticsPaymentStatus) =
        track(event, null, "payment" to paymentMethod, "status" to status.value)

    /**
     * Entries come in order: user, address, then the values as passed. For example, with userId
     * "7", track("e", null, "k" to 1) logs "Tracking e: user=7, address=null, k=1", and a
     * CurrentAddress is printed through its data-class toString.
     */
    private fun track(event: String, address: CurrentAddress?, vararg values: Pair<String, Any?>) {
        val details = (listOf("user" to userId, "address" to address) + values)
            .joinToString(", ") { (key, value) -> "$key=$value" }
        TakeawayLog.log("Tracking $event: $details")
    }
}
