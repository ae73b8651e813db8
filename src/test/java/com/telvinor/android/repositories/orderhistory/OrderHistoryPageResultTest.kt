/*
 * Parses an order-history XML page with Simple XML's Persister and checks what resolve() builds
 * from it. The count comes from ct, dm chooses between delivery and pickup, and the location comes
 * from a postcode or a coordinate element. A row without a price is dropped. order() builds one
 * entry from an id, a dm value and an optional location fragment.
 */
package com.telvinor.android.repositories.orderhistory

import com.telvinor.android.repositories.location.model.LatLonRestaurantListLocation
import com.telvinor.android.repositories.location.model.PostcodeRestaurantListLocation
import com.telvinor.android.repositories.orderhistory.model.HistoryDeliveryOrder
import com.telvinor.android.repositories.orderhistory.model.HistoryPickupOrder
import com.telvinor.android.repositories.orderhistory.model.OrderHistoryPageResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.simpleframework.xml.core.Persister
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class OrderHistoryPageResultTest {

    /**
     * Orders share every field except id, dm and the place fragment, so only those decide how each
     * one resolves.
     */
    private fun order(id: String, dm: String, place: String) =
        "<or><ot>14-12-2026 19:30</ot><id>$id</id><on>N$id</on><ai>1001</ai><nm>Pizzeria Roma</nm>" +
            "<lu>logo.png</lu><pc>23.50</pc><dm>$dm</dm><ad>Keizersgracht</ad><hn>12</hn><tn>Amsterdam</tn>" +
            "<bg>Damrak</bg><bn>5</bn><rd>Amsterdam</rd><lat>52.37</lat><lng>4.89</lng>$place</or>"

    @Test
    fun ordersBecomeDeliveryOrPickupWithTheirLocationAndBadRowsAreSkipped() {
        // Order 1 carries a postcode element, order 2 a coordinate element, order 3 dm 1 with no
        // place, and order 4 has its price element cut out.
        val body = "<hi><ct>4</ct>" +
            order("1", "0", "<da>1017</da>") +
            order("2", "0", "<cl><lat>52.36</lat><lng>4.88</lng></cl>") +
            order("3", "1", "") +
            order("4", "0", "").replace("<pc>23.50</pc>", "") +
            "</hi>"

        // The false argument turns off strict mode, so elements the classes do not map are
        // skipped; resolve then builds the typed items.
        val page = Persister().read(OrderHistoryPageResult::class.java, body, false).resolve()

        // count keeps the ct value 4 even though only three items survive.
        assertEquals(4, page.count)
        assertEquals(listOf("1", "2", "3"), page.items.map { it.id })
        val byPostcode = page.items[0] as HistoryDeliveryOrder
        assertEquals("1017", (byPostcode.location as PostcodeRestaurantListLocation).postcode)
        assertEquals(BigDecimal("23.50"), byPostcode.price)
        assertEquals(52.36, (page.items[1].location as LatLonRestaurantListLocation).latitude, 0.0)
        // dm 1 makes the third order a pickup order.
        assertTrue(page.items[2] is HistoryPickupOrder)
    }
}
