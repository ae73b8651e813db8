/*
 * Fills SplashViewModel's clientRepository, userRepository and trackingManager fields from
 * Providers. injectMembers resolves each provider and passes the result to a static setter, in a
 * fixed order. SplashViewModel_Factory calls the same static setters directly after construction,
 * so both paths write the fields identically. The setters assign the fields directly, so those
 * fields cannot be private in SplashViewModel.
 */
package com.telvinor.android.core.splash;

import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashViewModel_MembersInjector implements MembersInjector<SplashViewModel> {
  private final Provider<ClientIdsRepository> clientRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<TrackingManager> trackingManagerProvider;

  /**
   * Holds the providers unresolved; nothing is fetched until injectMembers runs.
   */
  public SplashViewModel_MembersInjector(
      Provider<ClientIdsRepository> clientRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    this.clientRepositoryProvider = clientRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.trackingManagerProvider = trackingManagerProvider;
  }

  public static MembersInjector<SplashViewModel> create(
      Provider<ClientIdsRepository> clientRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<TrackingManager> trackingManagerProvider) {
    return new SplashViewModel_MembersInjector(clientRepositoryProvider, userRepositoryProvider, trackingManagerProvider);
  }

  @Override
  public void injectMembers(SplashViewModel instance) {
    // Each call resolves every provider again, so injecting the same instance twice can replace
    // its fields with new objects if the providers are unscoped.
    injectClientRepository(instance, clientRepositoryProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectTrackingManager(instance, trackingManagerProvider.get());
  }

  public static void injectClientRepository(SplashViewModel instance,
      ClientIdsRepository clientRepository) {
    // Plain assignment with no null check: a null argument leaves the field null.
    instance.clientRepository = clientRepository;
  }

  public static void injectUserRepository(SplashViewModel instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectTrackingManager(SplashViewModel instance,
      TrackingManager trackingManager) {
    instance.trackingManager = trackingManager;
  }
}
