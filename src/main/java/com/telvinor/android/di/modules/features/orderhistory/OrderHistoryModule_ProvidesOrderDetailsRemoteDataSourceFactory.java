/*
 * Supplies an OrderDetailsRemoteDataSource to a Dagger graph by passing a RequestHelper to
 * OrderHistoryModule.providesOrderDetailsRemoteDataSource. There are two entry points: get(),
 * which looks the helper up through its Provider, and the static proxy, which takes a helper the
 * caller supplies.
 */
package com.telvinor.android.di.modules.features.orderhistory;

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;
import com.telvinor.android.repositories.orderdetails.datasource.OrderDetailsRemoteDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OrderHistoryModule_ProvidesOrderDetailsRemoteDataSourceFactory implements Factory<OrderDetailsRemoteDataSource> {
  private final OrderHistoryModule module;

  private final Provider<RequestHelper> requestHelperProvider;

  public OrderHistoryModule_ProvidesOrderDetailsRemoteDataSourceFactory(OrderHistoryModule module,
      Provider<RequestHelper> requestHelperProvider) {
    this.module = module;
    this.requestHelperProvider = requestHelperProvider;
  }

  /**
   * Fetches a RequestHelper and runs the module method afresh on every call. A null result makes
   * checkNotNull throw a NullPointerException with the message shown.
   */
  @Override
  public OrderDetailsRemoteDataSource get() {
    return Preconditions.checkNotNull(module.providesOrderDetailsRemoteDataSource(requestHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static OrderHistoryModule_ProvidesOrderDetailsRemoteDataSourceFactory create(
      OrderHistoryModule module, Provider<RequestHelper> requestHelperProvider) {
    return new OrderHistoryModule_ProvidesOrderDetailsRemoteDataSourceFactory(module, requestHelperProvider);
  }

  /**
   * Bypasses any Provider, so the caller decides which RequestHelper is used.
   */
  public static OrderDetailsRemoteDataSource proxyProvidesOrderDetailsRemoteDataSource(
      OrderHistoryModule instance, RequestHelper requestHelper) {
    return Preconditions.checkNotNull(instance.providesOrderDetailsRemoteDataSource(requestHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
