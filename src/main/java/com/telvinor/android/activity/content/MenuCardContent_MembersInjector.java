/*
 * Assigns MenuCardContent's injected fields from five Dagger providers. injectMembers first sets
 * the three fields handled by TakeawayContent_MembersInjector: config, restaurant and restaurant
 * list repositories. It then sets this class's server time repository and tracking manager through
 * its own static setters. Each provider is read once per injection.
 */
package com.telvinor.android.activity.content;

import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;
import com.telvinor.android.repositories.time.ServerTimeRepository;

import dagger.MembersInjector;

/**
 * Unlike the contact form and restaurant list injectors, this one sets no view model factory and
 * no user repository.
 */
public final class MenuCardContent_MembersInjector implements MembersInjector<MenuCardContent> {
    private final javax.inject.Provider<ConfigRepository> configRepositoryProvider;

    private final javax.inject.Provider<RestaurantRepository> restaurantRepositoryProvider;

    private final javax.inject.Provider<RestaurantListRepository> restaurantListRepositoryProvider;

    private final javax.inject.Provider<ServerTimeRepository> serverTimeRepositoryProvider;

    private final javax.inject.Provider<TrackingManager> trackingManagerProvider;

    /**
     * Stores the providers without checking them; a null provider only fails when injectMembers
     * calls get() on it.
     */
    public MenuCardContent_MembersInjector(
            javax.inject.Provider<ConfigRepository> configRepositoryProvider,
            javax.inject.Provider<RestaurantRepository> restaurantRepositoryProvider,
            javax.inject.Provider<RestaurantListRepository> restaurantListRepositoryProvider,
            javax.inject.Provider<ServerTimeRepository> serverTimeRepositoryProvider,
            javax.inject.Provider<TrackingManager> trackingManagerProvider) {
        this.configRepositoryProvider = configRepositoryProvider;
        this.restaurantRepositoryProvider = restaurantRepositoryProvider;
        this.restaurantListRepositoryProvider = restaurantListRepositoryProvider;
        this.serverTimeRepositoryProvider = serverTimeRepositoryProvider;
        this.trackingManagerProvider = trackingManagerProvider;
    }

    /**
     * Static factory that forwards the five providers to the constructor in the same order.
     */
    public static MembersInjector<MenuCardContent> create(
            javax.inject.Provider<ConfigRepository> configRepositoryProvider,
            javax.inject.Provider<RestaurantRepository> restaurantRepositoryProvider,
            javax.inject.Provider<RestaurantListRepository> restaurantListRepositoryProvider,
            javax.inject.Provider<ServerTimeRepository> serverTimeRepositoryProvider,
            javax.inject.Provider<TrackingManager> trackingManagerProvider) {
        return new MenuCardContent_MembersInjector(
                configRepositoryProvider,
                restaurantRepositoryProvider,
                restaurantListRepositoryProvider,
                serverTimeRepositoryProvider,
                trackingManagerProvider);
    }

    @Override
    public void injectMembers(MenuCardContent instance) {
        // The superclass fields are assigned before this class's own two fields.
        TakeawayContent_MembersInjector.injectConfigRepository(instance, configRepositoryProvider.get());
        TakeawayContent_MembersInjector.injectRestaurantRepository(instance, restaurantRepositoryProvider.get());
        TakeawayContent_MembersInjector.injectRestaurantListRepository(instance, restaurantListRepositoryProvider.get());
        injectServerTimeRepository(instance, serverTimeRepositoryProvider.get());
        injectTrackingManager(instance, trackingManagerProvider.get());
    }

    /**
     * The static setters assign their fields directly with no null check, so passing null leaves
     * the field null.
     */
    public static void injectServerTimeRepository(MenuCardContent instance,
                                                  ServerTimeRepository serverTimeRepository) {
        instance.serverTimeRepository = serverTimeRepository;
    }

    public static void injectTrackingManager(MenuCardContent instance,
                                             TrackingManager trackingManager) {
        instance.trackingManager = trackingManager;
    }
}
