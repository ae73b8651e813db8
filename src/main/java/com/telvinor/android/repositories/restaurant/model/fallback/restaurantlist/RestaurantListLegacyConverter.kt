/*
 * Turns the parsed getrestaurants answer into a RestaurantListResponse. convert maps the top-level
 * parts, convertItem maps each restaurant, and openingStatus derives each mode's status from its
 * open flag and its later opening time. A missing list stays null, while a present one is mapped
 * even when empty.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantlist

import com.telvinor.android.repositories.addresses.model.Address
import com.telvinor.android.repositories.enums.OpeningStatus
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.enums.PolygonStatus
import com.telvinor.android.repositories.enums.SortingValue
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListResponse
import com.telvinor.android.repositories.restaurant.model.RestaurantList
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem

/**
 * Builds the restaurant list answer from the web service's XML.
 */
class RestaurantListLegacyConverter {

    /**
     * If rs is missing, restaurantsList is null; an empty rs gives a RestaurantList with no items.
     * Blank banner texts become null. A bm with both texts blank still gives a BannerMessage,
     * holding two nulls.
     */
    fun convert(result: RestaurantListLegacy): RestaurantListResponse =
        RestaurantListResponse(
            searchedLocation = result.searchedLocation,
            restaurantsList = result.restaurants?.let { restaurants -> RestaurantList(restaurants.map { convertItem(it) }) },
            bannerMessage = result.bannerMessage?.let { banner ->
                RestaurantListResponse.BannerMessage(
                    banner.deliveryMessage?.takeIf { it.isNotBlank() },
                    banner.pickupMessage?.takeIf { it.isNotBlank() }
                )
            },
            // Only a non-empty choice asks the user for a sub area.
            subareas = result.subAreas?.takeIf { it.isNotEmpty() }
        )

    /**
     * A closed mode that opens later today takes pre-orders; without an opening time it is closed.
     */
    private fun openingStatus(status: DeliveryMethod.Status?, openingTime: String?): OpeningStatus = when {
        // The open flag wins. oc 1 gives OPEN even when an opening time is also sent.
        status?.openClosed == 1 -> OpeningStatus.OPEN
        // Example: oc 0 with "17:00:00" gives PREORDER; oc 0 with "" or no time gives CLOSED. A
        // missing status counts as not open.
        !openingTime.isNullOrBlank() -> OpeningStatus.PREORDER
        else -> OpeningStatus.CLOSED
    }

    /**
     * Converts one raw list entry into a RestaurantListItem, turning 0/1 integer flags into
     * booleans.
     */
    private fun convertItem(item: RestaurantListItemLegacy): RestaurantListItem {
        val location = item.locationInfo
        // Keeps the order of the sv entries. A name that matches no SortingValue name exactly,
        // case included, is dropped.
        val sortingValues = LinkedHashMap<SortingValue, Double>()
        item.sortingValues?.forEach { (name, value) ->
            SortingValue.values().firstOrNull { it.name == name }?.let { sortingValues[it] = value }
        }
        // Defaults applied here: a missing om gives DELIVERY_AND_PICKUP. An empty franchise
        // becomes null. city falls back to town. Online means op 1 or 2, so op 0 or 3 is offline.
        // Missing opening times become "". Missing cuisines or payment methods become empty lists.
        return RestaurantListItem(
            id = item.id,
            name = item.name,
            orderMode = OrderMode.getValue(item.deliveryMethod?.orderMethod ?: OrderMode.DELIVERY_AND_PICKUP.type),
            franchise = item.franchise?.takeIf { it.isNotEmpty() },
            logoImageUrl = item.logoImageUrl,
            address = Address(
                street = location?.street,
                postcode = location?.postcode,
                city = location?.city ?: location?.town,
                latitude = location?.latitude,
                longitude = location?.longitude
            ),
            polygonStatus = PolygonStatus.getValue(item.polygonStatus),
            cuisines = item.cuisines ?: emptyList(),
            hasDiscounts = item.discounts == 1,
            estimatedDeliveryTime = item.estimatedDeliveryTime,
            rating = item.rating,
            ratingCount = item.ratingCount,
            hasFoodTracker = item.foodTracker == 1,
            distance = item.distance,
            isOnline = item.onlineStatus == 1 || item.onlineStatus == 2,
            deliveryOpeningStatus = openingStatus(item.deliveryMethod?.delivery, item.openingTimes?.delivery),
            pickupOpeningStatus = openingStatus(item.deliveryMethod?.pickup, item.openingTimes?.pickup),
            cacheKey = item.cacheKey,
            isTip = item.tip == 1,
            isNew = item.new == 1,
            isPromoted = item.promoted == 1,
            paymentMethods = item.paymentMethods?.map { it.id } ?: emptyList(),
            deliveryOpeningTime = item.openingTimes?.delivery ?: "",
            pickupOpeningTime = item.openingTimes?.pickup ?: "",
            sortingValues = sortingValues,
            minimumOrderCosts = item.minimumOrderCosts,
            minimumDeliveryCosts = item.deliveryCosts
        )
    }
}
