/*
 * Fills FinishPaymentActivity's injected fields from javax.inject Providers. The constructor and
 * create only store the nine providers. injectMembers then takes an instance from each provider:
 * inherited fields are set through BaseActivity_MembersInjector and
 * TakeawayActivity_MembersInjector, and the activity's own fields through the static inject
 * methods below. Each field gets its own get call, so the statement order in injectMembers fixes
 * the order in which providers are asked and fields are assigned.
 */
package com.telvinor.android.activity;

import com.telvinor.android.activity.content.AnalyticsPaymentMethodConverter;
import com.telvinor.android.activity.content.inbox.repository.IInboxRepository;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.notification.NotificationHelper;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.favorite.FavoriteRepository;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FinishPaymentActivity_MembersInjector implements MembersInjector<FinishPaymentActivity> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ClientIdsRepository> clientIdsRepositoryProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<TrackingManager> trackingManagerProvider;

  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  private final Provider<IInboxRepository> inboxRepositoryProvider;

  private final Provider<RestaurantRepository> restaurantRepositoryProvider;

  private final Provider<AnalyticsPaymentMethodConverter> analyticsPaymentMethodConverterProvider;

  /**
   * Providers are stored, not resolved, so no dependency is obtained until injectMembers runs.
   */
  public FinishPaymentActivity_MembersInjector(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<IInboxRepository> inboxRepositoryProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<AnalyticsPaymentMethodConverter> analyticsPaymentMethodConverterProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.clientIdsRepositoryProvider = clientIdsRepositoryProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.inboxRepositoryProvider = inboxRepositoryProvider;
    this.restaurantRepositoryProvider = restaurantRepositoryProvider;
    this.analyticsPaymentMethodConverterProvider = analyticsPaymentMethodConverterProvider;
  }

  /**
   * Static factory with the same effect as the constructor, returned as the MembersInjector
   * interface.
   */
  public static MembersInjector<FinishPaymentActivity> create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<IInboxRepository> inboxRepositoryProvider,
      Provider<RestaurantRepository> restaurantRepositoryProvider,
      Provider<AnalyticsPaymentMethodConverter> analyticsPaymentMethodConverterProvider) {
    return new FinishPaymentActivity_MembersInjector(configRepositoryProvider, userRepositoryProvider, clientIdsRepositoryProvider, notificationHelperProvider, trackingManagerProvider, favoriteRepositoryProvider, inboxRepositoryProvider, restaurantRepositoryProvider, analyticsPaymentMethodConverterProvider);
  }

  @Override
  public void injectMembers(FinishPaymentActivity instance) {
    // Base-class fields are set first, then TakeawayActivity's, then the activity's own.
    BaseActivity_MembersInjector.injectConfigRepository(instance, configRepositoryProvider.get());
    BaseActivity_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
    BaseActivity_MembersInjector.injectClientIdsRepository(instance, clientIdsRepositoryProvider.get());
    BaseActivity_MembersInjector.injectNotificationHelper(instance, notificationHelperProvider.get());
    // trackingManagerProvider and userRepositoryProvider are each read twice, once per field.
    // Because get runs separately each time, an unscoped binding can give the two fields distinct
    // instances.
    TakeawayActivity_MembersInjector.injectTrackingManager(instance, trackingManagerProvider.get());
    TakeawayActivity_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
    TakeawayActivity_MembersInjector.injectFavoriteRepository(instance, favoriteRepositoryProvider.get());
    TakeawayActivity_MembersInjector.injectInboxRepository(instance, inboxRepositoryProvider.get());
    // Each static inject method below is a plain field assignment with no null check. Being
    // public, they can also set one field on its own without running the full injection.
    injectRestaurantRepository(instance, restaurantRepositoryProvider.get());
    injectAnalyticsPaymentMethodConverter(instance, analyticsPaymentMethodConverterProvider.get());
    injectTrackingManager(instance, trackingManagerProvider.get());
  }

  public static void injectRestaurantRepository(FinishPaymentActivity instance,
      RestaurantRepository restaurantRepository) {
    instance.restaurantRepository = restaurantRepository;
  }

  public static void injectAnalyticsPaymentMethodConverter(FinishPaymentActivity instance,
      AnalyticsPaymentMethodConverter analyticsPaymentMethodConverter) {
    instance.analyticsPaymentMethodConverter = analyticsPaymentMethodConverter;
  }

  public static void injectTrackingManager(FinishPaymentActivity instance,
      TrackingManager trackingManager) {
    instance.trackingManager = trackingManager;
  }
}
