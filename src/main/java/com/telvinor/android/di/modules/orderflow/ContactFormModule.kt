/*
 * Provides a PersonalInformationDataSource under the name
 * ContactFormPersonalInformationDataSource. It therefore lives beside the unqualified binding, and
 * only injection points carrying the same @Named value receive it.
 */
package com.telvinor.android.di.modules.orderflow

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource

import dagger.Module
import dagger.Provides

import javax.inject.Named

@Module
class ContactFormModule {

    @Provides
    @Named("ContactFormPersonalInformationDataSource")
    fun providePersonalInformationDataSource(requestHelper: RequestHelper): PersonalInformationDataSource {
        return PersonalInformationDataSource(requestHelper)
    }
}
