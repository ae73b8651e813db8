/*
 * Dagger members injector for BasketTakeawayActivity: it sets the language repository by passing
 * the provider's value to the injection helper of TakeawayActivity, and that is the only member it
 * injects.
 */
package com.telvinor.android.activity;

import com.telvinor.android.activity.content.TakeawayContent;
import com.telvinor.android.repositories.config.language.LanguageRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasketTakeawayActivity_MembersInjector<ContentType extends TakeawayContent>
    implements MembersInjector<BasketTakeawayActivity<ContentType>> {

  private final Provider<LanguageRepository> languageRepositoryProvider;

  public BasketTakeawayActivity_MembersInjector(
      Provider<LanguageRepository> languageRepositoryProvider) {
    this.languageRepositoryProvider = languageRepositoryProvider;
  }

  public static <ContentType extends TakeawayContent>
      MembersInjector<BasketTakeawayActivity<ContentType>> create(
          Provider<LanguageRepository> languageRepositoryProvider) {
    return new BasketTakeawayActivity_MembersInjector<ContentType>(languageRepositoryProvider);
  }

  @Override
  public void injectMembers(BasketTakeawayActivity<ContentType> instance) {
    // A value is taken from the provider on each injection call.
    TakeawayActivity_MembersInjector.injectLanguageRepository(instance, languageRepositoryProvider.get());
  }
}
