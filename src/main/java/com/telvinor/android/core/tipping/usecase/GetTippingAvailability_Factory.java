/*
 * Supplies GetTippingAvailability instances to Dagger by holding a Provider for each of its five
 * dependencies. Unlike the splash factory it does no field injection. get() resolves all five
 * providers and passes the results straight to the constructor. create is a static shorthand for
 * the public constructor.
 */
package com.telvinor.android.core.tipping.usecase;

import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.orderdetails.OrderDetailsRepository;
import com.telvinor.android.repositories.tipping.Tipping;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetTippingAvailability_Factory implements Factory<GetTippingAvailability> {
  private final Provider<OrderDetailsRepository> orderDetailsRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<ClientIdsRepository> clientIdsRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Tipping> tippingProvider;

  /**
   * Stores the providers without calling them, so building the factory never triggers construction
   * of any repository or of Tipping.
   */
  public GetTippingAvailability_Factory(
      Provider<OrderDetailsRepository> orderDetailsRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Tipping> tippingProvider) {
    this.orderDetailsRepositoryProvider = orderDetailsRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.clientIdsRepositoryProvider = clientIdsRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.tippingProvider = tippingProvider;
  }

  @Override
  public GetTippingAvailability get() {
    // Creates a new instance on every call and calls each provider once, in order: order details,
    // config, client ids, user, tipping. Sharing of those objects between instances depends only
    // on the providers' scoping.
    return new GetTippingAvailability(orderDetailsRepositoryProvider.get(), configRepositoryProvider.get(), clientIdsRepositoryProvider.get(), userRepositoryProvider.get(), tippingProvider.get());
  }

  public static GetTippingAvailability_Factory create(
      Provider<OrderDetailsRepository> orderDetailsRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Tipping> tippingProvider) {
    // Passes the providers through unchanged, with no null validation.
    return new GetTippingAvailability_Factory(orderDetailsRepositoryProvider, configRepositoryProvider, clientIdsRepositoryProvider, userRepositoryProvider, tippingProvider);
  }
}
