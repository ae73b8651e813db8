package com.telvinor.android.core.contactform

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telvinor.android.core.RxViewModel
import com.telvinor.android.core.applicationtype.ApplicationType
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.applicationtype.ApplicationTypeRepository
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.personalinformation.datasources.PersonalInformationDataSource
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Named

/**
 * View model of the checkout's contact form: the kind of app, which words the newsletter opt-in,
 * and whether the e-mail address typed in already gets the newsletter (null when that could not
 * be asked).
 */
class ContactFormViewModel @Inject constructor(
    configRepository: ConfigRepository,
    private val applicationTypeRepository: ApplicationTypeRepository,
    @Named("ContactFormPersonalInformationDataSource")
    private val personalInformationDataSource: PersonalInformationDataSource,
    dispatchers: CoroutineContextProvider
) : RxViewModel(configRepository, dispatchers) {

    val applicationTypeResult: LiveData<ApplicationType> = MutableLiveData()
    val newsletterChecked: LiveData<Boolean> = MutableLiveData()

    fun requestApplicationType(packageName: String) {
        mutable(applicationTypeResult).postValue(applicationTypeRepository.getApplicationType(packageName))
    }

    fun getSubscriptionStatus(email: String, isLoggedIn: Boolean) = launch {
        val response = personalInformationDataSource.getNewsletterSubscription(email, isLoggedIn, country)
        mutable(newsletterChecked).postValue(response.successBody)
    }
}
