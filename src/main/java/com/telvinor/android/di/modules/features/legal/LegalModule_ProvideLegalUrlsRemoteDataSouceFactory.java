/*
 * Supplies a LegalUrlsRemoteDataSource to a Dagger graph by calling
 * LegalModule.provideLegalUrlsRemoteDataSouce with a RequestHelper. The instance path get() takes
 * the helper from a Provider at call time, and the static proxy takes it as an argument.
 */
package com.telvinor.android.di.modules.features.legal;

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;
import com.telvinor.android.repositories.config.LegalUrlsRemoteDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LegalModule_ProvideLegalUrlsRemoteDataSouceFactory implements Factory<LegalUrlsRemoteDataSource> {
  private final LegalModule module;

  private final Provider<RequestHelper> requestHelperProvider;

  public LegalModule_ProvideLegalUrlsRemoteDataSouceFactory(LegalModule module,
      Provider<RequestHelper> requestHelperProvider) {
    this.module = module;
    this.requestHelperProvider = requestHelperProvider;
  }

  /**
   * No result is stored, so two calls give whatever two runs of the module method give. A null
   * from that method makes checkNotNull throw a NullPointerException.
   */
  @Override
  public LegalUrlsRemoteDataSource get() {
    return Preconditions.checkNotNull(module.provideLegalUrlsRemoteDataSouce(requestHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to calling the constructor with the same arguments.
   */
  public static LegalModule_ProvideLegalUrlsRemoteDataSouceFactory create(LegalModule module,
      Provider<RequestHelper> requestHelperProvider) {
    return new LegalModule_ProvideLegalUrlsRemoteDataSouceFactory(module, requestHelperProvider);
  }

  public static LegalUrlsRemoteDataSource proxyProvideLegalUrlsRemoteDataSouce(LegalModule instance,
      RequestHelper requestHelper) {
    return Preconditions.checkNotNull(instance.provideLegalUrlsRemoteDataSouce(requestHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
