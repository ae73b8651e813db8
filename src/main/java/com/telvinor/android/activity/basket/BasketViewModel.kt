package com.telvinor.android.activity.basket

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.CartTools
import com.telvinor.android.Dataset
import com.telvinor.android.analytics.CurrentAddress
import com.telvinor.android.analytics.TrackingManager
import com.telvinor.android.analytics.consts.AnalyticsConst
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.deprecateddata.Cart
import com.telvinor.android.deprecateddata.Product
import com.telvinor.android.deprecateddata.isServedIn
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.menu.MenuRepository
import com.telvinor.android.repositories.menu.datasources.MenuParameters
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.time.ServerTimeRepository
import com.telvinor.android.util.SingleLiveEvent
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The basket of one restaurant: the cart the dataset keeps for it, shown as one line per distinct
 * product with its quantity, and its total with the restaurant's delivery costs and the menu's
 * discounts, which come with the (cached) menu of the restaurant. Products get notes, and the
 * order mode can be switched to the other one the restaurant serves.
 */
class BasketViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val menuRepository: MenuRepository,
    private val serverTimeRepository: ServerTimeRepository,
    private val trackingManager: TrackingManager,
    private val dataset: Dataset,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    /**
     * One line of the basket: equal products are counted together.
     */
    data class BasketItem(val product: Product, val quantity: Int, val price: BigDecimal)

    data class PlasticBagCost(val name: String, val price: BigDecimal)

    val items: LiveData<List<BasketItem>> = MutableLiveData()
    /** The products alone. */
    val subtotal: LiveData<BigDecimal> = MutableLiveData()
    /** What the menu's discounts take off the products; null when none does. */
    val discount: LiveData<BigDecimal?> = MutableLiveData()
    /** What the delivery area of the location costs; null for pickup or without an area. */
    val deliveryCosts: LiveData<BigDecimal?> = MutableLiveData()
    /** The menu's plastic bag with what it adds in the order mode; null when none is charged. */
    val plasticBag: LiveData<PlasticBagCost?> = MutableLiveData()
    val total: LiveData<BigDecimal> = MutableLiveData()
    val minimumOrderValueReached: LiveData<Boolean> = MutableLiveData()
    /** Whether the restaurant takes orders now in the order mode. */
    val takesOrders: LiveData<Boolean> = MutableLiveData()
    val orderMode: LiveData<OrderMode> = MutableLiveData()
    /** Whether the restaurant serves both delivery and pickup. */
    val orderModeSwitchable: LiveData<Boolean> = MutableLiveData()
    /**
     * Fires when switching the order mode changes prices or drops products, with those changes.
     */
    val pickupWarning = SingleLiveEvent<PickupWarningMessage>()
    val requestError = SingleLiveEvent<RequestError>()
    /**
     * Fires after a line was deleted, with what is needed to put it back.
     */
    val deletedProduct = SingleLiveEvent<Undoable>()

    private lateinit var restaurantId: String
    private var restaurantListLocation: RestaurantListLocation? = null
    private var restaurant: Restaurant? = null
    private var menu: Menu? = null

    /**
     * The cart of the restaurant; a new cart replaces the stored one.
     */
    var basket: Cart
        get() = dataset.getCart(restaurantId)
        set(value) = dataset.setCart(restaurantId, value)

    fun load(restaurantId: String, restaurantListLocation: RestaurantListLocation?) {
        this.restaurantId = restaurantId
        this.restaurantListLocation = restaurantListLocation
        updateBasket()
        launch {
            val response = menuRepository.get(MenuParameters(restaurantId, language))
            val body = response.successBody
            if (body != null) {
                menu = body.menu
                restaurant = body.restaurant
                updateBasket()
            } else {
                response.requestError?.let { requestError.postValue(it) }
            }
        }
    }

    /**
     * Adds one more of the line's product.
     */
    fun increaseQuantity(item: BasketItem) {
        basket.addProductToCart(item.product.copy())
        updateBasket()
    }

    /**
     * Removes one of the line's product; the last one deletes the line.
     */
    fun decreaseQuantity(item: BasketItem) {
        if (item.quantity <= 1) {
            deleteProduct(item)
            return
        }
        val productList = basket.productList
        val index = productList.indexOfLast { it == item.product }
        if (index >= 0) {
            productList.removeAt(index)
            trackRemoveFromCartEvent(item.product, 1)
        }
        updateBasket()
    }

    /**
     * Deletes the whole line and offers to undo it.
     */
    fun deleteProduct(item: BasketItem) {
        val position = basket.productList.indexOfFirst { it == item.product }
        launch {
            deleteProductCoroutine(item.product, item.quantity)
            deletedProduct.postValue(Undoable(item.product, position, item.quantity))
        }
    }

    /**
     * Puts a deleted line back where it was.
     */
    fun undoDelete(undoable: Undoable) {
        val productList = basket.productList
        val position = undoable.position.coerceIn(0, productList.size)
        productList.addAll(position, List(undoable.quantity) { undoable.product.copy() })
        updateBasket()
    }

    /**
     * Stores the note of the product (every unit with those size and choice ids, as the order
     * sends notes); null removes it.
     */
    fun setRemark(productId: String, remark: String?) {
        val productList = basket.productList
        for (index in productList.indices) {
            if (productList[index].productAndChoicesIds == productId) {
                productList[index] = productList[index].copy().also { it.remark = remark }
            }
        }
        updateBasket()
    }

    /**
     * Switches to the other order mode at once when the cart is the same there; otherwise
     * pickupWarning lists the products whose price changes and those not served there.
     */
    fun requestOrderModeSwitch() {
        val from = dataset.orderMode
        val to = otherOrderMode()
        val products = basket.productList.distinct()
        val priceChanges = products.filter { it.isServedIn(to) && it.getPriceWithAdditions(to).compareTo(it.getPriceWithAdditions(from)) != 0 }
            .map { ProductPriceChange(it.name, it.getPriceWithAdditions(from), it.getPriceWithAdditions(to)) }
        val availabilityChanges = products.filter { !it.isServedIn(to) }.map { ProductAvailabilityChange(it.name) }
        if (priceChanges.isEmpty() && availabilityChanges.isEmpty()) {
            switchOrderMode()
        } else {
            pickupWarning.postValue(PickupWarningMessage(priceChanges, availabilityChanges))
        }
    }

    /**
     * Switches to the other order mode, dropping the products it does not serve; the rest are
     * priced for it.
     */
    fun switchOrderMode() {
        val to = otherOrderMode()
        basket.productList.removeAll { !it.isServedIn(to) }
        dataset.setOrderingMode(to)
        updateBasket()
    }

    private fun otherOrderMode() = if (dataset.orderMode == OrderMode.DELIVERY) OrderMode.PICKUP else OrderMode.DELIVERY

    internal fun trackRemoveFromCartEvent(product: Product, quantity: Int) {
        trackingManager.trackRemoveFromCart(
            AnalyticsConst.EVENT_REMOVE_FROM_CART,
            currentAddress(),
            product.selectedSize?.sizeid,
            product.name,
            product.getPriceWithAdditions(dataset.orderMode),
            quantity,
            product.categoryName
        )
    }

    internal fun trackClearCartEvent() {
        trackingManager.trackClearCart(AnalyticsConst.EVENT_CLEAR_CART, currentAddress())
    }

    /**
     * Publishes the lines, the total and whether the minimum order value is reached. Until the menu
     * and restaurant have arrived the total is the products alone.
     */
    fun updateBasket() {
        val cart = basket
        val orderMode = dataset.orderMode
        val lines = linkedMapOf<Product, Int>()
        cart.productList.forEach { product -> lines[product] = (lines[product] ?: 0) + 1 }
        mutable(items).postValue(lines.map { (product, quantity) ->
            BasketItem(product, quantity, product.getPriceWithAdditions(orderMode).multiply(BigDecimal(quantity)))
        })
        mutable(this.orderMode).postValue(orderMode)
        val subtotal = cart.productList.fold(BigDecimal.ZERO) { sum, product -> sum.add(product.getPriceWithAdditions(orderMode)) }
        mutable(this.subtotal).postValue(subtotal)

        val restaurant = restaurant
        val menu = menu
        if (restaurant == null || menu == null) {
            mutable(total).postValue(subtotal)
            return
        }
        val now = serverTimeRepository.getServerTime(configRepository.country.value)
        val discounts = menu.getDiscounts(now, orderMode)
        mutable(total).postValue(
            if (cart.isEmpty) BigDecimal.ZERO
            else CartTools.calculateOrderTotal(
                restaurant, restaurantListLocation, cart, orderMode, discounts, menu.plasticBag, true,
                cart.paymentMethodId ?: 0
            ).max(BigDecimal.ZERO)
        )
        mutable(discount).postValue(CartTools.calculateDiscount(cart.productList, orderMode, discounts).takeIf { it.signum() != 0 })
        val location = restaurantListLocation
        val deliveryArea = location?.let { restaurant.getDeliveryArea(it) }
        // What the location's area adds to the total (without payment costs).
        mutable(deliveryCosts).postValue(
            if (orderMode != OrderMode.DELIVERY || deliveryArea == null) null
            else CartTools.calculateOrderTotal(restaurant, location, cart, orderMode, discounts, menu.plasticBag, true, 0)
                .subtract(CartTools.calculateOrderTotal(restaurant, null, cart, orderMode, discounts, menu.plasticBag, true, 0))
        )
        // calculateOrderTotal adds the bag to a cart with products.
        val bagPrice = if (cart.isEmpty) BigDecimal.ZERO else CartTools.getPlasticBagPrice(menu.plasticBag, orderMode)
        mutable(plasticBag).postValue(menu.plasticBag?.takeIf { bagPrice.signum() != 0 }?.let { PlasticBagCost(it.name, bagPrice) })
        mutable(takesOrders).postValue(!restaurant.isClosed(now, orderMode))
        mutable(orderModeSwitchable).postValue(restaurant.orderMode == OrderMode.DELIVERY_AND_PICKUP)
        mutable(minimumOrderValueReached).postValue(
            deliveryArea == null || CartTools.isMinimumOrderValueReached(deliveryArea, cart, orderMode, discounts, menu.plasticBag)
        )
    }

    private fun currentAddress() =
        CurrentAddress(dataset.selectedLatitude, dataset.selectedLongitude, dataset.currentCity, dataset.currentPostcode)
}
