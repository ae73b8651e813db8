/*
 * Supplies TippingPlacePaymentDataSource instances for dependency injection. Each get() call
 * builds a new data source, passing it whatever RequestHelper the provider returns at that moment.
 */
package com.telvinor.android.repositories.tipping.datasource;

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TippingPlacePaymentDataSource_Factory implements Factory<TippingPlacePaymentDataSource> {
  private final Provider<RequestHelper> requestHelperProvider;

  public TippingPlacePaymentDataSource_Factory(Provider<RequestHelper> requestHelperProvider) {
    this.requestHelperProvider = requestHelperProvider;
  }

  @Override
  public TippingPlacePaymentDataSource get() {
    return new TippingPlacePaymentDataSource(requestHelperProvider.get());
  }

  /**
   * Static entry point that wraps the given provider; no data source is built until get() is
   * called.
   */
  public static TippingPlacePaymentDataSource_Factory create(
      Provider<RequestHelper> requestHelperProvider) {
    return new TippingPlacePaymentDataSource_Factory(requestHelperProvider);
  }
}
