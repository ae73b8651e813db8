/*
 * Supplies a UserAddressRemoteDataSource to a Dagger graph by passing a RequestHelper to
 * UserModule.provideRemoteDataSouce. It does this either through get(), which resolves the helper
 * from its Provider, or through the static proxy method, which takes a helper directly.
 */
package com.telvinor.android.di.modules.app;

import com.telvinor.android.repositories.addresses.datasources.UserAddressRemoteDataSource;
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserModule_ProvideRemoteDataSouceFactory implements Factory<UserAddressRemoteDataSource> {
  private final UserModule module;

  private final Provider<RequestHelper> requestHelperProvider;

  public UserModule_ProvideRemoteDataSouceFactory(UserModule module,
      Provider<RequestHelper> requestHelperProvider) {
    this.module = module;
    this.requestHelperProvider = requestHelperProvider;
  }

  /**
   * Asks the Provider for a RequestHelper on every call and keeps no result. If the module method
   * returns null, checkNotNull throws a NullPointerException with the message below.
   */
  @Override
  public UserAddressRemoteDataSource get() {
    return Preconditions.checkNotNull(module.provideRemoteDataSouce(requestHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static UserModule_ProvideRemoteDataSouceFactory create(UserModule module,
      Provider<RequestHelper> requestHelperProvider) {
    return new UserModule_ProvideRemoteDataSouceFactory(module, requestHelperProvider);
  }

  public static UserAddressRemoteDataSource proxyProvideRemoteDataSouce(UserModule instance,
      RequestHelper requestHelper) {
    return Preconditions.checkNotNull(instance.provideRemoteDataSouce(requestHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
