/*
 * Fills three repository fields of a LegacyTools object through Dagger's MembersInjector contract.
 * The constructor keeps one Provider per dependency. injectMembers then asks each Provider for a
 * value and passes it to the matching static helper, which writes it straight into the target's
 * field. Because the helpers assign fields directly, those fields on LegacyTools must stay
 * accessible from this package, or these lines stop compiling.
 */
package com.telvinor.android;

import com.telvinor.android.repositories.config.language.LanguageRepository;
import com.telvinor.android.repositories.user.ClientIdsRepository;
import com.telvinor.android.repositories.user.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LegacyTools_MembersInjector implements MembersInjector<LegacyTools> {
  private final Provider<LanguageRepository> languageRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ClientIdsRepository> clientIdsRepositoryProvider;

  public LegacyTools_MembersInjector(Provider<LanguageRepository> languageRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider) {
    this.languageRepositoryProvider = languageRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.clientIdsRepositoryProvider = clientIdsRepositoryProvider;
  }

  public static MembersInjector<LegacyTools> create(
      Provider<LanguageRepository> languageRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ClientIdsRepository> clientIdsRepositoryProvider) {
    return new LegacyTools_MembersInjector(
        languageRepositoryProvider,
        userRepositoryProvider,
        clientIdsRepositoryProvider);
  }

  @Override
  public void injectMembers(LegacyTools instance) {
    // Each injectMembers call invokes get() on every Provider again, so injecting the same object
    // twice may store different instances when a binding is unscoped. Values are stored without
    // any null check.
    injectLanguageRepository(instance, languageRepositoryProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectClientIdsRepository(instance, clientIdsRepositoryProvider.get());
  }

  /**
   * Public and static, so other code can set this single field without building an injector or
   * holding the Providers.
   */
  public static void injectLanguageRepository(LegacyTools instance,
      LanguageRepository languageRepository) {
    instance.languageRepository = languageRepository;
  }

  public static void injectUserRepository(LegacyTools instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectClientIdsRepository(LegacyTools instance,
      ClientIdsRepository clientIdsRepository) {
    instance.clientIdsRepository = clientIdsRepository;
  }
}
