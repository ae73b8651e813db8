/*
 * Injects four dependencies into a TakeawayApplication object: the config, user and client-id
 * repositories plus the AddLeanplumNotificationChannel use case. The Providers are captured once
 * at construction. Every injectMembers call pulls a value from each Provider and passes it to a
 * static helper that assigns the field on the instance. The helpers are public and static, so any
 * caller that already holds a value can set a single field without the Providers.
 */
package com.telvinor.android;

import com.telvinor.android.core.usecases.AddLeanplumNotificationChannel;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TakeawayApplication_MembersInjector
    implements MembersInjector<TakeawayApplication> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ClientIdsRepository> clientIdsRepositoryProvider;

  private final Provider<AddLeanplumNotificationChannel> addLeanplumNotificationChannelProvider;

  public TakeawayApplication_MembersInjector(Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<AddLeanplumNotificationChannel> addLeanplumNotificationChannelProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.clientIdsRepositoryProvider = clientIdsRepositoryProvider;
    this.addLeanplumNotificationChannelProvider = addLeanplumNotificationChannelProvider;
  }

  /**
   * Returns the injector typed as the MembersInjector interface. It only forwards the four
   * Providers to the constructor, so their order must match the constructor's parameters.
   */
  public static MembersInjector<TakeawayApplication> create(
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider,
      Provider<AddLeanplumNotificationChannel> addLeanplumNotificationChannelProvider) {
    return new TakeawayApplication_MembersInjector(
        configRepositoryProvider,
        userRepositoryProvider,
        clientIdsRepositoryProvider,
        addLeanplumNotificationChannelProvider);
  }

  @Override
  public void injectMembers(TakeawayApplication instance) {
    // Fields are filled in this fixed order, with one get() per Provider. Nothing is checked for
    // null, so a Provider that returns null leaves the field null.
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectClientIdsRepository(instance, clientIdsRepositoryProvider.get());
    injectAddLeanplumNotificationChannel(instance,
        addLeanplumNotificationChannelProvider.get());
  }

  public static void injectConfigRepository(TakeawayApplication instance,
      ConfigRepository configRepository) {
    instance.configRepository = configRepository;
  }

  public static void injectUserRepository(TakeawayApplication instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectClientIdsRepository(TakeawayApplication instance,
      ClientIdsRepository clientIdsRepository) {
    instance.clientIdsRepository = clientIdsRepository;
  }

  /**
   * Writes directly to the field, so TakeawayApplication must keep addLeanplumNotificationChannel
   * accessible from this package, or this line stops compiling.
   */
  public static void injectAddLeanplumNotificationChannel(TakeawayApplication instance,
      AddLeanplumNotificationChannel addLeanplumNotificationChannel) {
    instance.addLeanplumNotificationChannel = addLeanplumNotificationChannel;
  }
}
