/*
 * Builds a SplashViewModel each time Dagger asks for one, keeping one Provider per dependency and
 * resolving them only inside get(). Three dependencies go through the constructor via
 * newSplashViewModel. The other three are then written into fields through the static setters of
 * SplashViewModel_MembersInjector, so the constructor always runs before any of those fields is
 * set. The public constructor and create build the same factory.
 */
package com.telvinor.android.core.splash;

import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.repositories.CoroutineContextProvider;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<LocationHistoryRepository> locationHistoryRepositoryProvider;

  /**
   * Supplies the CoroutineContextProvider that get() passes as the third constructor argument.
   */
  private final Provider<CoroutineContextProvider> dispatchersProvider;

  private final Provider<ClientIdsRepository> clientRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<TrackingManager> trackingManagerProvider;

  /**
   * Only stores the providers and resolves none of them, so no dependency is obtained until get()
   * runs.
   */
  public SplashViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider,
      Provider<LocationHistoryRepository> locationHistoryRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider,
      Provider<ClientIdsRepository> clientRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.locationHistoryRepositoryProvider = locationHistoryRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.clientRepositoryProvider = clientRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.trackingManagerProvider = trackingManagerProvider;
  }

  @Override
  public SplashViewModel get() {
    // Every call to get() builds a new SplashViewModel and calls each provider once. Whether
    // repositories are shared between view models therefore depends on how those providers are
    // scoped.
    SplashViewModel instance = newSplashViewModel(configRepositoryProvider.get(), locationHistoryRepositoryProvider.get(), dispatchersProvider.get());
    // These fields are assigned only after construction, so the SplashViewModel constructor cannot
    // use clientRepository, userRepository or trackingManager. They are set in this order: client,
    // user, tracking.
    SplashViewModel_MembersInjector.injectClientRepository(instance, clientRepositoryProvider.get());
    SplashViewModel_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
    SplashViewModel_MembersInjector.injectTrackingManager(instance, trackingManagerProvider.get());
    return instance;
  }

  public static SplashViewModel_Factory create(Provider<ConfigRepository> configRepositoryProvider,
      Provider<LocationHistoryRepository> locationHistoryRepositoryProvider,
      Provider<CoroutineContextProvider> dispatchersProvider,
      Provider<ClientIdsRepository> clientRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    // Forwards the arguments unchanged and does no null check on the providers.
    return new SplashViewModel_Factory(configRepositoryProvider, locationHistoryRepositoryProvider, dispatchersProvider, clientRepositoryProvider, userRepositoryProvider, trackingManagerProvider);
  }

  /**
   * Builds the view model from dependencies that are already resolved. It sets none of the three
   * injected fields, so a caller using it directly must apply the MembersInjector setters
   * afterwards.
   */
  public static SplashViewModel newSplashViewModel(ConfigRepository configRepository,
      LocationHistoryRepository locationHistoryRepository,
      CoroutineContextProvider dispatchers) {
    return new SplashViewModel(configRepository, locationHistoryRepository, dispatchers);
  }
}
