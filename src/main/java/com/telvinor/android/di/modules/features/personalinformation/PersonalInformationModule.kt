/*
 * Provides an unqualified PersonalInformationDataSource built on RequestHelper. With no scope
 * annotation, each injection point receives a new instance.
 */
package com.telvinor.android.di.modules.features.personalinformation

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource

import dagger.Module
import dagger.Provides

@Module
class PersonalInformationModule {

    @Provides
    fun providePersonalInformationDataSource(requestHelper: RequestHelper): PersonalInformationDataSource {
        return PersonalInformationDataSource(requestHelper)
    }
}
