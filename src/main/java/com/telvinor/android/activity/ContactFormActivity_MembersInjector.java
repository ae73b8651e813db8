/*
 * Injects fourteen Provider-backed dependencies into a ContactFormActivity. The constructor keeps
 * one Provider per dependency, and injectMembers fills the activity in two stages. First it reuses
 * the static helpers of BaseActivity_MembersInjector and TakeawayActivity_MembersInjector. Then it
 * calls this class's own static helpers for fields declared on ContactFormActivity. Several
 * Providers feed both stages, so a single injection calls get() on them twice. Each helper only
 * assigns a field, with no validation, and relies on that field being reachable from this package.
 */
package com.telvinor.android.activity;

import com.telvinor.android.activity.content.AnalyticsPaymentMethodConverter;
import com.telvinor.android.activity.content.AnalyticsVoucherTypeConverter;
import com.telvinor.android.activity.content.inbox.repository.IInboxRepository;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.notification.NotificationHelper;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.language.LanguageRepository;
import com.telvinor.android.repositories.favorite.FavoriteRepository;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.time.ServerTimeRepository;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserDetailsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactFormActivity_MembersInjector
    implements MembersInjector<ContactFormActivity> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  /**
   * Read twice per injection: once for BaseActivity_MembersInjector's helper and once for
   * TakeawayActivity_MembersInjector's helper.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * Read twice per injection: once for BaseActivity_MembersInjector's helper and once for this
   * class's injectClientIdsRepository.
   */
  private final Provider<ClientIdsRepository> clientIdsRepositoryProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  /**
   * Used twice in injectMembers: once through TakeawayActivity_MembersInjector's helper and once
   * through this class's injectTrackingManager.
   */
  private final Provider<TrackingManager> trackingManagerProvider;

  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  /**
   * Read twice per injection: by TakeawayActivity_MembersInjector's helper and by this class's
   * injectInboxRepository, which runs last.
   */
  private final Provider<IInboxRepository> inboxRepositoryProvider;

  /**
   * Supplies the ViewModelInjectionFactory that injectFactory stores in the activity's field named
   * factory.
   */
  private final Provider<ViewModelInjectionFactory> factoryProvider;

  private final Provider<ServerTimeRepository> serverTimeRepositoryProvider;

  private final Provider<LanguageRepository> languageRepositoryProvider;

  private final Provider<UserDetailsRepository> userDetailsRepositoryProvider;

  private final Provider<AnalyticsPaymentMethodConverter>
      analyticsPaymentMethodConverterProvider;

  private final Provider<AnalyticsVoucherTypeConverter> analyticsVoucherTypeConverterProvider;

  private final Provider<RestaurantListRepository> restaurantListRepositoryProvider;

  /**
   * Every Provider type here is distinct, so passing one in the wrong position fails to compile
   * rather than silently wiring the wrong dependency.
   */
  public ContactFormActivity_MembersInjector(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<IInboxRepository> inboxRepositoryProvider,
      Provider<ViewModelInjectionFactory> factoryProvider,
      Provider<ServerTimeRepository> serverTimeRepositoryProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<UserDetailsRepository> userDetailsRepositoryProvider,
      Provider<AnalyticsPaymentMethodConverter> analyticsPaymentMethodConverterProvider,
      Provider<AnalyticsVoucherTypeConverter> analyticsVoucherTypeConverterProvider,
      Provider<RestaurantListRepository> restaurantListRepositoryProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.clientIdsRepositoryProvider = clientIdsRepositoryProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.trackingManagerProvider = trackingManagerProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.inboxRepositoryProvider = inboxRepositoryProvider;
    this.factoryProvider = factoryProvider;
    this.serverTimeRepositoryProvider = serverTimeRepositoryProvider;
    this.languageRepositoryProvider = languageRepositoryProvider;
    this.userDetailsRepositoryProvider = userDetailsRepositoryProvider;
    this.analyticsPaymentMethodConverterProvider = analyticsPaymentMethodConverterProvider;
    this.analyticsVoucherTypeConverterProvider = analyticsVoucherTypeConverterProvider;
    this.restaurantListRepositoryProvider = restaurantListRepositoryProvider;
  }

  /**
   * Static entry point that only forwards its arguments to the constructor, returning the
   * MembersInjector interface type.
   */
  public static MembersInjector<ContactFormActivity> create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<TrackingManager> trackingManagerProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<IInboxRepository> inboxRepositoryProvider,
      Provider<ViewModelInjectionFactory> factoryProvider,
      Provider<ServerTimeRepository> serverTimeRepositoryProvider,
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<UserDetailsRepository> userDetailsRepositoryProvider,
      Provider<AnalyticsPaymentMethodConverter> analyticsPaymentMethodConverterProvider,
      Provider<AnalyticsVoucherTypeConverter> analyticsVoucherTypeConverterProvider,
      Provider<RestaurantListRepository> restaurantListRepositoryProvider) {
    return new ContactFormActivity_MembersInjector(
        configRepositoryProvider,
        userRepositoryProvider,
        clientIdsRepositoryProvider,
        notificationHelperProvider,
        trackingManagerProvider,
        favoriteRepositoryProvider,
        inboxRepositoryProvider,
        factoryProvider,
        serverTimeRepositoryProvider,
        languageRepositoryProvider,
        userDetailsRepositoryProvider,
        analyticsPaymentMethodConverterProvider,
        analyticsVoucherTypeConverterProvider,
        restaurantListRepositoryProvider);
  }

  @Override
  public void injectMembers(ContactFormActivity instance) {
    // The helpers of BaseActivity_MembersInjector run first. They receive the ContactFormActivity
    // itself, so its type must be accepted by those helpers' parameters.
    BaseActivity_MembersInjector.injectConfigRepository(instance, configRepositoryProvider.get());
    BaseActivity_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
    BaseActivity_MembersInjector.injectClientIdsRepository(instance, clientIdsRepositoryProvider.get());
    BaseActivity_MembersInjector.injectNotificationHelper(
        instance,
        notificationHelperProvider.get());
    // TakeawayActivity_MembersInjector's helpers come next. userRepository is requested again
    // here, separately from the call above, so the two fields hold the same object only if the
    // binding returns one shared instance.
    TakeawayActivity_MembersInjector.injectTrackingManager(instance, trackingManagerProvider.get());
    TakeawayActivity_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
    TakeawayActivity_MembersInjector.injectFavoriteRepository(instance, favoriteRepositoryProvider.get());
    TakeawayActivity_MembersInjector.injectInboxRepository(instance, inboxRepositoryProvider.get());
    // From here on, fields are set by this class's own helpers, in the same order the dependencies
    // are declared.
    injectFactory(instance, factoryProvider.get());
    injectServerTimeRepository(instance, serverTimeRepositoryProvider.get());
    // This is a second get() on trackingManagerProvider. Unless the binding is scoped, this field
    // may receive a different TrackingManager from the one set above.
    injectTrackingManager(instance, trackingManagerProvider.get());
    injectLanguageRepository(instance, languageRepositoryProvider.get());
    injectUserDetailsRepository(instance, userDetailsRepositoryProvider.get());
    // This is a second get() on clientIdsRepositoryProvider, with the same effect: the result
    // matches the earlier value only under a shared binding.
    injectClientIdsRepository(instance, clientIdsRepositoryProvider.get());
    injectAnalyticsPaymentMethodConverter(instance,
        analyticsPaymentMethodConverterProvider.get());
    injectAnalyticsVoucherTypeConverter(instance,
        analyticsVoucherTypeConverterProvider.get());
    injectRestaurantListRepository(instance, restaurantListRepositoryProvider.get());
    // inboxRepositoryProvider is fetched again as the last step. With an unscoped binding, this
    // field and the one set through TakeawayActivity_MembersInjector can hold different objects.
    injectInboxRepository(instance, inboxRepositoryProvider.get());
  }

  /**
   * Each static helper below assigns exactly one field with no null check. Each is public, so
   * other code can set that single field directly.
   */
  public static void injectFactory(ContactFormActivity instance,
      ViewModelInjectionFactory factory) {
    instance.factory = factory;
  }

  public static void injectServerTimeRepository(ContactFormActivity instance,
      ServerTimeRepository serverTimeRepository) {
    instance.serverTimeRepository = serverTimeRepository;
  }

  public static void injectTrackingManager(ContactFormActivity instance,
      TrackingManager trackingManager) {
    instance.trackingManager = trackingManager;
  }

  public static void injectLanguageRepository(ContactFormActivity instance,
      LanguageRepository languageRepository) {
    instance.languageRepository = languageRepository;
  }

  public static void injectUserDetailsRepository(ContactFormActivity instance,
      UserDetailsRepository userDetailsRepository) {
    instance.userDetailsRepository = userDetailsRepository;
  }

  public static void injectClientIdsRepository(ContactFormActivity instance,
      ClientIdsRepository clientIdsRepository) {
    instance.clientIdsRepository = clientIdsRepository;
  }

  public static void injectAnalyticsPaymentMethodConverter(ContactFormActivity instance,
      AnalyticsPaymentMethodConverter analyticsPaymentMethodConverter) {
    instance.analyticsPaymentMethodConverter = analyticsPaymentMethodConverter;
  }

  public static void injectAnalyticsVoucherTypeConverter(ContactFormActivity instance,
      AnalyticsVoucherTypeConverter analyticsVoucherTypeConverter) {
    instance.analyticsVoucherTypeConverter = analyticsVoucherTypeConverter;
  }

  public static void injectRestaurantListRepository(ContactFormActivity instance,
      RestaurantListRepository restaurantListRepository) {
    instance.restaurantListRepository = restaurantListRepository;
  }

  public static void injectInboxRepository(ContactFormActivity instance,
      IInboxRepository inboxRepository) {
    instance.inboxRepository = inboxRepository;
  }
}
