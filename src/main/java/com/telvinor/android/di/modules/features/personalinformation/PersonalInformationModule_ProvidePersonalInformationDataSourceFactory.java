/*
 * Supplies a PersonalInformationDataSource to a Dagger graph from
 * PersonalInformationModule.providePersonalInformationDataSource, which takes one RequestHelper.
 * get() resolves the helper through a Provider each time it runs, and
 * proxyProvidePersonalInformationDataSource takes one directly, and both paths throw instead of
 * returning null.
 */
package com.telvinor.android.di.modules.features.personalinformation;

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PersonalInformationModule_ProvidePersonalInformationDataSourceFactory implements Factory<PersonalInformationDataSource> {
  private final PersonalInformationModule module;

  private final Provider<RequestHelper> requestHelperProvider;

  /**
   * Stores both references without checking them, so a null module or provider only fails later,
   * when get() dereferences it.
   */
  public PersonalInformationModule_ProvidePersonalInformationDataSourceFactory(
      PersonalInformationModule module, Provider<RequestHelper> requestHelperProvider) {
    this.module = module;
    this.requestHelperProvider = requestHelperProvider;
  }

  /**
   * Nothing is cached. A null return from the module method makes checkNotNull throw a
   * NullPointerException carrying the message below.
   */
  @Override
  public PersonalInformationDataSource get() {
    return Preconditions.checkNotNull(module.providePersonalInformationDataSource(requestHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PersonalInformationModule_ProvidePersonalInformationDataSourceFactory create(
      PersonalInformationModule module, Provider<RequestHelper> requestHelperProvider) {
    return new PersonalInformationModule_ProvidePersonalInformationDataSourceFactory(module, requestHelperProvider);
  }

  public static PersonalInformationDataSource proxyProvidePersonalInformationDataSource(
      PersonalInformationModule instance, RequestHelper requestHelper) {
    return Preconditions.checkNotNull(instance.providePersonalInformationDataSource(requestHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
