package com.telvinor.android.core.createaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.Language

import javax.inject.Inject

/**
 * View model of the create-account screen: the country and language an account is made in, and
 * the e-mail address of a new account that still has to be verified ([proceed]).
 */
class CreateAccountViewModel @Inject constructor(private val configRepository: ConfigRepository) : ViewModel() {

    val proceed: LiveData<String> = MutableLiveData()

    fun getLanguage(): Language = configRepository.currentLanguage

    fun getCountry(): Country? = configRepository.country.value

    /**
     * The account of the e-mail address was made and waits for its verification. No server call
     * of this version takes the newsletter choice, so it goes no further.
     */
    fun onCreateAccountSuccess(email: String, subscribeNewsletter: Boolean) {
        (proceed as MutableLiveData).value = email
    }
}
