/*
 * Loads one restaurant from the server the rule runs and checks the time and area rules the
 * Restaurant model works out from it. Those rules cover opening status, opening windows, preorder
 * start and the order slots offered at given Monday times for delivery and pickup. The last test
 * checks which postcode gets a delivery area. sushi() fetches a fresh Restaurant for each test, so
 * calls in one test cannot affect another.
 */
package com.telvinor.android.repositories.restaurant

import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.location.model.PostcodeRestaurantListLocation
import com.telvinor.android.repositories.restaurant.datasources.RestaurantParameters
import com.telvinor.android.repositories.restaurant.datasources.RestaurantRemoteDataSource
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.testing.StandInServerRule
import com.telvinor.android.testing.monday
import com.telvinor.android.testing.testConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class RestaurantRemoteDataSourceTest {

    @get:Rule
    val standIn = StandInServerRule()

    /** Sushi Sakura delivers 12:00-14:00 and 17:00-22:00, and serves pickup 12:00-22:00. */
    private fun sushi(): Restaurant = runBlocking {
        RestaurantRemoteDataSource(FastlyRequestHelper(testConfiguration()))
            .request(RestaurantParameters("1002", Language.EN)).successBody!!.restaurant
    }

    @Test
    fun betweenTwoWindowsDeliveryIsAPreorderForTheEvening() {
        val restaurant = sushi()
        val afternoon = monday(15, 0)

        // At 15:00 the first delivery window has closed and the second has not opened, so the
        // status is PREORDER and the preorder start is the next window's opening.
        assertEquals(OpeningStatus.PREORDER, restaurant.getOpeningStatusByServerTime(afternoon, OrderMode.DELIVERY))
        assertEquals(listOf("12:00" to "14:00", "17:00" to "22:00"), restaurant.getOpeningTimes(afternoon, OrderMode.DELIVERY))
        assertEquals("17:00", restaurant.getPreorderOpeningTime(afternoon, OrderMode.DELIVERY))

        // Delivery slots start 45 minutes after the window opens and come every 15 minutes.
        val slots = restaurant.getPossibleOrderTimes(afternoon, OrderMode.DELIVERY).keys.toList()
        assertEquals("17:45", slots.first())
        assertEquals("21:45", slots.last())
        // From 17:45 to 21:45 is 240 minutes, 16 steps of 15, so 17 slots.
        assertEquals(17, slots.size)
    }

    @Test
    fun pickupSlotsStartFifteenMinutesFromNowAndNoneAreLeftJustBeforeClosing() {
        val restaurant = sushi()

        // At 15:02, fifteen minutes on is 15:17; the first slot offered is 15:20, and later ones
        // keep 5-minute steps up to 21:55.
        val pickup = restaurant.getPossibleOrderTimes(monday(15, 2), OrderMode.PICKUP).keys.toList()
        assertEquals(listOf("15:20", "15:25"), pickup.take(2))
        assertEquals("21:55", pickup.last())

        // At 21:50 the restaurant still counts as open for delivery, yet no slot is left; the last
        // one seen earlier was 21:45.
        assertTrue(restaurant.isOpen(monday(21, 50), OrderMode.DELIVERY))
        assertTrue(restaurant.getPossibleOrderTimes(monday(21, 50), OrderMode.DELIVERY).isEmpty())
    }

    @Test
    fun deliversToItsPostcodesOnly() {
        val restaurant = sushi()

        // Both lookups pass false; postcode 1018 gets an area with a 20.00 minimum order, while
        // 1011 gets null.
        val area = restaurant.getDeliveryArea(PostcodeRestaurantListLocation("1018 AB Amsterdam", "1018"), false)
        assertEquals(BigDecimal("20.00"), area!!.minimumOrderCost)
        assertNull(restaurant.getDeliveryArea(PostcodeRestaurantListLocation("1011 AB Amsterdam", "1011"), false))
    }
}
