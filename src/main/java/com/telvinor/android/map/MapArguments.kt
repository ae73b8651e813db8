package com.telvinor.android.map

import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import kotlinx.android.parcel.Parcelize

/**
 * What a map of a restaurant shows: the restaurant and, when known, the delivery location as
 * markers, the camera fitted to them with padding (pixels), and for the full-screen map its title
 * and the restaurant's name, address and postcode.
 */
@Parcelize
data class MapArguments(
    val apiKey: String,
    val title: String,
    val deliveryLocation: LatLng?,
    val restaurantLocation: LatLng,
    val showDeliveryLocation: Boolean,
    val showRestaurantLocation: Boolean,
    val padding: Int,
    val restaurantName: String,
    val restaurantAddress: String,
    val restaurantPostcode: String?
) : Parcelable
