/*
 * Builds the app's Restaurant from a parsed checkout answer. Most fields are copied as they are.
 * Others come from getters on RestaurantDataCheckoutLegacy that derive the order mode, header
 * image, delivery areas, time lists and opening statuses.
 */
package com.telvinor.android.repositories.restaurant.model.fallback.restaurantdatacheckout

import com.telvinor.android.repositories.restaurant.model.LegalInfo
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.repositories.time.Availability
import javax.inject.Inject

class RestaurantDataCheckoutLegacyConverter @Inject constructor() {

    /**
     * Builds the restaurant from the XML answer. Values the answer does not carry (cuisines,
     * favourite, discounts, delivery time) keep Restaurant's defaults.
     */
    fun convertRestaurant(restaurantData: RestaurantDataCheckoutLegacy): Restaurant =
        Restaurant().apply {
            id = restaurantData.id
            name = restaurantData.name
            franchise = restaurantData.franchise
            orderMode = restaurantData.getOrderMode()
            hasFoodTracker = restaurantData.hasFoodTracker
            logoImageUrl = restaurantData.logoImageUrl
            headerImageUrl = restaurantData.getHeaderImageUrl()
            slogan = restaurantData.slogan
            rating = restaurantData.rating
            ratingCount = restaurantData.ratingCount
            restaurantInfo = restaurantData.restaurantInfo
            address = restaurantData.address.copy()
            deliveryAreas = restaurantData.getDeliveryAreas()
            // A new LinkedHashMap keeps the source map's iteration order. Later changes to either
            // map do not show in the other.
            paymentMethods = LinkedHashMap(restaurantData.paymentMethods)
            isOnline = restaurantData.isOnline()
            distance = restaurantData.distance
            // Groups the regular and exception times for delivery and for pickup into one
            // Availability.
            availability = Availability(
                deliveryTimes = restaurantData.getDeliveryTimes(),
                exceptionDeliveryTimes = restaurantData.getDeliveryExceptionTimes(),
                pickupTimes = restaurantData.getPickupTimes(),
                exceptionPickupTimes = restaurantData.getPickupExceptionTimes()
            )
            // Only info is carried over, into a fresh LegalInfo.
            legalInfo = LegalInfo().apply { info = restaurantData.legalInfo.info }
            // Runs inside apply after every field above is assigned. It takes both modes' statuses
            // instead of setting them as plain fields.
            updateOpeningStatus(restaurantData.getDeliveryOpeningStatus(), restaurantData.getPickupOpeningStatus())
        }
}
