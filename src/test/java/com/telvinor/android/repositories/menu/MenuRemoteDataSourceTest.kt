/*
 * Requests menus from the server the rule runs through MenuRemoteDataSource. It checks how a menu
 * orders its entries for an order mode once its categories have been checked against a time, and
 * that an unknown restaurant id gives an error answer. The id extension turns each menu entry into
 * one string so a whole list can be compared in one assertion.
 */
package com.telvinor.android.repositories.menu

import com.telvinor.android.deprecateddata.MenuViewType
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.menu.datasources.MenuParameters
import com.telvinor.android.repositories.menu.datasources.MenuRemoteDataSource
import com.telvinor.android.repositories.menu.model.Category
import com.telvinor.android.repositories.menu.model.fallback.MenuLegacyConverter
import com.telvinor.android.repositories.menu.model.products.ProductGroup
import com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout.RestaurantDataCheckoutLegacyConverter
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.monday
import com.telvinor.android.testing.testConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuRemoteDataSourceTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val dataSource = MenuRemoteDataSource(
        FastlyRequestHelper(testConfiguration()),
        RestaurantDataCheckoutLegacyConverter(),
        MenuLegacyConverter()
    )

    /**
     * Categories print as "category " plus their name, falling back to the id when the name is
     * empty; product groups print their name; anything else uses toString.
     */
    private fun MenuViewType.id() = when (this) {
        is Category -> "category ${name.ifEmpty { id }}"
        is ProductGroup -> name
        else -> toString()
    }

    @Test
    fun listsPopularDishesFirstAndClosedCategoriesLast() = runBlocking {
        val response = dataSource.request(MenuParameters("1001", Language.EN))
        assertEquals(200, response.statusCode)
        assertEquals("Pizzeria Roma", response.successBody!!.restaurant!!.name)
        val menu = response.successBody!!.menu

        // At 20:00 breakfast is over, and the pickup deals are not offered for delivery.
        menu.validateCategoriesOrderTime(monday(20, 0))

        // For delivery, popular dishes lead, each category is followed by its products, Breakfast
        // comes last, and Pickup deals is absent.
        assertEquals(
            listOf(
                "category POPULAR_DISHES_CATEGORY", "Margherita [Medium]", "Cola",
                "category Pizza", "Margherita", "Salami",
                "category Drinks", "Cola", "Milkshake",
                "category Breakfast", "Croissant"
            ),
            menu.getMenuList(OrderMode.DELIVERY).map { it.id() }
        )
        // For pickup the same menu shows Pickup deals as its ninth entry, index 8.
        assertEquals("category Pickup deals", menu.getMenuList(OrderMode.PICKUP).map { it.id() }[8])
    }

    @Test
    fun unknownRestaurantIsAnErrorAnswer() = runBlocking {
        val response = dataSource.request(MenuParameters("999", Language.EN))

        // A 404 from the server comes back as the error code with no success body, not as an
        // exception.
        assertEquals(404, response.requestError!!.errorCode)
        assertNull(response.successBody)
    }
}
