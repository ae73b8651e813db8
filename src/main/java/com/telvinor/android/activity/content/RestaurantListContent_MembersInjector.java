/*
 * Assigns RestaurantListContent's injected fields from six Dagger providers. The constructor, or
 * the static create factory, only stores the providers. injectMembers first sets the three fields
 * handled by TakeawayContent_MembersInjector (config, restaurant and restaurant list
 * repositories). It then sets this class's view model factory, tracking manager and user
 * repository through static setters that write each field directly.
 */
package com.telvinor.android.activity.content;

import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

public final class RestaurantListContent_MembersInjector implements MembersInjector<RestaurantListContent> {
    /**
     * Each provider is read with get() once per injectMembers call; instance sharing depends on
     * the binding's scope in the component.
     */
    private final javax.inject.Provider<ConfigRepository> configRepositoryProvider;

    private final javax.inject.Provider<RestaurantRepository> restaurantRepositoryProvider;

    private final javax.inject.Provider<RestaurantListRepository> restaurantListRepositoryProvider;

    private final javax.inject.Provider<ViewModelInjectionFactory> factoryProvider;

    private final javax.inject.Provider<TrackingManager> trackingManagerProvider;

    private final javax.inject.Provider<UserRepository> userRepositoryProvider;

    /**
     * Stores the providers without checking them; a null provider only fails when injectMembers
     * calls get() on it.
     */
    public RestaurantListContent_MembersInjector(
            javax.inject.Provider<ConfigRepository> configRepositoryProvider,
            javax.inject.Provider<RestaurantRepository> restaurantRepositoryProvider,
            javax.inject.Provider<RestaurantListRepository> restaurantListRepositoryProvider,
            javax.inject.Provider<ViewModelInjectionFactory> factoryProvider,
            javax.inject.Provider<TrackingManager> trackingManagerProvider,
            javax.inject.Provider<UserRepository> userRepositoryProvider) {
        this.configRepositoryProvider = configRepositoryProvider;
        this.restaurantRepositoryProvider = restaurantRepositoryProvider;
        this.restaurantListRepositoryProvider = restaurantListRepositoryProvider;
        this.factoryProvider = factoryProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    /**
     * Static factory that forwards the six providers to the constructor in the same order.
     */
    public static MembersInjector<RestaurantListContent> create(
            javax.inject.Provider<ConfigRepository> configRepositoryProvider,
            javax.inject.Provider<RestaurantRepository> restaurantRepositoryProvider,
            javax.inject.Provider<RestaurantListRepository> restaurantListRepositoryProvider,
            javax.inject.Provider<ViewModelInjectionFactory> factoryProvider,
            javax.inject.Provider<TrackingManager> trackingManagerProvider,
            javax.inject.Provider<UserRepository> userRepositoryProvider) {
        return new RestaurantListContent_MembersInjector(
                configRepositoryProvider,
                restaurantRepositoryProvider,
                restaurantListRepositoryProvider,
                factoryProvider,
                trackingManagerProvider,
                userRepositoryProvider);
    }

    @Override
    public void injectMembers(RestaurantListContent instance) {
        // The superclass fields are assigned first; nothing runs between these assignments, so the
        // order only matters if a setter gains side effects.
        TakeawayContent_MembersInjector.injectConfigRepository(instance, configRepositoryProvider.get());
        TakeawayContent_MembersInjector.injectRestaurantRepository(instance, restaurantRepositoryProvider.get());
        TakeawayContent_MembersInjector.injectRestaurantListRepository(instance, restaurantListRepositoryProvider.get());
        // The view model factory, tracking manager and user repository are fields of
        // RestaurantListContent itself, so they are set by this class's own setters.
        injectFactory(instance, factoryProvider.get());
        injectTrackingManager(instance, trackingManagerProvider.get());
        injectUserRepository(instance, userRepositoryProvider.get());
    }

    /**
     * Each static setter writes its field directly with no null check, so any caller holding a
     * value can assign a single field without a provider.
     */
    public static void injectFactory(RestaurantListContent instance, ViewModelInjectionFactory factory) {
        instance.factory = factory;
    }

    public static void injectTrackingManager(RestaurantListContent instance,
                                             TrackingManager trackingManager) {
        instance.trackingManager = trackingManager;
    }

    public static void injectUserRepository(RestaurantListContent instance,
                                            UserRepository userRepository) {
        instance.userRepository = userRepository;
    }
}
