/*
 * Assigns ContactFormContent's injected fields from six Dagger providers. The constructor, or the
 * static create factory, only stores the providers. injectMembers first fills the three fields
 * handled by TakeawayContent_MembersInjector (config, restaurant and restaurant list
 * repositories). It then fills this class's four fields through its own static setters, each of
 * which writes one field directly.
 */
package com.telvinor.android.activity.content;

import com.telvinor.android.di.factories.ViewModelInjectionFactory;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.restaurant.RestaurantRepository;
import com.telvinor.android.repositories.time.ServerTimeRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

public final class ContactFormContent_MembersInjector implements MembersInjector<ContactFormContent> {
    /**
     * This provider feeds two fields, so it is read twice per injection.
     */
    private final javax.inject.Provider<ConfigRepository> configRepositoryProvider;

    private final javax.inject.Provider<RestaurantRepository> restaurantRepositoryProvider;

    private final javax.inject.Provider<RestaurantListRepository> restaurantListRepositoryProvider;

    private final javax.inject.Provider<ViewModelInjectionFactory> factoryProvider;

    private final javax.inject.Provider<UserRepository> userRepositoryProvider;

    private final javax.inject.Provider<ServerTimeRepository> serverTimeRepositoryProvider;

    /**
     * Stores the providers without checking them; a null provider only fails when injectMembers
     * calls get() on it.
     */
    public ContactFormContent_MembersInjector(
            javax.inject.Provider<ConfigRepository> configRepositoryProvider,
            javax.inject.Provider<RestaurantRepository> restaurantRepositoryProvider,
            javax.inject.Provider<RestaurantListRepository> restaurantListRepositoryProvider,
            javax.inject.Provider<ViewModelInjectionFactory> factoryProvider,
            javax.inject.Provider<UserRepository> userRepositoryProvider,
            javax.inject.Provider<ServerTimeRepository> serverTimeRepositoryProvider) {
        this.configRepositoryProvider = configRepositoryProvider;
        this.restaurantRepositoryProvider = restaurantRepositoryProvider;
        this.restaurantListRepositoryProvider = restaurantListRepositoryProvider;
        this.factoryProvider = factoryProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.serverTimeRepositoryProvider = serverTimeRepositoryProvider;
    }

    /**
     * Static factory that passes the six providers to the constructor in the same order.
     */
    public static MembersInjector<ContactFormContent> create(
            javax.inject.Provider<ConfigRepository> configRepositoryProvider,
            javax.inject.Provider<RestaurantRepository> restaurantRepositoryProvider,
            javax.inject.Provider<RestaurantListRepository> restaurantListRepositoryProvider,
            javax.inject.Provider<ViewModelInjectionFactory> factoryProvider,
            javax.inject.Provider<UserRepository> userRepositoryProvider,
            javax.inject.Provider<ServerTimeRepository> serverTimeRepositoryProvider) {
        return new ContactFormContent_MembersInjector(
                configRepositoryProvider,
                restaurantRepositoryProvider,
                restaurantListRepositoryProvider,
                factoryProvider,
                userRepositoryProvider,
                serverTimeRepositoryProvider);
    }

    @Override
    public void injectMembers(ContactFormContent instance) {
        // The superclass fields are filled before this class's own fields.
        TakeawayContent_MembersInjector.injectConfigRepository(instance, configRepositoryProvider.get());
        TakeawayContent_MembersInjector.injectRestaurantRepository(instance, restaurantRepositoryProvider.get());
        TakeawayContent_MembersInjector.injectRestaurantListRepository(instance, restaurantListRepositoryProvider.get());
        injectFactory(instance, factoryProvider.get());
        // A second get() on configRepositoryProvider sets ContactFormContent's own
        // configRepository field, separate from the one set through
        // TakeawayContent_MembersInjector. With an unscoped binding, the two fields can differ.
        injectConfigRepository(instance, configRepositoryProvider.get());
        injectUserRepository(instance, userRepositoryProvider.get());
        injectServerTimeRepository(instance, serverTimeRepositoryProvider.get());
    }

    /**
     * Each static setter assigns its field directly with no null check, so any caller holding a
     * value can set one field without a provider.
     */
    public static void injectFactory(ContactFormContent instance, ViewModelInjectionFactory factory) {
        instance.factory = factory;
    }

    public static void injectConfigRepository(ContactFormContent instance,
                                              ConfigRepository configRepository) {
        instance.configRepository = configRepository;
    }

    public static void injectUserRepository(ContactFormContent instance,
                                            UserRepository userRepository) {
        instance.userRepository = userRepository;
    }

    public static void injectServerTimeRepository(ContactFormContent instance,
                                                  ServerTimeRepository serverTimeRepository) {
        instance.serverTimeRepository = serverTimeRepository;
    }
}
