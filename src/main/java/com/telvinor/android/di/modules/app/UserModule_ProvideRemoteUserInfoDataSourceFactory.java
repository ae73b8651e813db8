/*
 * Supplies a UserInfoRemoteDataSource to a Dagger graph from
 * UserModule.provideRemoteUserInfoDataSource, feeding it one RequestHelper. get() resolves that
 * helper through its Provider on demand, and proxyProvideRemoteUserInfoDataSource accepts one the
 * caller built, and both paths fail on a null result.
 */
package com.telvinor.android.di.modules.app;

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;
import com.telvinor.android.repositories.userinfo.datasources.UserInfoRemoteDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserModule_ProvideRemoteUserInfoDataSourceFactory implements Factory<UserInfoRemoteDataSource> {
  private final UserModule module;

  private final Provider<RequestHelper> requestHelperProvider;

  public UserModule_ProvideRemoteUserInfoDataSourceFactory(UserModule module,
      Provider<RequestHelper> requestHelperProvider) {
    this.module = module;
    this.requestHelperProvider = requestHelperProvider;
  }

  /**
   * Each call fetches a RequestHelper and runs the module method again, since nothing is cached
   * here.
   */
  @Override
  public UserInfoRemoteDataSource get() {
    return Preconditions.checkNotNull(module.provideRemoteUserInfoDataSource(requestHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static UserModule_ProvideRemoteUserInfoDataSourceFactory create(UserModule module,
      Provider<RequestHelper> requestHelperProvider) {
    return new UserModule_ProvideRemoteUserInfoDataSourceFactory(module, requestHelperProvider);
  }

  /**
   * A null result throws a NullPointerException here just as in get(), so callers never receive
   * null.
   */
  public static UserInfoRemoteDataSource proxyProvideRemoteUserInfoDataSource(UserModule instance,
      RequestHelper requestHelper) {
    return Preconditions.checkNotNull(instance.provideRemoteUserInfoDataSource(requestHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
