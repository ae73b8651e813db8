/*
 * Supplies GetUserInfo objects to a Dagger graph by handing a ConfigRepository, a UserRepository
 * and a UserInfoRepository to UserModule.provideGetUserInfo. get() pulls each repository from its
 * Provider when called, while proxyProvideGetUserInfo accepts repositories the caller already
 * holds, and both reject a null result.
 */
package com.telvinor.android.di.modules.app;

import com.telvinor.android.core.checkout.usecase.GetUserInfo;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.user.UserRepository;
import com.telvinor.android.repositories.userinfo.UserInfoRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserModule_ProvideGetUserInfoFactory implements Factory<GetUserInfo> {
  private final UserModule module;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public UserModule_ProvideGetUserInfoFactory(UserModule module,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    this.module = module;
    this.configRepositoryProvider = configRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
  }

  /**
   * Evaluates the three Provider.get() calls left to right (config, user, user info) on every call
   * and caches nothing, so each call runs the module method again. If that method returns null,
   * checkNotNull throws a NullPointerException with the message shown.
   */
  @Override
  public GetUserInfo get() {
    return Preconditions.checkNotNull(module.provideGetUserInfo(configRepositoryProvider.get(), userRepositoryProvider.get(), userInfoRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static UserModule_ProvideGetUserInfoFactory create(UserModule module,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    return new UserModule_ProvideGetUserInfoFactory(module, configRepositoryProvider, userRepositoryProvider, userInfoRepositoryProvider);
  }

  /**
   * Static path with the same null check as get(), taking finished repositories instead of
   * providers.
   */
  public static GetUserInfo proxyProvideGetUserInfo(UserModule instance,
      ConfigRepository configRepository, UserRepository userRepository,
      UserInfoRepository userInfoRepository) {
    return Preconditions.checkNotNull(instance.provideGetUserInfo(configRepository, userRepository, userInfoRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
