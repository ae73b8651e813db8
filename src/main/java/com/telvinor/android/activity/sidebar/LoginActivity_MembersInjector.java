/*
 * Fills in five dependencies of an existing LoginActivity, taking one value from each stored
 * javax.inject Provider and assigning it to the matching activity field. The constructor or create
 * captures the providers once, and injectMembers is then called for each activity. The static
 * inject methods set one field at a time.
 */
package com.telvinor.android.activity.sidebar;

import com.telvinor.android.activity.content.inbox.LeanplumHelper;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  /**
   * Only providers are kept here, so nothing is resolved until injectMembers runs, and each run
   * calls get again.
   */
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ClientIdsRepository> clientIdsRepositoryProvider;

  private final Provider<TrackingManager> trackingManagerProvider;

  private final Provider<LeanplumHelper> leanplumHelperProvider;

  /**
   * There are no null checks here, so a null provider is noticed only when injectMembers calls get
   * on it.
   */
  public LoginActivity_MembersInjector(Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<LeanplumHelper> leanplumHelperProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.clientIdsRepositoryProvider = clientIdsRepositoryProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.leanplumHelperProvider = leanplumHelperProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<LeanplumHelper> leanplumHelperProvider) {
    return new LoginActivity_MembersInjector(configRepositoryProvider, userRepositoryProvider, clientIdsRepositoryProvider, trackingManagerProvider, leanplumHelperProvider);
  }

  /**
   * Runs the five assignments in declaration order, each preceded by its provider's get. A
   * provider that throws stops the sequence, leaving earlier fields set and later ones as they
   * were. A null instance throws a NullPointerException at the first assignment, after the config
   * provider has been read.
   */
  @Override
  public void injectMembers(LoginActivity instance) {
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectClientIdsRepository(instance, clientIdsRepositoryProvider.get());
    injectTrackingManager(instance, trackingManagerProvider.get());
    injectLeanplumHelper(instance, leanplumHelperProvider.get());
  }

  public static void injectConfigRepository(LoginActivity instance,
      ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectUserRepository(LoginActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectClientIdsRepository(LoginActivity instance,
      ClientIdsRepository clientIdsRepository) {
    instance.clientIdsRepository = clientIdsRepository;
  }

  public static void injectTrackingManager(LoginActivity instance,
      TrackingManager trackingManager) {
    instance.trackingManager = trackingManager;
  }

  /**
   * Like the other static setters, this assigns the field directly and overwrites any earlier
   * value, so the field must not be private.
   */
  public static void injectLeanplumHelper(LoginActivity instance, LeanplumHelper leanplumHelper) {
    instance.leanplumHelper = leanplumHelper;
  }
}
