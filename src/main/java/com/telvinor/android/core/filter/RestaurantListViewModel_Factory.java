/*
 * Dagger factory that builds RestaurantListViewModel from four providers. The providers are only
 * stored by the constructor or the static create; nothing is requested from them until get(),
 * which asks each provider for a value and builds a new view model, so every get() call returns a
 * fresh instance.
 */
package com.telvinor.android.core.filter;

import com.telvinor.android.repositories.CoroutineContextProvider;
import com.telvinor.android.repositories.config.CountriesRepository;
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RestaurantListViewModel_Factory implements Factory<RestaurantListViewModel> {
   private final Provider<CountriesRepository> countriesRepositoryProvider;

   private final Provider<RestaurantListRepository> restaurantsRepositoryProvider;

   private final Provider<LocationHistoryRepository> historyRepositoryProvider;

   private final Provider<CoroutineContextProvider> dispatchersProvider;

   public RestaurantListViewModel_Factory(
      Provider<CountriesRepository> countriesRepositoryProvider,
      Provider<RestaurantListRepository> restaurantsRepositoryProvider,
      Provider<LocationHistoryRepository> historyRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.countriesRepositoryProvider = countriesRepositoryProvider;
    this.restaurantsRepositoryProvider = restaurantsRepositoryProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public RestaurantListViewModel get() {
    // Each provider fills one constructor argument, in the order countries, restaurant list,
    // location history, coroutine context.
    return new RestaurantListViewModel(
        countriesRepositoryProvider.get(), restaurantsRepositoryProvider.get(), historyRepositoryProvider.get(), dispatchersProvider.get());
  }

  /**
   * Same as calling the constructor; no provider is queried here.
   */
  public static RestaurantListViewModel_Factory create(
      Provider<CountriesRepository> countriesRepositoryProvider,
      Provider<RestaurantListRepository> restaurantsRepositoryProvider,
      Provider<LocationHistoryRepository> historyRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new RestaurantListViewModel_Factory(countriesRepositoryProvider, restaurantsRepositoryProvider, historyRepositoryProvider, dispatchersProvider);
  }
}
