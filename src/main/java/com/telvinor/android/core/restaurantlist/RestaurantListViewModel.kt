package com.telvinor.android.core.restaurantlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Cuisine
import com.telvinor.android.repositories.config.country.filterConfiguration
import com.telvinor.android.repositories.deliveryarea.fallback.RestaurantListAddress
import com.telvinor.android.repositories.deliveryarea.fallback.RestaurantListSubArea
import com.telvinor.android.repositories.enums.OrderMode
import com.telvinor.android.repositories.enums.SortingValue
import com.telvinor.android.repositories.favorite.FavoriteRepository
import com.telvinor.android.repositories.favorite.model.NewFavorite
import com.telvinor.android.repositories.location.model.PostcodeNominatim
import com.telvinor.android.repositories.location.model.RestaurantListLocation
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository
import com.telvinor.android.repositories.restaurant.RestaurantListRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListResponse
import com.telvinor.android.repositories.restaurant.model.RestaurantList
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem
import com.telvinor.android.repositories.restaurant.model.emptyRestaurantList
import com.telvinor.android.repositories.restaurant.model.toRestaurantList
import com.telvinor.android.repositories.service.EmergencyMessage
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.util.SingleLiveEvent

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RestaurantListViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val restaurantsRepository: RestaurantListRepository,
    private val historyRepository: LocationHistoryRepository,
    private val favoriteRepository: FavoriteRepository,
    val dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    companion object {
        val DELIVERY_SORTING_OPTIONS = listOf(
            SortingValue.BEST_MATCH_DELIVERY,
            SortingValue.REVIEW,
            SortingValue.DISTANCE,
            SortingValue.DELIVERY_COST,
            SortingValue.ESTIMATED_DELIVERY_TIME,
            SortingValue.AVERAGE_PRICE,
            SortingValue.MINIMAL_ORDER,
            SortingValue.ALPHABETICAL
        )

        val PICKUP_SORTING_OPTIONS = listOf(
            SortingValue.DISTANCE,
            SortingValue.BEST_MATCH_PICKUP,
            SortingValue.REVIEW,
            SortingValue.AVERAGE_PRICE,
            SortingValue.ALPHABETICAL
        )

        val DEFAULT_SORTING_DELIVERY = SortingValue.BEST_MATCH_DELIVERY
        val DEFAULT_SORTING_PICKUP = SortingValue.DISTANCE
    }

    private var currentDeliveryMessage: String? = null
    private var currentPickupMessage: String? = null

    // Holds banner delivery message
    private var deliveryBannerValue: String? = null
    // Holds banner pickup message
    private var pickupBannerValue: String? = null

    private var orderMode = OrderMode.DELIVERY

    private var loadRestaurantsJob: Job? = null

    /**
     * This throws for DELIVERY_AND_PICKUP. Only DELIVERY and PICKUP are valid here.
     */
    private fun getDefaultSortingValue() = when (orderMode) {
        OrderMode.DELIVERY -> DEFAULT_SORTING_DELIVERY
        OrderMode.PICKUP -> DEFAULT_SORTING_PICKUP
        else -> error("order mode should be DELIVERY or PICKUP")
    }

    /**
     * This starts at the delivery default, matching the initial order mode.
     */
    private var currentFilterSortingValue = DEFAULT_SORTING_DELIVERY

    /**
     * This bunch of live data variables controls the pipeline to build on each change
     * the restaurants needed to show in the UI.
     */
    val filters: LiveData<List<RestaurantListTransformation<*>>> = MediatorLiveData()
    val filterResultCount: LiveData<Int> = MediatorLiveData()
    val filterSortingValueChanged = SingleLiveEvent<Boolean>()
    val allRestaurants: LiveData<RestaurantList> = MediatorLiveData()
    private val prefilteredRestaurantList: LiveData<RestaurantList> = MediatorLiveData()
    val filteredRestaurants: LiveData<RestaurantList> = MediatorLiveData()
    val restaurantList: LiveData<List<RestaurantListCard>> = MediatorLiveData()
    // true when some restaurants are filtered, false otherwise
    val filtersActive: LiveData<Boolean> = MediatorLiveData()

    val requestError: SingleLiveEvent<RequestError> = SingleLiveEvent()
    val emergencyMessage: SingleLiveEvent<EmergencyMessage> = SingleLiveEvent()

    val restaurantListAddress = MediatorLiveData<RestaurantListAddress>()
    val locationText = MediatorLiveData<String>()

    val filterFragmentVisible: LiveData<Boolean> = MutableLiveData()
    val subAreaRequired: LiveData<List<RestaurantListSubArea>> = SingleLiveEvent()
    val cuisines: LiveData<List<Cuisine>> = MediatorLiveData()
    val bannerMessage: LiveData<String?> = MutableLiveData()

    val pickupSupported: LiveData<Boolean> =
        Transformations.map(configRepository.country) { country -> country.pickupEnabled }

    /**
     * These are sixteen placeholder cards shown while loading.
     */
    private val skeletonList: List<RestaurantListCard> =
        listOf(
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton(),
            RestaurantListCard.Skeleton()
        )

    init {
        // Filters are rebuilt per country because minimum order and delivery cost options come
        // from the country filter configuration.
        mediator(filters).addSource(configRepository.country) {
            initFilters()
        }

        // Placeholder cards are shown until the first list arrives. loadRestaurants shows them
        // again on each load.
        mutable(restaurantList).postValue(skeletonList)

        // A new restaurant list refreshes both the preview and the visible list, so the current
        // filters apply to fresh results at once.
        mediator(prefilteredRestaurantList).addSource(allRestaurants) { list ->
            mutable(prefilteredRestaurantList).postValue(filterRestaurants(list))
            // filterRestaurants updated the filter counters in place, so posting the same list
            // again notifies filter observers of the new counts. It also re-runs the filters
            // source below.
            mutable(filters).postValue(filters.value)
        }
        mediator(filteredRestaurants).addSource(allRestaurants) { list ->
            mediator(filteredRestaurants).postValue(filterRestaurants(list))
        }
        // Any filter change, including reposting the same list, recomputes the preview only.
        mediator(prefilteredRestaurantList).addSource(filters) {
            mediator(prefilteredRestaurantList).postValue(filterRestaurants())
        }
        // Cards are built with the order mode current at emission time.
        mediator(restaurantList).addSource(filteredRestaurants) { list ->
            mediator(restaurantList).postValue(
                list?.toCardList(country, language, orderMode)
            )
        }

        mediator(cuisines).addSource(filteredRestaurants) { updateCuisines(it) }

        // The count follows the preview, so it shows the result before filters are confirmed.
        mediator(filterResultCount).addSource(prefilteredRestaurantList) { list ->
            mediator(filterResultCount).postValue(list.size)
        }

        // Both sources are needed because either side of the comparison can change.
        mediator(filtersActive).addSource(filteredRestaurants) { updateFiltersActive() }
        mediator(filtersActive).addSource(allRestaurants) { updateFiltersActive() }

        mediator(allRestaurants).addSource(configRepository.country) {
            // The list is only cleared when it has items, to avoid an extra empty emission on each
            // country change.
            if (!allRestaurants.value.isNullOrEmpty()) {
                mutable(allRestaurants).postValue(emptyRestaurantList())
            }
        }

        mediator(restaurantListAddress).addSource(configRepository.country) {
            mutable(restaurantListAddress).postValue(null)
        }

        mediator(locationText).addSource(configRepository.config) {
            mutable(locationText).postValue(null)
        }
    }

    /**
     * The following function is the actual pipeline that creates the list of restaurants applying the
     * filters and transformations.
     *
     * Note that the counters for each radio and checkbox filter get updated also here. The counter of
     * a filter shows how many restaurants are left when all the other filters are applied, so the
     * filter the counters are updated for is excluded of the operation.
     */
    internal fun filterRestaurants(
        restaurants: RestaurantList = allRestaurants.value ?: emptyRestaurantList()
    ): RestaurantList {
        // We filter the restaurant list based on the order mode first. Leave it immutable
        // to use this list for counting the number of restaurants of each filter later.
        val baseList = restaurants.filter(orderMode)

        // Update the counters of each radio filter. This only modifies the filter count
        // and not the actual filtered result.
        filters.value?.filterIsInstance<RadioTransformation>()?.forEach { radioFilter1 ->

            // Begin with a list AFTER applying the filters based "OrderMode". For each
            // radio filter, we should exclude all the other filters but the one currently
            // being processed. The exclusion is made with ===. IMPORTANT not using equals since
            // that applies the data class comparison implemented by default.
            var filteredList = RestaurantList(baseList)
            filters.value?.filter { it !== radioFilter1 }?.forEach { radioFilter ->
                filteredList = radioFilter.transform(filteredList)
            }
            radioFilter1.updateCounters(filteredList)
        }

        // Do the same for checkBox filters (each active, excluded)
        filters.value?.filterIsInstance<CheckboxTransformation>()?.forEach { checkboxFilter1 ->
            var filteredList = RestaurantList(baseList)
            filters.value?.filter { it !== checkboxFilter1 }?.forEach {
                filteredList = it.transform(filteredList)
            }
            checkboxFilter1.updateCounters(filteredList)
        }

        // Apply the filters with actual selected values to obtain the current visible list
        var filteredList = baseList
        // Filters run in list order. The favorite sort at the end is stable, so order within the
        // favorite and non-favorite groups survives.
        filters.value?.forEach { filter ->
            filteredList = filter.transform(filteredList)
        }

        // promoted restaurants are only shown as promoted when sorting by best match for delivery
        filteredList = filteredList
            .map { item -> item.withPromotedVisible(currentFilterSortingValue == SortingValue.BEST_MATCH_DELIVERY) }
            .toRestaurantList()

        // put favorite items to the top of the list
        return filteredList
            .sortedByDescending { item -> item.isFavorite }
            .toRestaurantList()
    }

    private fun initFilters() {
        val country = configRepository.country.value
        currentFilterSortingValue = getDefaultSortingValue()
        // This uses setValue rather than postValue so that filterRestaurants(), called right after
        // in resetFilters and setOrderMode, already sees the rebuilt list. LiveData then requires
        // the main thread here.
        mutable(filters).value = when (orderMode) {
            OrderMode.DELIVERY -> {
                listOf(
                    SortingTransformation(
                        DELIVERY_SORTING_OPTIONS,
                        DEFAULT_SORTING_DELIVERY
                    ),
                    MinimumOrderAmountFilterTransformation(
                        country?.filterConfiguration?.minimumOrderAmount ?: emptyList()
                    ),
                    DeliveryCostFilterTransformation(
                        country?.filterConfiguration?.deliveryCosts ?: emptyList()
                    ),
                    RatingFilterTransformation(),
                    DiscountFilterTransformation()
                )
            }

            OrderMode.PICKUP -> {
                listOf(
                    SortingTransformation(
                        PICKUP_SORTING_OPTIONS,
                        DEFAULT_SORTING_PICKUP
                    ),
                    RatingFilterTransformation(),
                    DiscountFilterTransformation()
                )
            }

            // Mixed mode has no filter set, so it is rejected here.
            OrderMode.DELIVERY_AND_PICKUP -> error("Ordermode should not be DELIVERY_AND_PICKUP")
        }
    }

    private fun updateCuisines(list: RestaurantList) {
        // Only cuisines of restaurants in the current order mode are offered, each id once.
        val restaurantCuisines = list.filter(orderMode)
            .flatMap { it.cuisinesList }
            .distinctBy { it.id }
        // keep the order of the country cuisines, only those offered by the listed restaurants
        val cuisineFilter = country.cuisines
            .mapNotNull { cuisine -> restaurantCuisines.firstOrNull { it.id == cuisine.id } }

        // The "all" entry always comes first, followed by the country order.
        mutable(cuisines).postValue(listOf(Cuisine.CUISINE_ALL) + cuisineFilter)
    }

    fun resetFilters() {
        currentFilterSortingValue = getDefaultSortingValue()
        initFilters()
        // This posts straight to the visible list because the rebuilt filters should apply without
        // confirmation.
        mutable(filteredRestaurants).postValue(filterRestaurants())
    }

    private fun updateFiltersActive() {
        mediator(filtersActive).postValue(
            // missing lists count as empty
            filteredRestaurants.value?.size
                ?: 0 != allRestaurants.value?.filter(orderMode)?.size ?: 0
        )
    }

    fun confirmFilters() {
        // Filter changes only recompute the preview list and its count. The visible list changes
        // only here, when the preview is published.
        mutable(filteredRestaurants).postValue(prefilteredRestaurantList.value)
        TakeawayLog.log(
            "Applied restaurant filters. All restaurants: ${allRestaurants.value?.size}, " +
                "filtered restaurants: ${prefilteredRestaurantList.value?.size}, " +
                "filters: [${
                    filters.value?.joinToString(", ") { filter -> "${filter.javaClass.simpleName}=${filter.currentValue}" }
                }]"
        )
    }

    fun loadRestaurants(location: RestaurantListLocation) {
        // Each load resets filters to the defaults of the current mode and clears cuisines until
        // the new list is filtered.
        initFilters()
        mutable(restaurantList).postValue(skeletonList)
        mutable(cuisines).postValue(emptyList())
        loadRestaurantsJob?.cancel()
        loadRestaurantsJob = launch {
            // Favorites are read before the request, so isFavorite is already set when the list is
            // first posted.
            val favoritesId = favoriteRepository
                .get(country.countryInternalCode)
                .map { favorite -> favorite.id }
            val response = restaurantsRepository.getRestaurants(location)
            loadRestaurantsResponse(location, response, favoritesId)
        }
    }

    private suspend fun loadRestaurantsResponse(
        location: RestaurantListLocation,
        response: RequestResponse<*>,
        favoritesId: List<String>
    ) {
        response.successBody?.let { body ->

            (body as RestaurantListResponse).searchedLocation?.let { searchedLocation ->
                // show the searched address unless a sub area has to be selected
                if (body.subareas?.isNotEmpty() == true) {
                    // a sub area has to be selected first, so the searched location is not set here
                } else {
                    // The searched address and location text are only set when no sub area has to
                    // be chosen.
                    mutable(restaurantListAddress).postValue(searchedLocation)
                    // For postcode searches the city is appended. trim removes the separating
                    // space when the city part is blank.
                    mutable(locationText).postValue(
                        if (location.nominatim is PostcodeNominatim)
                            "${location.formattedAddress} ${searchedLocation.cityCapitalized}".trim()
                        else
                            location.formattedAddress
                    )
                }
            }

            body.restaurantsList?.also {
                // Favorite and promoted flags are set before posting, so the first emission is
                // already sorted and marked correctly.
                val allRestaurantsList: List<RestaurantListItem> = it
                    .withCuisines(country.cuisines)
                    .map { restaurant ->
                        restaurant.copy(
                            isFavorite = favoritesId.contains(restaurant.id)
                        ).withPromotedVisible(
                            currentFilterSortingValue == SortingValue.BEST_MATCH_DELIVERY
                        )
                    }
                mutable(allRestaurants).postValue(
                    allRestaurantsList.toRestaurantList()
                )

                // For postcode locations, the city of the searched location is added to the
                // address stored in the location history
                val formattedAddress = if (location.nominatim is PostcodeNominatim)
                    body.searchedLocation
                        ?.takeIf { address -> address.city != null }
                        ?.let { address ->
                            location.formattedAddress + " ${address.cityCapitalized}"
                        }
                else
                    location.formattedAddress
                // This stays null when lookupPostcode is null.
                val targetPostcode = location.lookupPostcode?.let { country.matchPostcode(it) }
                // History is only written when the location has a nominatim and it converts to a
                // history entry. For a postcode without a city, formattedAddress is null here.
                location.nominatim
                    ?.asLocationHistoryNominatim(location, formattedAddress, targetPostcode)
                    ?.let { currentLocation ->
                        historyRepository.add(currentLocation)
                    }
            }

            /*
             * Check to display the banner is done this way because
             * each banner info is independent and the restaurant list
             * response may not contain anyone.
             */
            if (currentDeliveryMessage != body.bannerMessage?.deliveryMessage) {
                // Keep banner delivery message in case need to post it when PICKUP -> DELIVERY
                deliveryBannerValue = body.bannerMessage?.deliveryMessage
                // The banner is only shown in the matching mode. The stored value is reused when
                // setOrderMode switches modes.
                if (orderMode == OrderMode.DELIVERY) {
                    postBannerMessage(
                        currentDeliveryMessage,
                        deliveryBannerValue
                    )
                }
                // This is updated after posting, so postBannerMessage compares the previous text
                // with the new one.
                currentDeliveryMessage =
                    body.bannerMessage?.deliveryMessage
            }

            if (currentPickupMessage != body.bannerMessage?.pickupMessage) {
                // Keep banner pickup message in case need to post it when DELIVERY -> PICKUP
                pickupBannerValue = body.bannerMessage?.pickupMessage
                if (orderMode == OrderMode.PICKUP) {
                    postBannerMessage(
                        currentPickupMessage,
                        pickupBannerValue
                    )
                }
                currentPickupMessage =
                    body.bannerMessage?.pickupMessage
            }

            // A success body without a restaurant list still shows the entered address and empties
            // the list.
            if (body.restaurantsList == null) {
                mutable(locationText).postValue(location.formattedAddress)
                clearRestaurants()
            }

            body.subareas?.also {
                mutable(subAreaRequired).postValue(it)
            }
        }
        // Errors and emergency messages are posted whether or not a success body was processed.
        response.requestError?.also { requestError.postValue(it) }
        response.emergencyMessage?.also { emergencyMessage.postValue(it) }
    }

    fun clearRestaurants() {
        mutable(allRestaurants).postValue(emptyRestaurantList())
    }

    /**
     * This blocks the calling thread until the repository returns.
     */
    fun getFavorite(id: String): NewFavorite? = favoriteRepository.getByIdBlocking(id)

    fun notifyFavoritesChanged() {
        // Without a country or loaded restaurants there is nothing to re-mark.
        if (configRepository.country.value == null) return
        if (allRestaurants.value.isNullOrEmpty()) return
        launch {
            val favorites = favoriteRepository
                .get(country.countryInternalCode)
                .map { favorite -> favorite.id }
            // The whole list gets the fresh favorite flags, so later filtering keeps them.
            // Favorites move to the top through filterRestaurants.
            mutable(allRestaurants).postValue(
                allRestaurants.value
                    ?.map { item ->
                        item.copy(isFavorite = favorites.contains(item.id))
                    }?.toRestaurantList()
                    ?: emptyRestaurantList()
            )
        }
    }

    fun setOrderMode(orderMode: OrderMode) {
        // Setting the same mode again changes nothing.
        if (this.orderMode != orderMode) {
            this.orderMode = orderMode

            initFilters()
            // The new mode's filters apply immediately, without confirmation.
            mutable(filteredRestaurants).postValue(filterRestaurants())
            // The other mode's banner is passed as the current message. If both modes carry the
            // same text, nothing is posted and the shown banner stays. A null banner for the new
            // mode hides it.
            if (orderMode == OrderMode.DELIVERY)
                postBannerMessage(pickupBannerValue, deliveryBannerValue) else
                postBannerMessage(deliveryBannerValue, pickupBannerValue)
        }
    }

    fun <T> setFilterValue(filter: RestaurantListTransformation<T>, value: T) {
        // contains compares with equals, not identity. Filters outside the current set are
        // ignored.
        if (filters.value?.contains(filter) == true) {
            filter.currentValue = value
            if (filter is SortingTransformation) {
                // The change event fires only when the sorting value actually differs.
                if (currentFilterSortingValue != filter.currentValue) {
                    filterSortingValueChanged.invoke()
                    currentFilterSortingValue = filter.currentValue
                }
            }
            // Reposting the same list triggers the preview recompute.
            mutable(filters).postValue(filters.value)
        }
    }

    fun setFilterFragmentVisible(visible: Boolean) {
        mutable(filterFragmentVisible).value = visible
    }

    fun updateFavoritesData(favorites: List<RestaurantListItem>) {
        launch {
            // Without a country no favorite is updated.
            if (configRepository.country.value == null) return@launch
            for (dish in favorites) {
                val favorite = favoriteRepository.getById(dish.id)
                if (favorite != null) {
                    favorite.name = dish.name
                    favorite.logoURL = dish.logoImageUrl
                    val street = dish.address.street
                    val city = dish.address.city
                    // For example, street "Main St" and city "Town" give "Main St, Town". A street
                    // alone is kept as is. Without a street the address becomes empty.
                    when {
                        !street.isNullOrEmpty() && !city.isNullOrEmpty() -> {
                            favorite.address = "$street, $city"
                        }
                        !street.isNullOrEmpty() -> {
                            favorite.address = street
                        }
                        else ->
                            favorite.address = ""
                    }
                    // Cuisines are joined with a comma and no space.
                    favorite.cuisines = dish.cuisines.joinToString(",")
                    favoriteRepository.update(favorite)
                }
            }
        }
    }

    /**
     *  Get a restaurant item from all restaurants
     *  @param restaurantId the rid of the restaurant
     *  @return the corresponding restaurant item to the given rid else null if not exists
     */
    fun getRestaurantListItem(restaurantId: String) = allRestaurants.value?.let { restaurants ->
        restaurants.firstOrNull { it.id == restaurantId }
    }

    /**
     * Method posts the right banner message
     */
    internal fun postBannerMessage(currentMessage: String?, newMessage: String?) {
        // When the message is null the banner is hidden. When it equals the current message
        // nothing is posted, so the banner keeps its state.
        when {
            newMessage == null -> {
                mutable(bannerMessage).postValue(null) // Hide Banner in every situation
            }
            // Check if not the same message to not display twice
            currentMessage == null || newMessage != currentMessage -> {
                mutable(bannerMessage).postValue(newMessage)
            }
        }
    }

    /**
     * Method to hide the banner message
     */
    fun hideBannerMessage(orderMode: OrderMode) {
        // If both banner message texts are the same
        if (deliveryBannerValue == pickupBannerValue) {
            // A text shared by both modes is cleared for both, so switching mode does not bring it
            // back.
            deliveryBannerValue = null
            pickupBannerValue = null
        } else { // Else only current OrderMode text to hide
            if (orderMode == OrderMode.DELIVERY)
                deliveryBannerValue = null else
                pickupBannerValue = null
        }
        mutable(bannerMessage).postValue(null)
    }
}
