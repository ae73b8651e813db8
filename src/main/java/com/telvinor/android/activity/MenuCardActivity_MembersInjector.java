/*
 * Fills the dependency fields of a MenuCardActivity from ten javax.inject providers, implementing
 * Dagger's MembersInjector. The constructor or the static create factory only stores the
 * providers, and they are asked for values only when injectMembers runs. That method first sets
 * the fields inherited through BaseActivity and TakeawayActivity, using the static setters of
 * those classes' injectors. It then sets this class's own three fields through the static inject
 * methods below, which other code can also call to set a single field.
 */
package com.telvinor.android.activity;

import com.telvinor.android.activity.content.inbox.repository.IInboxRepository;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.notification.NotificationHelper;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.favorite.FavoriteRepository;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.time.ServerTimeRepository;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MenuCardActivity_MembersInjector implements MembersInjector<MenuCardActivity> {
    /**
     * Each field holds a provider rather than a value, so no dependency is created until
     * injectMembers calls get(). Every call of injectMembers asks the providers again.
     */
    private final Provider<ConfigRepository> configRepositoryProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private final Provider<ClientIdsRepository> clientIdsRepositoryProvider;

    private final Provider<NotificationHelper> notificationHelperProvider;

    private final Provider<TrackingManager> trackingManagerProvider;

    private final Provider<FavoriteRepository> favoriteRepositoryProvider;

    private final Provider<IInboxRepository> inboxRepositoryProvider;

    private final Provider<ViewModelInjectionFactory> factoryProvider;

    private final Provider<ServerTimeRepository> serverTimeRepositoryProvider;

    private final Provider<RestaurantListRepository> restaurantListRepositoryProvider;

    /**
     * Keeps the ten providers unresolved: passing them here only records them, so none is touched
     * until injection.
     */
    public MenuCardActivity_MembersInjector(Provider<ConfigRepository> configRepositoryProvider,
                                            Provider<UserRepository> userRepositoryProvider,
                                            Provider<ClientIdsRepository> clientIdsRepositoryProvider,
                                            Provider<NotificationHelper> notificationHelperProvider,
                                            Provider<TrackingManager> trackingManagerProvider,
                                            Provider<FavoriteRepository> favoriteRepositoryProvider,
                                            Provider<IInboxRepository> inboxRepositoryProvider,
                                            Provider<ViewModelInjectionFactory> factoryProvider,
                                            Provider<ServerTimeRepository> serverTimeRepositoryProvider,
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
        this.restaurantListRepositoryProvider = restaurantListRepositoryProvider;
    }

    /**
     * Static factory that forwards its arguments unchanged, in the same order, to the constructor
     * and returns the new injector as a MembersInjector<MenuCardActivity>.
     */
    public static MembersInjector<MenuCardActivity> create(Provider<ConfigRepository> configRepositoryProvider,
                                                           Provider<UserRepository> userRepositoryProvider,
                                                           Provider<ClientIdsRepository> clientIdsRepositoryProvider,
                                                           Provider<NotificationHelper> notificationHelperProvider,
                                                           Provider<TrackingManager> trackingManagerProvider,
                                                           Provider<FavoriteRepository> favoriteRepositoryProvider,
                                                           Provider<IInboxRepository> inboxRepositoryProvider,
                                                           Provider<ViewModelInjectionFactory> factoryProvider,
                                                           Provider<ServerTimeRepository> serverTimeRepositoryProvider,
                                                           Provider<RestaurantListRepository> restaurantListRepositoryProvider) {
        return new MenuCardActivity_MembersInjector(configRepositoryProvider, userRepositoryProvider, clientIdsRepositoryProvider, notificationHelperProvider, trackingManagerProvider, favoriteRepositoryProvider, inboxRepositoryProvider, factoryProvider, serverTimeRepositoryProvider, restaurantListRepositoryProvider);
    }

    /**
     * Sets fields from the most general class down: the four BaseActivity fields, then the four
     * TakeawayActivity fields, then the three MenuCardActivity fields. Each get() is called at its
     * own step, so a provider that throws stops injection part way and leaves the later fields
     * unset.
     */
    @Override
    public void injectMembers(MenuCardActivity instance) {
        BaseActivity_MembersInjector.injectConfigRepository(instance, configRepositoryProvider.get());
        BaseActivity_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
        BaseActivity_MembersInjector.injectClientIdsRepository(instance, clientIdsRepositoryProvider.get());
        BaseActivity_MembersInjector.injectNotificationHelper(instance, notificationHelperProvider.get());
        TakeawayActivity_MembersInjector.injectTrackingManager(instance, trackingManagerProvider.get());
        // The user repository provider is asked a second time here, for the TakeawayActivity
        // setter. Whether both calls yield the same object depends on how that provider is scoped.
        TakeawayActivity_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
        TakeawayActivity_MembersInjector.injectFavoriteRepository(instance, favoriteRepositoryProvider.get());
        TakeawayActivity_MembersInjector.injectInboxRepository(instance, inboxRepositoryProvider.get());
        // From here on the fields belong to MenuCardActivity itself and are set through this
        // class's own static setters.
        injectFactory(instance, factoryProvider.get());
        injectServerTimeRepository(instance, serverTimeRepositoryProvider.get());
        injectRestaurantListRepository(instance, restaurantListRepositoryProvider.get());
    }

    /**
     * Assigns the field directly, so the factory field must be visible to this package. No check
     * is made on the value, and null is stored as given.
     */
    public static void injectFactory(MenuCardActivity instance, ViewModelInjectionFactory factory) {
        instance.factory = factory;
    }

    public static void injectServerTimeRepository(MenuCardActivity instance,
                                                  ServerTimeRepository serverTimeRepository) {
        instance.serverTimeRepository = serverTimeRepository;
    }

    public static void injectRestaurantListRepository(MenuCardActivity instance,
                                                      RestaurantListRepository restaurantListRepository) {
        instance.restaurantListRepository = restaurantListRepository;
    }
}
