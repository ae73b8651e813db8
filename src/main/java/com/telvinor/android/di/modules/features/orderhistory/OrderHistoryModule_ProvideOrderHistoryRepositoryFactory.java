/*
 * Supplies an OrderHistoryRepository to a Dagger graph from
 * OrderHistoryModule.provideOrderHistoryRepository, which receives a CoroutineContextProvider and
 * a RequestHelper. get() resolves both through their Providers whenever it is called, while
 * proxyProvideOrderHistoryRepository accepts instances the caller already has. Either way, a null
 * return from the module becomes a NullPointerException rather than being passed on.
 */
package com.telvinor.android.di.modules.features.orderhistory;

import com.telvinor.android.repositories.CoroutineContextProvider;
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;
import com.telvinor.android.repositories.orderhistory.OrderHistoryRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OrderHistoryModule_ProvideOrderHistoryRepositoryFactory implements Factory<OrderHistoryRepository> {
  private final OrderHistoryModule module;

  /**
   * Despite its name, this field is a Dagger Provider wrapping a CoroutineContextProvider, and
   * get() unwraps it before the module call.
   */
  private final Provider<CoroutineContextProvider> coroutineContextProvider;

  private final Provider<RequestHelper> requestHelperProvider;

  public OrderHistoryModule_ProvideOrderHistoryRepositoryFactory(OrderHistoryModule module,
      Provider<CoroutineContextProvider> coroutineContextProvider,
      Provider<RequestHelper> requestHelperProvider) {
    this.module = module;
    this.coroutineContextProvider = coroutineContextProvider;
    this.requestHelperProvider = requestHelperProvider;
  }

  /**
   * The coroutine context is fetched before the request helper because Java evaluates arguments
   * left to right. Nothing is cached, so each call runs the module method again.
   */
  @Override
  public OrderHistoryRepository get() {
    return Preconditions.checkNotNull(module.provideOrderHistoryRepository(coroutineContextProvider.get(), requestHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static OrderHistoryModule_ProvideOrderHistoryRepositoryFactory create(
      OrderHistoryModule module, Provider<CoroutineContextProvider> coroutineContextProvider,
      Provider<RequestHelper> requestHelperProvider) {
    return new OrderHistoryModule_ProvideOrderHistoryRepositoryFactory(module, coroutineContextProvider, requestHelperProvider);
  }

  public static OrderHistoryRepository proxyProvideOrderHistoryRepository(OrderHistoryModule instance,
      CoroutineContextProvider coroutineContextProvider, RequestHelper requestHelper) {
    return Preconditions.checkNotNull(instance.provideOrderHistoryRepository(coroutineContextProvider, requestHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
