/*
 * Chooses the starting location for address search. With location services on, it reverse-geocodes
 * the device position and selects it when the country is in the supported list. Otherwise it falls
 * back to one history entry for the configured country. It then posts whether any location was
 * chosen.
 */
package com.telvinor.android.core.location

import com.telvinor.android.repositories.googleplaces.model.ReverseGeocodeParams
import com.telvinor.android.repositories.location.model.UserLocationNominatim
import com.telvinor.android.repositories.userlocation.LocationPermissionRequired
import com.telvinor.android.repositories.userlocation.UserLocationSuccess
import kotlinx.coroutines.withContext

internal suspend fun AddressSearchViewModel.loadInitialLocationCoroutine(useLocationServices: Boolean) {

    // With no configured country nothing is posted, not even noLocationSelected.
    val country = configRepository.country.value ?: return

    // This flag decides whether the history fallback runs; selectedInitialLocation only feeds the
    // final post.
    var userLocationSuccessful = false
    var selectedInitialLocation = false

    // Checking current location
    if(useLocationServices) {
        when(val result = locationProvider.getCurrentLocation()) {
            is UserLocationSuccess -> {
                val userLocation = result.location
                val lang = configRepository.currentLanguage.iso
                val iso = country.countryInternalCode
                val params = ReverseGeocodeParams(googleKey, userLocation.latitude, userLocation.longitude, lang, iso)

                val response = reverseGeocodeRepository.get(countryList, params)
                // withContext suspends until this block ends, so flags set inside are seen by the
                // history check below.
                withContext(dispatchers.main) {
                    response.successBody?.let {
                        val userCountryCode = it.country?.toLowerCase()

                        // Match ignores case but keeps the list's own isoCode spelling; a null
                        // countryList gives a null iso.
                        var iso: String? = countryList?.firstOrNull { country -> country.isoCode.toLowerCase() == userCountryCode }?.isoCode

                        // Liechtenstein ("li") resolves to CH when CH is listed.
                        if(userCountryCode == "LI".toLowerCase()) {
                            iso = countryList?.firstOrNull { country -> country.isoCode.toLowerCase() == "CH".toLowerCase() }?.isoCode // LI falls back to CH
                        }

                        if(iso != null) {
                            userLocationSuccessful = true
                            selectedLocation.mutable().postValue(UserLocationNominatim(iso, result, it))
                            selectedInitialLocation = true
                        } else {
                            // An unlisted country still falls through to the history lookup.
                            unsupportedCountry.postValue(Unit)
                        }
                    }

                    // Handled separately from successBody, so both branches can run.
                    response.requestError?.let { error ->
                        unsupportedCountry.postValue(Unit)
                        requestError.postValue(error)
                    }
                }
            }
            is LocationPermissionRequired -> {
                locationPermissionRequired()
                // Returning here skips the history fallback and the final noLocationSelected post.
                return
            }
            else -> { /*NO-OP*/ }
        }
    }

    // Checking for previous history location
    if(!userLocationSuccessful) {
        withContext(dispatchers.main) {
            // Cleared first so an empty history leaves no stale selection.
            selectedLocation.mutable().postValue(null)
        }

        // singleOrNull gives null for an empty list or more than one entry, so nothing is
        // selected.
        locationHistoryRepository.getSuspending(country.isoCode, 1)?.singleOrNull()?.let {
            withContext(dispatchers.main) {
                selectedLocation.mutable().postValue(it)
                selectedInitialLocation = true
            }
        }
    }

    // Example: services off and no history posts true.
    noLocationSelected.mutable().postValue(!selectedInitialLocation)
}
