/*
 * Finds the device's position as a latitude and longitude result. getCurrentLocation first checks
 * the permission and keeps only the enabled providers. It then takes the newest known fix from
 * those providers if that fix is recent enough. Otherwise it asks the first enabled provider for
 * one update on the main looper and waits until the timeout. A timeout or a refused request
 * cancels the wait, and the listener is then removed.
 */
package com.telvinor.android.repositories.userlocation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import javax.inject.Inject
import kotlin.coroutines.resume

/**
 * The device's position from the platform's location providers: a recent known position when
 * there is one, otherwise the first fix within TIMEOUT_MILLIS.
 */
class UserLocationProvider @Inject constructor(private val context: Context) {

    /**
     * Looked up again on every access; null when the service isn't a LocationManager.
     */
    private val locationManager: LocationManager?
        get() = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    /**
     * LocationPermissionRequired without a location permission, TimeoutError when no provider is
     * enabled or none gives a position in time.
     */
    suspend fun getCurrentLocation(): UserLocationResult {
        // Either the fine or the coarse permission is enough; without either, no provider is
        // queried.
        if (!hasPermission()) return LocationPermissionRequired
        val manager = locationManager ?: return TimeoutError
        // Filtering keeps the order of PROVIDERS, so the network provider comes first when both
        // are enabled.
        val providers = PROVIDERS.filter { provider -> isEnabled(manager, provider) }
        if (providers.isEmpty()) return TimeoutError

        // A recent known fix is returned at once, without waiting for an update.
        lastKnownLocation(manager, providers)?.let { return UserLocationSuccess(it.toUserLocation()) }

        // Runs on the main thread, and updates are delivered on the main looper there.
        val location = withContext(Dispatchers.Main) {
            // Only the first enabled provider is asked. When the 10 seconds pass, the wait is
            // cancelled and the result is null.
            withTimeoutOrNull(TIMEOUT_MILLIS) { requestSingleUpdate(manager, providers.first()) }
        }
        // A null result covers both a timeout and a SecurityException during the request.
        return location?.let { UserLocationSuccess(it.toUserLocation()) } ?: TimeoutError
    }

    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun isEnabled(manager: LocationManager, provider: String): Boolean =
        try {
            manager.isProviderEnabled(provider)
        } catch (e: IllegalArgumentException) {
            // A provider name the platform rejects counts as disabled.
            false
        }

    /**
     * The newest known position of the providers, if it is younger than MAX_AGE_MILLIS.
     */
    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(manager: LocationManager, providers: List<String>): Location? =
        providers.mapNotNull { provider ->
            try {
                manager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                // A provider that throws SecurityException adds no fix and does not stop the
                // others.
                null
            }
        }
            .filter { location -> System.currentTimeMillis() - location.time <= MAX_AGE_MILLIS }
            .maxByOrNull { location -> location.time }

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private suspend fun requestSingleUpdate(manager: LocationManager, provider: String): Location? =
        suspendCancellableCoroutine { continuation ->
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    // Checks isActive because a fix can arrive after the timeout has already
                    // cancelled the coroutine.
                    if (continuation.isActive) continuation.resume(location)
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

                override fun onProviderEnabled(provider: String) {}

                override fun onProviderDisabled(provider: String) {}
            }
            try {
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
            } catch (e: SecurityException) {
                // Resumes with null and returns before the cancellation handler is set, because no
                // listener was registered.
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }
            // On timeout or cancellation the listener is removed, so no late update keeps it
            // registered.
            continuation.invokeOnCancellation { manager.removeUpdates(listener) }
        }

    /**
     * Keeps only latitude and longitude; accuracy, time and altitude are dropped.
     */
    private fun Location.toUserLocation() = UserLocation(latitude, longitude)

    private companion object {
        val PROVIDERS = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        // Ten seconds, in milliseconds.
        const val TIMEOUT_MILLIS = 10_000L
        // 5 × 60 × 1000 = 300000 ms, which is five minutes. For example, a fix taken six minutes
        // ago (360000 ms) is skipped and the code waits for a fresh one.
        const val MAX_AGE_MILLIS = 5 * 60 * 1000L
    }
}
