/*
 * Supplies TippingPaymentStatusDataSource instances for dependency injection. Each get() call
 * builds a new data source, passing it whatever RequestHelper the provider returns at that moment.
 */
package com.telvinor.android.repositories.tipping.paymentstatus.datasource;

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TippingPaymentStatusDataSource_Factory implements Factory<TippingPaymentStatusDataSource> {
  private final Provider<RequestHelper> requestHelperProvider;

  public TippingPaymentStatusDataSource_Factory(Provider<RequestHelper> requestHelperProvider) {
    this.requestHelperProvider = requestHelperProvider;
  }

  @Override
  public TippingPaymentStatusDataSource get() {
    return new TippingPaymentStatusDataSource(requestHelperProvider.get());
  }

  /**
   * Static entry point that wraps the given provider; no data source is built until get() is
   * called.
   */
  public static TippingPaymentStatusDataSource_Factory create(
      Provider<RequestHelper> requestHelperProvider) {
    return new TippingPaymentStatusDataSource_Factory(requestHelperProvider);
  }
}
