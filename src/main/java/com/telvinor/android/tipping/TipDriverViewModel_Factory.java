/*
 * Dagger factory that builds a TipDriverViewModel from ten injected providers. The constructor, or
 * the static create method, only stores the providers. Each call to get pulls one instance from
 * every provider and passes them positionally to the view model constructor. Because get uses new,
 * every call returns a distinct view model, while whether the dependencies themselves are shared
 * between view models depends on how each Provider is bound.
 */
package com.telvinor.android.tipping;

import com.telvinor.android.core.tipping.mapper.ReadableTippingPaymentsMapper;
import com.telvinor.android.core.tipping.usecase.GetCurrency;
import com.telvinor.android.core.tipping.usecase.GetTipAmount;
import com.telvinor.android.core.tipping.usecase.GetTippingPaymentMethods;
import com.telvinor.android.core.tipping.usecase.GetTippingPaymentStatus;
import com.telvinor.android.core.tipping.usecase.GetTippingPercentages;
import com.telvinor.android.repositories.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.usecase.ClearOrderDetails;
import com.telvinor.android.usecase.PlaceTipPayment;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TipDriverViewModel_Factory implements Factory<TipDriverViewModel> {
  /**
   * Providers are kept rather than resolved instances, so dependencies are fetched when get runs,
   * not when the factory is built.
   */
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<GetTippingPercentages> getTippingPercentagesProvider;

  private final Provider<GetTipAmount> getTipAmountProvider;

  private final Provider<PlaceTipPayment> placeTipPaymentProvider;

  private final Provider<ClearOrderDetails> clearOrderDetailsProvider;

  private final Provider<GetTippingPaymentMethods> getTippingPaymentMethodsProvider;

  private final Provider<ReadableTippingPaymentsMapper> readableTippingPaymentsMapperProvider;

  private final Provider<GetCurrency> getCurrencyProvider;

  private final Provider<GetTippingPaymentStatus> getTippingPaymentStatusProvider;

  /**
   * Yields a CoroutineContextProvider despite its name, and is passed as the last view model
   * argument.
   */
  private final Provider<CoroutineContextProvider> dispatchersProvider;

  /**
   * Stores the providers without calling any of them, so nothing is resolved here. A null provider
   * is not checked and would fail only when get dereferences it.
   */
  public TipDriverViewModel_Factory(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<GetTippingPercentages> getTippingPercentagesProvider,
      Provider<GetTipAmount> getTipAmountProvider,
      Provider<PlaceTipPayment> placeTipPaymentProvider,
      Provider<ClearOrderDetails> clearOrderDetailsProvider,
      Provider<GetTippingPaymentMethods> getTippingPaymentMethodsProvider,
      Provider<ReadableTippingPaymentsMapper> readableTippingPaymentsMapperProvider,
      Provider<GetCurrency> getCurrencyProvider,
      Provider<GetTippingPaymentStatus> getTippingPaymentStatusProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.getTippingPercentagesProvider = getTippingPercentagesProvider;
    this.getTipAmountProvider = getTipAmountProvider;
    this.placeTipPaymentProvider = placeTipPaymentProvider;
    this.clearOrderDetailsProvider = clearOrderDetailsProvider;
    this.getTippingPaymentMethodsProvider = getTippingPaymentMethodsProvider;
    this.readableTippingPaymentsMapperProvider = readableTippingPaymentsMapperProvider;
    this.getCurrencyProvider = getCurrencyProvider;
    this.getTippingPaymentStatusProvider = getTippingPaymentStatusProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  /**
   * Calls get on each provider exactly once per invocation, in the same order as the constructor
   * parameters. The argument order must match TipDriverViewModel's constructor, because values are
   * passed by position. If a provider throws, no view model is created and the exception
   * propagates to the caller.
   */
  @Override
  public TipDriverViewModel get() {
    return new TipDriverViewModel(configRepositoryProvider.get(), getTippingPercentagesProvider.get(), getTipAmountProvider.get(), placeTipPaymentProvider.get(), clearOrderDetailsProvider.get(), getTippingPaymentMethodsProvider.get(), readableTippingPaymentsMapperProvider.get(), getCurrencyProvider.get(), getTippingPaymentStatusProvider.get(), dispatchersProvider.get());
  }

  /**
   * Has the same effect as calling the constructor with the same ten providers, returning a new
   * factory on each call.
   */
  public static TipDriverViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<GetTippingPercentages> getTippingPercentagesProvider,
      Provider<GetTipAmount> getTipAmountProvider,
      Provider<PlaceTipPayment> placeTipPaymentProvider,
      Provider<ClearOrderDetails> clearOrderDetailsProvider,
      Provider<GetTippingPaymentMethods> getTippingPaymentMethodsProvider,
      Provider<ReadableTippingPaymentsMapper> readableTippingPaymentsMapperProvider,
      Provider<GetCurrency> getCurrencyProvider,
      Provider<GetTippingPaymentStatus> getTippingPaymentStatusProvider,
      Provider<CoroutineContextProvider> dispatchersProvider) {
    return new TipDriverViewModel_Factory(configRepositoryProvider, getTippingPercentagesProvider, getTipAmountProvider, placeTipPaymentProvider, clearOrderDetailsProvider, getTippingPaymentMethodsProvider, readableTippingPaymentsMapperProvider, getCurrencyProvider, getTippingPaymentStatusProvider, dispatchersProvider);
  }
}
