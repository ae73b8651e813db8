/*
 * Fills the dependency fields of a RestaurantListActivity from eleven providers, implementing
 * Dagger's MembersInjector. injectMembers first sets the fields inherited through BaseActivity and
 * TakeawayActivity via those classes' injectors. It then sets six fields through this class's
 * static setters, the last being a LockableIdlingResource. The config and inbox providers each
 * serve an inherited setter and a local one, and the user provider serves two inherited setters,
 * so each of these three providers is called twice per injection.
 */
package com.telvinor.android.activity;

import com.telvinor.android.activity.content.inbox.repository.IInboxRepository;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.common.testing.LockableIdlingResource;
import com.telvinor.android.database.MigrationFavoriteDeliveryArea;
import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.notification.NotificationHelper;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.favorite.FavoriteRepository;
import com.telvinor.android.repositories.time.ServerTimeRepository;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RestaurantListActivity_MembersInjector implements MembersInjector<RestaurantListActivity> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ClientIdsRepository> clientIdsRepositoryProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<TrackingManager> trackingManagerProvider;

  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  private final Provider<IInboxRepository> inboxRepositoryProvider;

  private final Provider<ViewModelInjectionFactory> factoryProvider;

  private final Provider<ServerTimeRepository> serverTimeRepositoryProvider;

  private final Provider<MigrationFavoriteDeliveryArea> migrationFavoriteDeliveryAreaProvider;

  /**
   * Provider for the LockableIdlingResource written to restartIdlingResource. Like the others, it
   * is only called inside injectMembers.
   */
  private final Provider<LockableIdlingResource> restartIdlingResourceProvider;

  /**
   * Records the eleven providers in the order given, without calling any of them.
   */
  public RestaurantListActivity_MembersInjector(Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<IInboxRepository> inboxRepositoryProvider,
      Provider<ViewModelInjectionFactory> factoryProvider,
      Provider<ServerTimeRepository> serverTimeRepositoryProvider,
      Provider<MigrationFavoriteDeliveryArea> migrationFavoriteDeliveryAreaProvider,
      Provider<LockableIdlingResource> restartIdlingResourceProvider) {

    this.configRepositoryProvider = configRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.clientIdsRepositoryProvider = clientIdsRepositoryProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.inboxRepositoryProvider = inboxRepositoryProvider;
    this.factoryProvider = factoryProvider;
    this.serverTimeRepositoryProvider = serverTimeRepositoryProvider;
    this.migrationFavoriteDeliveryAreaProvider = migrationFavoriteDeliveryAreaProvider;
    this.restartIdlingResourceProvider = restartIdlingResourceProvider;
  }

  /**
   * Static factory that forwards its eleven arguments unchanged, in the same order, to the
   * constructor.
   */
  public static MembersInjector<RestaurantListActivity> create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<IInboxRepository> inboxRepositoryProvider,
      Provider<ViewModelInjectionFactory> factoryProvider,
      Provider<ServerTimeRepository> serverTimeRepositoryProvider,
      Provider<MigrationFavoriteDeliveryArea> migrationFavoriteDeliveryAreaProvider,
      Provider<LockableIdlingResource> restartIdlingResourceProvider) {
    return new RestaurantListActivity_MembersInjector(configRepositoryProvider,
        userRepositoryProvider, clientIdsRepositoryProvider, notificationHelperProvider,
        trackingManagerProvider, favoriteRepositoryProvider, inboxRepositoryProvider, factoryProvider,
        serverTimeRepositoryProvider, migrationFavoriteDeliveryAreaProvider, restartIdlingResourceProvider);
  }

  /**
   * Inherited fields are set first, BaseActivity then TakeawayActivity, followed by the six
   * RestaurantListActivity setters. A provider that throws stops the sequence and leaves the
   * remaining fields unset.
   */
  @Override
  public void injectMembers(RestaurantListActivity instance) {
    BaseActivity_MembersInjector.injectConfigRepository(instance, configRepositoryProvider.get());
    BaseActivity_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
    BaseActivity_MembersInjector.injectClientIdsRepository(instance, clientIdsRepositoryProvider.get());
    BaseActivity_MembersInjector.injectNotificationHelper(instance, notificationHelperProvider.get());
    TakeawayActivity_MembersInjector.injectTrackingManager(instance, trackingManagerProvider.get());
    TakeawayActivity_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
    TakeawayActivity_MembersInjector.injectFavoriteRepository(instance, favoriteRepositoryProvider.get());
    TakeawayActivity_MembersInjector.injectInboxRepository(instance, inboxRepositoryProvider.get());
    injectFactory(instance, factoryProvider.get());
    // configRepositoryProvider is called a second time here, after the BaseActivity setter above,
    // to set configRepository through this class's own setter. Whether the two values are the same
    // object depends on the provider's scope.
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectServerTimeRepository(instance, serverTimeRepositoryProvider.get());
    injectMigrationFavoriteDeliveryArea(instance, migrationFavoriteDeliveryAreaProvider.get());
    // Likewise, inboxRepositoryProvider is called again for this class's setter, after the
    // TakeawayActivity one.
    injectInboxRepository(instance, inboxRepositoryProvider.get());
    injectRestartIdlingResource(instance, restartIdlingResourceProvider.get());
  }

  /**
   * Each static setter below writes one field of the instance directly, with no null check, so the
   * field must be visible to this package. Any of them can also be called alone to replace a
   * single dependency.
   */
  public static void injectFactory(RestaurantListActivity instance, ViewModelInjectionFactory factory) {
    instance.factory = factory;
  }

  /**
   * Assigns configRepository as seen through RestaurantListActivity. injectMembers calls it after
   * the inherited setter has already stored a config repository.
   */
  public static void injectConfigRepository(RestaurantListActivity instance,
      ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectServerTimeRepository(RestaurantListActivity instance,
      ServerTimeRepository serverTimeRepository) {
    instance.serverTimeRepository = serverTimeRepository;
  }

  public static void injectMigrationFavoriteDeliveryArea(RestaurantListActivity instance,
      MigrationFavoriteDeliveryArea migrationFavoriteDeliveryArea) {
    instance.migrationFavoriteDeliveryArea = migrationFavoriteDeliveryArea;
  }

  public static void injectInboxRepository(RestaurantListActivity instance,
      IInboxRepository inboxRepository) {
    instance.inboxRepository = inboxRepository;
  }

  /**
   * Stores the LockableIdlingResource under the name restartIdlingResource; the value is whatever
   * the provider returned, including null.
   */
  public static void injectRestartIdlingResource(RestaurantListActivity instance,
      LockableIdlingResource restartIdlingResource) {
    instance.restartIdlingResource = restartIdlingResource;
  }
}
