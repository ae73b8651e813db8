/*
 * Dagger members injector that fills OrderHistoryDialog's languageRepository field. injectMembers
 * asks the stored provider for a value on each call and assigns it through the static
 * injectLanguageRepository, which can also be called directly with a repository already in hand.
 */
package com.telvinor.android.activity.dialog;

import com.telvinor.android.repositories.config.language.LanguageRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OrderHistoryDialog_MembersInjector implements MembersInjector<OrderHistoryDialog> {
   private final Provider<LanguageRepository> languageRepositoryProvider;

   public OrderHistoryDialog_MembersInjector(Provider<LanguageRepository> languageRepositoryProvider) {
      this.languageRepositoryProvider = languageRepositoryProvider;
   }

   public static MembersInjector<OrderHistoryDialog> create(Provider<LanguageRepository> languageRepositoryProvider) {
      return new OrderHistoryDialog_MembersInjector(languageRepositoryProvider);
   }

   @Override
   public void injectMembers(OrderHistoryDialog instance) {
      injectLanguageRepository(instance, languageRepositoryProvider.get());
   }

   public static void injectLanguageRepository(OrderHistoryDialog instance,
         LanguageRepository languageRepository) {
      instance.languageRepository = languageRepository;
   }
}
