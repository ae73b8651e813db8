/*
 * Builds a new MenuViewModel on each call to get, passing it one value from each of five stored
 * javax.inject Providers. The constructor or create only captures those providers and resolves
 * nothing. Since no view model is cached here, every get returns a separate instance built from
 * fresh provider calls.
 */
package com.telvinor.android.core.menu;

import com.telvinor.android.repositories.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.menu.MenuRepository;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;
import com.telvinor.android.repositories.time.ServerTimeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MenuViewModel_Factory implements Factory<MenuViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<MenuRepository> menuRepositoryProvider;

  private final Provider<RestaurantRepository> restaurantRepositoryProvider;

  private final Provider<ServerTimeRepository> serverTimeRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  /**
   * Providers are stored as given and are not checked for null until get uses them, where a null
   * one throws a NullPointerException.
   */
  public MenuViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<ServerTimeRepository> serverTimeRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.menuRepositoryProvider = menuRepositoryProvider;
    this.restaurantRepositoryProvider = restaurantRepositoryProvider;
    this.serverTimeRepositoryProvider = serverTimeRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  /**
   * Each call reads all five providers in argument order, matching the MenuViewModel constructor's
   * parameters, and returns a new view model. A throwing provider stops construction before the
   * view model exists.
   */
  @Override
  public MenuViewModel get() {
    return new MenuViewModel(configRepositoryProvider.get(), menuRepositoryProvider.get(), restaurantRepositoryProvider.get(), serverTimeRepositoryProvider.get(), dispatchersProvider.get());
  }

  /**
   * Does the same as calling the constructor, so callers can obtain the factory through a static
   * method.
   */
  public static MenuViewModel_Factory create(Provider<ConfigRepository> configRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<ServerTimeRepository> serverTimeRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new MenuViewModel_Factory(configRepositoryProvider, menuRepositoryProvider, restaurantRepositoryProvider, serverTimeRepositoryProvider, dispatchersProvider);
  }
}
