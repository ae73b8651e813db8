package com.telvinor.android.core.location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.config.country.isPolygonOnly
import com.telvinor.android.repositories.config.country.useCoordinatesOnly
import com.telvinor.android.repositories.deliveryarea.fallback.RestaurantListSubArea
import com.telvinor.android.repositories.googleplaces.GeocodeRepository
import com.telvinor.android.repositories.googleplaces.GoogleAutocompleteRepository
import com.telvinor.android.repositories.googleplaces.GoogleDetailsRepository
import com.telvinor.android.repositories.googleplaces.ReverseGeocodeRepository
import com.telvinor.android.repositories.googleplaces.model.GeocodeParams
import com.telvinor.android.repositories.googleplaces.model.GoogleAutocompleteParams
import com.telvinor.android.repositories.location.model.AutocompleteNominatim
import com.telvinor.android.repositories.location.model.DecorationType
import com.telvinor.android.repositories.location.model.GeocodeNominatim
import com.telvinor.android.repositories.location.model.LatLonRestaurantListLocation
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim
import com.telvinor.android.repositories.location.model.Nominatim
import com.telvinor.android.repositories.location.model.NominatimListDecoration
import com.telvinor.android.repositories.location.model.PostcodeNominatim
import com.telvinor.android.repositories.location.model.PostcodeRestaurantListLocation
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.location.model.SubAreaNominatim
import com.telvinor.android.repositories.location.model.UserAddressNominatim
import com.telvinor.android.repositories.location.model.UserLocationNominatim
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.repositories.userlocation.LocationPermissionRequired
import com.telvinor.android.repositories.userlocation.UserLocationProvider
import com.telvinor.android.repositories.userlocation.UserLocationSuccess
import com.telvinor.android.util.SingleLiveEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The address search of the restaurant list: the location restaurants are listed for (the
 * device's position or the last searched address at start, then what the user picks), and the
 * suggestions shown while the user types: Google's address suggestions, a postcode, the recent
 * addresses and the account's saved addresses.
 */
class AddressSearchViewModel @Inject constructor(
    configRepository: ConfigRepository,
    val dispatchers: CoroutineContextProvider,
    val locationProvider: UserLocationProvider,
    val googleKey: String,
    val reverseGeocodeRepository: ReverseGeocodeRepository,
    private val autocompleteRepository: GoogleAutocompleteRepository,
    private val detailsRepository: GoogleDetailsRepository,
    private val geocodeRepository: GeocodeRepository,
    val locationHistoryRepository: LocationHistoryRepository,
    private val userRepository: UserRepository
) : RxViewModel(configRepository, dispatchers) {

    /** The location the user chose; null while none is chosen. */
    val selectedLocation: LiveData<Nominatim?> = MutableLiveData()

    /** The chosen location in the form the restaurant list is searched with. */
    val selectedRestaurantListLocation: LiveData<RestaurantListLocation?> = MediatorLiveData()

    /** True when the start found neither the device's position nor a recent address. */
    val noLocationSelected: LiveData<Boolean> = MutableLiveData()

    /** The device is in a country the app does not serve. */
    val unsupportedCountry = SingleLiveEvent<Unit>()

    val locationPermissionRequired: LiveData<Unit> = SingleLiveEvent()

    val requestError = SingleLiveEvent<RequestError>()

    /** The country was changed while the list was open. */
    val countryChanges: LiveData<Country> = SingleLiveEvent()

    /** The chosen street needs a house number: the address to complete in the search field. */
    val houseNumberRequired: LiveData<String> = SingleLiveEvent()

    val fragmentVisible: LiveData<Boolean> = MutableLiveData(false)

    val query: LiveData<String> = MutableLiveData()

    /** The rows of the suggestion panel. */
    val suggestions: LiveData<List<Nominatim>> = MutableLiveData(emptyList())

    /** Loading suggestions or the chosen address's details. */
    val loading: LiveData<Boolean> = MutableLiveData(false)

    val countryList: List<Country>?
        get() = configRepository.getCountryList().value

    private var lastCountry: Country? = null
    private var currentLocation: UserLocationNominatim? = null
    private var googleSuggestions: List<AutocompleteNominatim> = emptyList()
    private var predictJob: Job? = null
    private var initialLocationJob: Job? = null

    init {
        mediator(selectedRestaurantListLocation).addSource(selectedLocation) { nominatim ->
            mutable(selectedRestaurantListLocation).value = nominatim?.let { toRestaurantListLocation(it) }
            if (nominatim is UserLocationNominatim) currentLocation = nominatim
        }
        mediator(selectedRestaurantListLocation).addSource(configRepository.country) { country ->
            val previous = lastCountry
            lastCountry = country
            if (previous != null && country != null && previous.isoCode != country.isoCode) {
                mutable(countryChanges).value = country
                mutable(query).value = null
                currentLocation = null
                loadInitialLocation(false)
            }
        }
        loadInitialLocation(true)
    }

    /**
     * Finds the start location: the device's position when useLocationServices (asking for the
     * permission when needed), otherwise the last searched address. A location the user chooses
     * meanwhile wins: the search stops.
     */
    fun loadInitialLocation(useLocationServices: Boolean) {
        initialLocationJob?.cancel()
        initialLocationJob = launch {
            loadInitialLocationCoroutine(useLocationServices)
            showSuggestions(query.value)
        }
    }

    /** Stops the search for the start location while it runs; the location stays as it is. */
    fun cancelLocationRequest() {
        initialLocationJob?.cancel()
    }

    fun setFragmentVisible(visible: Boolean) {
        mutable(fragmentVisible).value = visible
        if (visible) showSuggestions(query.value)
    }

    /**
     * Shows the suggestions for the typed text. Google is asked once typing pauses.
     */
    fun predict(text: String) {
        mutable(query).value = text
        googleSuggestions = emptyList()
        showSuggestions(text)
        predictJob?.cancel()
        if (text.isBlank()) return
        val country = configRepository.country.value ?: return
        predictJob = launch {
            delay(PREDICT_DELAY_MILLIS)
            mutable(loading).postValue(true)
            val response = try {
                autocompleteRepository.get(
                    GoogleAutocompleteParams(googleKey, text, language.iso, country.isoCode)
                )
            } finally {
                mutable(loading).postValue(false)
            }
            response.requestError?.let { requestError.postValue(it) }
            if (query.value == text) {
                googleSuggestions = response.successBody.orEmpty()
                showSuggestions(text)
            }
        }
    }

    /**
     * Searches for the typed text: as a postcode when it is one, else the first suggestion, else
     * the addresses geocoding finds (one is taken at once, several are offered).
     */
    fun submit() {
        val text = query.value?.trim().orEmpty()
        if (text.isEmpty()) return
        val country = configRepository.country.value ?: return
        postcodeNominatim(country, text)?.let { return submit(it) }
        googleSuggestions.firstOrNull()?.let { return submit(it) }
        predictJob?.cancel()
        launch {
            mutable(loading).postValue(true)
            val response = geocodeRepository.get(GeocodeParams(googleKey, text, language.iso), country.isoCode)
            mutable(loading).postValue(false)
            response.requestError?.let { requestError.postValue(it) }
            val found = response.successBody.orEmpty()
            if (found.size == 1) {
                submit(found.first())
            } else {
                mutable(suggestions).postValue(found)
            }
        }
    }

    /**
     * Lists restaurants for value. A suggestion first gets its details; the device position row is
     * found first when it has none yet.
     */
    fun submit(value: Nominatim) {
        when {
            value is NominatimListDecoration -> return
            value is UserLocationNominatim && value.locationResult !is UserLocationSuccess -> loadInitialLocation(true)
            value is AutocompleteNominatim && !value.hasDetails -> launch {
                mutable(loading).postValue(true)
                val response = detailsRepository.get(value, googleKey, language.iso)
                mutable(loading).postValue(false)
                response.requestError?.let { requestError.postValue(it) }
                response.successBody?.let { detailed -> select(detailed) }
            }
            else -> select(value)
        }
    }

    /**
     * Lists restaurants for the chosen delivery area of the searched postcode.
     */
    fun selectSubArea(subArea: RestaurantListSubArea) {
        val country = configRepository.country.value ?: return
        val searched = selectedRestaurantListLocation.value
        submit(
            SubAreaNominatim(
                country.isoCode,
                subArea.id,
                subArea.name,
                searched?.formattedAddress ?: "",
                searched?.latitude,
                searched?.longitude
            )
        )
    }

    /**
     * The saved addresses of the account come and go with logging in and out.
     */
    fun authenticationStatusChanged() {
        showSuggestions(query.value)
    }

    /**
     * A street chosen without house number is put back in the search field when restaurants are
     * found by position, since the street alone gives no exact position.
     */
    private fun select(value: Nominatim) {
        val country = configRepository.country.value
        if (value is AutocompleteNominatim && country != null && searchesByCoordinates(country) &&
            value.street != null && value.houseNumber == null
        ) {
            mutable(houseNumberRequired).postValue(value.formattedAddress)
            return
        }
        initialLocationJob?.cancel()
        mutable(selectedLocation).postValue(value)
        mutable(fragmentVisible).postValue(false)
    }

    /**
     * Without typed text: the device position row, the account's addresses and the recent
     * addresses. With text: the postcode it is, then Google's suggestions with Google's logo.
     */
    private fun showSuggestions(text: String?) {
        val country = configRepository.country.value ?: return
        if (!text.isNullOrBlank()) {
            val rows = mutableListOf<Nominatim>()
            postcodeNominatim(country, text.trim())?.let { rows.add(it) }
            if (googleSuggestions.isNotEmpty()) {
                rows.add(NominatimListDecoration(DecorationType.SUGGESTIONS))
                rows.addAll(googleSuggestions)
                rows.add(NominatimListDecoration(DecorationType.BY_GOOGLE))
            }
            mutable(suggestions).postValue(rows)
            return
        }
        launch {
            val rows = mutableListOf<Nominatim>()
            rows.add(currentLocation ?: UserLocationNominatim(country.isoCode, LocationPermissionRequired, null))
            val user = userRepository.user
            if (user.isLoggedIn) {
                user.addresses.orEmpty().forEach { address ->
                    rows.add(UserAddressNominatim(country.isoCode, address.street, address.houseNumber, address.postcode, address.city))
                }
            }
            val history = locationHistoryRepository.getSuspending(country.isoCode, HISTORY_SIZE).orEmpty()
            if (history.isNotEmpty()) {
                rows.add(NominatimListDecoration(DecorationType.RECENTS))
                rows.addAll(history)
            }
            if (query.value.isNullOrBlank()) mutable(suggestions).postValue(rows)
        }
    }

    /**
     * The text as a postcode of the country, or null when it is none.
     */
    private fun postcodeNominatim(country: Country, text: String): PostcodeNominatim? =
        if (country.lenientPostcodeRegex.matches(text)) PostcodeNominatim(country.isoCode, text) else null

    private fun searchesByCoordinates(country: Country) = country.isPolygonOnly() || country.useCoordinatesOnly()

    /**
     * Restaurants are searched by postcode (or delivery area) where the location has one and the
     * country searches by postcode, otherwise by position. A location with neither gives null.
     */
    private fun toRestaurantListLocation(nominatim: Nominatim): RestaurantListLocation? {
        var deliveryAreaId: String? = null
        var deliveryAreaName: String? = null
        val postcode = when (nominatim) {
            is PostcodeNominatim -> nominatim.postcode
            is UserLocationNominatim -> nominatim.postcode
            is UserAddressNominatim -> nominatim.postcode
            is AutocompleteNominatim -> nominatim.postcode
            is GeocodeNominatim -> nominatim.postcode
            is SubAreaNominatim -> {
                deliveryAreaId = nominatim.areaId
                deliveryAreaName = nominatim.areaName
                nominatim.areaId
            }
            is LocationHistoryNominatim -> {
                deliveryAreaId = nominatim.deliveryAreaId
                deliveryAreaName = nominatim.deliveryAreaName
                nominatim.deliveryAreaId ?: nominatim.postcode
            }
            else -> null
        }?.takeIf { it.isNotBlank() }
        val latitude = nominatim.latitude
        val longitude = nominatim.longitude
        val country = configRepository.country.value
        val byCoordinates = country != null && searchesByCoordinates(country)

        return if (latitude != null && longitude != null && (postcode == null || byCoordinates)) {
            LatLonRestaurantListLocation(nominatim.formattedAddress, latitude, longitude, nominatim, deliveryAreaId, deliveryAreaName)
        } else if (postcode != null) {
            PostcodeRestaurantListLocation(nominatim.formattedAddress, postcode, latitude, longitude, nominatim, deliveryAreaId, deliveryAreaName)
        } else {
            null
        }
    }

    private companion object {
        const val PREDICT_DELAY_MILLIS = 300L
        const val HISTORY_SIZE = 5
    }
}
