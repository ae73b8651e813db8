/*
 * Builds CheckoutViewModel instances for dependency injection. The constructor or create stores
 * eight javax.inject Providers. Each call to get asks every provider for a value and passes the
 * eight results, in a fixed order, to a new CheckoutViewModel. The factory keeps no view model
 * itself, so each get returns a separate instance.
 */
package com.telvinor.android.core.checkout;

import com.telvinor.android.core.checkout.converter.TakeawayPayAllowanceModelConverter;
import com.telvinor.android.core.checkout.usecase.GetUserInfo;
import com.telvinor.android.repositories.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.idealbanks.IdealBanksRepository;
import com.telvinor.android.repositories.menu.MenuRepository;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;
import com.telvinor.android.repositories.time.ServerTimeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckoutViewModel_Factory implements Factory<CheckoutViewModel> {
  /**
   * Each field is a Provider rather than a value, so dependencies are resolved only when get runs
   * and are requested again on every call.
   */
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<MenuRepository> menuRepositoryProvider;

  private final Provider<GetUserInfo> getUserInfoProvider;

  private final Provider<RestaurantRepository> restaurantRepositoryProvider;

  private final Provider<IdealBanksRepository> idealBanksRepositoryProvider;

  private final Provider<ServerTimeRepository> serverTimeRepositoryProvider;

  private final Provider<CoroutineContextProvider> dispatchersProvider;

  private final Provider<TakeawayPayAllowanceModelConverter> takeawayPayAllowanceConverterProvider;

  /**
   * Accepts the providers as given, with no null checks, so a null one surfaces as a
   * NullPointerException on the first get.
   */
  public CheckoutViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider, Provider<GetUserInfo> getUserInfoProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<IdealBanksRepository> idealBanksRepositoryProvider,
      Provider<ServerTimeRepository> serverTimeRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider,
      Provider<TakeawayPayAllowanceModelConverter> takeawayPayAllowanceConverterProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.menuRepositoryProvider = menuRepositoryProvider;
    this.getUserInfoProvider = getUserInfoProvider;
    this.restaurantRepositoryProvider = restaurantRepositoryProvider;
    this.idealBanksRepositoryProvider = idealBanksRepositoryProvider;
    this.serverTimeRepositoryProvider = serverTimeRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.takeawayPayAllowanceConverterProvider = takeawayPayAllowanceConverterProvider;
  }

  /**
   * Providers are read left to right in argument order, which matches the CheckoutViewModel
   * constructor's parameter order. All eight types differ, so a mismatched order would not
   * compile. If any provider throws, no view model is built, but the providers read before it have
   * still been called.
   */
  @Override
  public CheckoutViewModel get() {
    return new CheckoutViewModel(configRepositoryProvider.get(), menuRepositoryProvider.get(), getUserInfoProvider.get(), restaurantRepositoryProvider.get(), idealBanksRepositoryProvider.get(), serverTimeRepositoryProvider.get(), dispatchersProvider.get(), takeawayPayAllowanceConverterProvider.get());
  }

  /**
   * Does the same as the constructor, giving callers a static entry point that returns the
   * concrete factory type.
   */
  public static CheckoutViewModel_Factory create(Provider<ConfigRepository> configRepositoryProvider,
      Provider<MenuRepository> menuRepositoryProvider, Provider<GetUserInfo> getUserInfoProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<IdealBanksRepository> idealBanksRepositoryProvider,
      Provider<ServerTimeRepository> serverTimeRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider,
      Provider<TakeawayPayAllowanceModelConverter> takeawayPayAllowanceConverterProvider) {
    return new CheckoutViewModel_Factory(configRepositoryProvider, menuRepositoryProvider, getUserInfoProvider, restaurantRepositoryProvider, idealBanksRepositoryProvider, serverTimeRepositoryProvider, dispatchersProvider, takeawayPayAllowanceConverterProvider);
  }
}
