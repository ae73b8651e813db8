/*
 * Fills the dependency fields of a TakeawayActivity from seven Dagger providers. The constructor,
 * or the static create factory, only stores the providers. injectMembers then takes one value from
 * each provider and writes it into the activity. Fields owned by the base activity are set first
 * through BaseActivity_MembersInjector's static setters, and this class's own fields are set after
 * that through its static setters. Those setters are public and static, so any caller that already
 * holds a value can assign a single field without a provider.
 */
package com.telvinor.android.activity;

import com.telvinor.android.activity.content.TakeawayContent;
import com.telvinor.android.activity.content.inbox.repository.IInboxRepository;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.notification.NotificationHelper;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.favorite.FavoriteRepository;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

/**
 * ContentType only ties the injector to the matching TakeawayActivity type; no code here reads it
 * beyond the method signatures.
 */
public final class TakeawayActivity_MembersInjector<ContentType extends TakeawayContent> implements MembersInjector<TakeawayActivity<ContentType>> {
    /**
     * Each provider is read with get() inside injectMembers, once per injected field. Whether a
     * call returns a fresh instance or a shared one depends on how the binding is scoped in the
     * component, not on this class.
     */
    private final javax.inject.Provider<ConfigRepository> configRepositoryProvider;

    private final javax.inject.Provider<UserRepository> userRepositoryProvider;

    private final javax.inject.Provider<ClientIdsRepository> clientIdsRepositoryProvider;

    private final javax.inject.Provider<NotificationHelper> notificationHelperProvider;

    private final javax.inject.Provider<TrackingManager> trackingManagerProvider;

    private final javax.inject.Provider<FavoriteRepository> favoriteRepositoryProvider;

    private final javax.inject.Provider<IInboxRepository> inboxRepositoryProvider;

    /**
     * Stores the providers as given, with no null check, so a null provider only fails later, when
     * injectMembers calls get() on it.
     */
    public TakeawayActivity_MembersInjector(
            javax.inject.Provider<ConfigRepository> configRepositoryProvider,
            javax.inject.Provider<UserRepository> userRepositoryProvider,
            javax.inject.Provider<ClientIdsRepository> clientIdsRepositoryProvider,
            javax.inject.Provider<NotificationHelper> notificationHelperProvider,
            javax.inject.Provider<TrackingManager> trackingManagerProvider,
            javax.inject.Provider<FavoriteRepository> favoriteRepositoryProvider,
            javax.inject.Provider<IInboxRepository> inboxRepositoryProvider) {
        this.configRepositoryProvider = configRepositoryProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.clientIdsRepositoryProvider = clientIdsRepositoryProvider;
        this.notificationHelperProvider = notificationHelperProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.favoriteRepositoryProvider = favoriteRepositoryProvider;
        this.inboxRepositoryProvider = inboxRepositoryProvider;
    }

    /**
     * Static factory that forwards the seven providers to the constructor in the same order; all
     * seven types differ, so the compiler rejects any swapped argument.
     */
    public static <ContentType extends TakeawayContent> MembersInjector<TakeawayActivity<ContentType>> create(
            javax.inject.Provider<ConfigRepository> configRepositoryProvider,
            javax.inject.Provider<UserRepository> userRepositoryProvider,
            javax.inject.Provider<ClientIdsRepository> clientIdsRepositoryProvider,
            javax.inject.Provider<NotificationHelper> notificationHelperProvider,
            javax.inject.Provider<TrackingManager> trackingManagerProvider,
            javax.inject.Provider<FavoriteRepository> favoriteRepositoryProvider,
            javax.inject.Provider<IInboxRepository> inboxRepositoryProvider) {
        return new TakeawayActivity_MembersInjector<ContentType>(
                configRepositoryProvider,
                userRepositoryProvider,
                clientIdsRepositoryProvider,
                notificationHelperProvider,
                trackingManagerProvider,
                favoriteRepositoryProvider,
                inboxRepositoryProvider);
    }

    @Override
    public void injectMembers(TakeawayActivity<ContentType> instance) {
        // The base activity's four fields are assigned first: config repository, user repository,
        // client ids repository and notification helper.
        BaseActivity_MembersInjector.injectConfigRepository(instance, configRepositoryProvider.get());
        BaseActivity_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
        BaseActivity_MembersInjector.injectClientIdsRepository(instance, clientIdsRepositoryProvider.get());
        BaseActivity_MembersInjector.injectNotificationHelper(instance, notificationHelperProvider.get());
        injectTrackingManager(instance, trackingManagerProvider.get());
        // userRepositoryProvider.get() is called a second time here because this class keeps its
        // own userRepository field apart from the base one. With an unscoped binding, the two
        // fields can therefore hold different instances.
        injectUserRepository(instance, userRepositoryProvider.get());
        injectFavoriteRepository(instance, favoriteRepositoryProvider.get());
        injectInboxRepository(instance, inboxRepositoryProvider.get());
    }

    /**
     * Each static setter writes the field directly with no null check, so passing null leaves that
     * field null on the instance.
     */
    public static <ContentType extends TakeawayContent> void injectTrackingManager(
            TakeawayActivity<ContentType> instance, TrackingManager trackingManager) {
        instance.trackingManager = trackingManager;
    }

    public static <ContentType extends TakeawayContent> void injectUserRepository(
            TakeawayActivity<ContentType> instance, UserRepository userRepository) {
        instance.userRepository = userRepository;
    }

    public static <ContentType extends TakeawayContent> void injectFavoriteRepository(
            TakeawayActivity<ContentType> instance, FavoriteRepository favoriteRepository) {
        instance.favoriteRepository = favoriteRepository;
    }

    public static <ContentType extends TakeawayContent> void injectInboxRepository(
            TakeawayActivity<ContentType> instance, IInboxRepository inboxRepository) {
        instance.inboxRepository = inboxRepository;
    }
}
