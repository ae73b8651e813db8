/*
 * Converts one page of order history, read from the server's XML by Simple XML into the fields
 * below, into an OrderHistoryPage of typed delivery and pickup orders. resolve() takes the total
 * count and maps each raw entry by its numeric dm field to a HistoryDeliveryOrder or
 * HistoryPickupOrder, with a parsed date, a BigDecimal price and an optional customer location. An
 * entry with a missing or malformed required field throws. That entry is caught, logged and
 * dropped, so one bad order does not fail the whole page.
 */
package com.telvinor.android.repositories.orderhistory.model

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.location.model.LatLonRestaurantListLocation
import com.telvinor.android.repositories.location.model.PostcodeRestaurantListLocation
import java.math.BigDecimal
import java.text.SimpleDateFormat
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Model class for the information received from the server about the order history
 */
@Root(name = "hi", strict = false)
class OrderHistoryPageResult() : RequestResult() {

    /**
     * The total number of orders in the order history.
     */
    @field:Element(name = "ct", required = false)
    internal var ct: Int? = null

    /**
     * The orders in the current order history page.
     */
    @field:ElementList(inline = true, entry = "or", required = false)
    internal var items: List<OrderHistoryItemResult>? = null

    /**
     * Translates the received information into an [OrderHistoryPage] Object.
     * Orders that can't be parsed are logged and skipped.
     */
    fun resolve(): OrderHistoryPage {
        // Every order on the page shares this formatter. Text not matching the pattern makes parse
        // throw, and the catch below turns that into a skipped entry.
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm")
        // A missing count becomes 0. It is the server's total and does not change when entries are
        // dropped below.
        val count = ct ?: 0
        // A missing list ends up as an empty list through orEmpty, and mapNotNull drops every
        // entry that resolves to null.
        val items = items?.mapNotNull {
            try {
                // dm is text, so "0" gives delivery and "1" gives pickup. Any other value or
                // non-numeric text falls to the else branch and is skipped without being logged.
                when (it.dm?.toIntOrNull()) {
                    // Each !! throws when its field is absent, and BigDecimal throws on a
                    // non-numeric price. The catch below handles both, so the order is dropped.
                    DM_DELIVERY -> HistoryDeliveryOrder(
                        it.id!!,
                        it.on!!,
                        sdf.parse(it.ot!!),
                        BigDecimal(it.pc!!),
                        it.ftr,
                        it.ai!!,
                        if (it.da == null && it.clLat != null && it.clLng != null) {
                            LatLonRestaurantListLocation(
                                "${it.ad}, ${it.tn}",
                                it.clLat!!.toDouble(),
                                it.clLng!!.toDouble(),
                                null
                            )
                        } else if (it.da != null) {
                            // A present da takes precedence over coordinates. Here unparseable
                            // coordinates become null instead of throwing.
                            PostcodeRestaurantListLocation(
                                "${it.da} ${it.tn}", it.da!!,
                                it.clLat?.toDoubleOrNull(),
                                it.clLng?.toDoubleOrNull(),
                                null
                            )
                        } else null,
                        it.bg!!,
                        it.bn!!,
                        it.rd!!,
                        it.nm!!,
                        it.lu!!,
                        it.lat?.toDoubleOrNull()!!,
                        it.lng?.toDoubleOrNull()!!,
                        it.ad!!,
                        it.hn!!,
                        it.tn!!
                    )
                    DM_PICKUP -> HistoryPickupOrder(
                        it.id!!,
                        it.on!!,
                        sdf.parse(it.ot!!),
                        BigDecimal(it.pc!!),
                        it.ftr,
                        it.ai!!,
                        if (it.da == null && it.clLat != null && it.clLng != null) {
                            // This follows the same choice as the delivery branch, but the pickup
                            // location gets an empty label.
                            LatLonRestaurantListLocation(
                                "",
                                it.clLat!!.toDouble(),
                                it.clLng!!.toDouble(),
                                null
                            )
                        } else if (it.da != null) {
                            PostcodeRestaurantListLocation(
                                "", it.da!!,
                                it.clLat?.toDoubleOrNull(),
                                it.clLng?.toDoubleOrNull(),
                                null
                            )
                        } else null,
                        it.bg!!,
                        it.bn!!,
                        it.rd!!,
                        it.nm!!,
                        it.lu!!,
                        it.lat?.toDoubleOrNull()!!,
                        it.lng?.toDoubleOrNull()!!,
                        it.ad!!,
                        it.hn!!,
                        it.tn!!
                    )
                    else -> null
                }
            } catch (t: Throwable) {
                // The logged exception carries the raw entry's text, not the caught throwable.
                TakeawayLog.log(IllegalStateException("Couldn't parse HistoryOrder: $it"))
                // This returns from the lambda only, so mapping continues with the next entry.
                return@mapNotNull null
            }
        }.orEmpty()
        // count can differ from items.size, because it is the server total and items excludes
        // skipped entries.
        return OrderHistoryPage(count, items)
    }

    companion object {
        /**
         * These are the values compared against the parsed dm field in resolve.
         */
        const val DM_DELIVERY = 0
        const val DM_PICKUP = 1
    }

}
