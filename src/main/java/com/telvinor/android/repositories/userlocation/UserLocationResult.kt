package com.telvinor.android.repositories.userlocation

import java.io.Serializable

/**
 * The outcome of asking for the device's position. Serializable because UserLocationNominatim
 * keeps it.
 */
sealed class UserLocationResult : Serializable

/**
 * The position was found.
 */
class UserLocationSuccess(val location: UserLocation) : UserLocationResult()

/**
 * The app may not read the position until the user grants the location permission.
 */
object LocationPermissionRequired : UserLocationResult()

/**
 * No position arrived in time.
 */
object TimeoutError : UserLocationResult()

/**
 * A position in degrees.
 */
data class UserLocation(val latitude: Double, val longitude: Double) : Serializable
