/*
 * Fills the dependency fields of a ReservePaymentActivity from seven providers, implementing
 * Dagger's MembersInjector. Every field it sets is inherited: injectMembers delegates to the
 * static setters of BaseActivity_MembersInjector and TakeawayActivity_MembersInjector, and this
 * class declares no setters of its own. Providers are stored at construction and are called only
 * when injectMembers runs.
 */
package com.telvinor.android.activity;

import com.telvinor.android.activity.content.inbox.repository.IInboxRepository;
import com.telvinor.android.analytics.TrackingManager;
import com.telvinor.android.notification.NotificationHelper;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.favorite.FavoriteRepository;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReservePaymentActivity_MembersInjector implements MembersInjector<ReservePaymentActivity> {
    /**
     * Providers are held unresolved, and each call to injectMembers asks every one of them for a
     * value again.
     */
    private final Provider<ConfigRepository> configRepositoryProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    private final Provider<ClientIdsRepository> clientIdsRepositoryProvider;

    private final Provider<NotificationHelper> notificationHelperProvider;

    private final Provider<TrackingManager> trackingManagerProvider;

    private final Provider<FavoriteRepository> favoriteRepositoryProvider;

    private final Provider<IInboxRepository> inboxRepositoryProvider;

    /**
     * Records the seven providers without calling any of them.
     */
    public ReservePaymentActivity_MembersInjector(Provider<ConfigRepository> configRepositoryProvider,
                                                  Provider<UserRepository> userRepositoryProvider,
                                                  Provider<ClientIdsRepository> clientIdsRepositoryProvider,
                                                  Provider<NotificationHelper> notificationHelperProvider,
                                                  Provider<TrackingManager> trackingManagerProvider,
                                                  Provider<FavoriteRepository> favoriteRepositoryProvider,
                                                  Provider<IInboxRepository> inboxRepositoryProvider) {

        this.configRepositoryProvider = configRepositoryProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.clientIdsRepositoryProvider = clientIdsRepositoryProvider;
        this.notificationHelperProvider = notificationHelperProvider;
        this.trackingManagerProvider = trackingManagerProvider;
        this.favoriteRepositoryProvider = favoriteRepositoryProvider;
        this.inboxRepositoryProvider = inboxRepositoryProvider;
    }

    /**
     * Static factory that forwards its arguments unchanged, in the same order, to the constructor.
     */
    public static MembersInjector<ReservePaymentActivity> create(
        Provider<ConfigRepository> configRepositoryProvider, Provider<UserRepository> userRepositoryProvider,
        Provider<ClientIdsRepository> clientIdsRepositoryProvider,
        Provider<NotificationHelper> notificationHelperProvider, Provider<TrackingManager> trackingManagerProvider,
        Provider<FavoriteRepository> favoriteRepositoryProvider,
        Provider<IInboxRepository> inboxRepositoryProvider) {
        return new ReservePaymentActivity_MembersInjector(configRepositoryProvider, userRepositoryProvider,
            clientIdsRepositoryProvider, notificationHelperProvider, trackingManagerProvider,
            favoriteRepositoryProvider, inboxRepositoryProvider);
    }

    /**
     * BaseActivity fields are set before the TakeawayActivity ones. An exception from any
     * provider's get() stops the sequence, so the fields after it stay unset.
     */
    @Override
    public void injectMembers(ReservePaymentActivity instance) {
        BaseActivity_MembersInjector.injectConfigRepository(instance, configRepositoryProvider.get());
        BaseActivity_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
        BaseActivity_MembersInjector.injectClientIdsRepository(instance, clientIdsRepositoryProvider.get());
        BaseActivity_MembersInjector.injectNotificationHelper(instance, notificationHelperProvider.get());
        TakeawayActivity_MembersInjector.injectTrackingManager(instance, trackingManagerProvider.get());
        // The user repository provider is called again for the TakeawayActivity setter, so it is
        // invoked twice per injection. Whether both calls return the same instance depends on the
        // provider's scope.
        TakeawayActivity_MembersInjector.injectUserRepository(instance, userRepositoryProvider.get());
        TakeawayActivity_MembersInjector.injectFavoriteRepository(instance, favoriteRepositoryProvider.get());
        TakeawayActivity_MembersInjector.injectInboxRepository(instance, inboxRepositoryProvider.get());
    }
}
