package com.telvinor.android.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telvinor.android.repositories.CoroutineContextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.Language
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * Base of the view models: a coroutine scope on the background dispatcher that ends with the
 * view model, the current country and language, and helpers that let a view model write the
 * LiveData it exposes read-only.
 */
abstract class RxViewModel(
    val configRepository: ConfigRepository,
    dispatchers: CoroutineContextProvider
) : ViewModel(), CoroutineScope {

    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext = dispatchers.io + job

    /** The chosen country; throws while none is chosen. */
    val country: Country
        get() = configRepository.country.value ?: throw IllegalStateException("No country selected")

    val language: Language
        get() = configRepository.currentLanguage

    @JvmName("mutableOf")
    fun <T> mutable(liveData: LiveData<T>): MutableLiveData<T> = liveData as MutableLiveData<T>

    @JvmName("mediatorOf")
    fun <T> mediator(liveData: LiveData<T>): MediatorLiveData<T> = liveData as MediatorLiveData<T>

    fun <T> LiveData<T>.mutable(): MutableLiveData<T> = this as MutableLiveData<T>

    fun <T> LiveData<T>.mediator(): MediatorLiveData<T> = this as MediatorLiveData<T>

    /** Posts the value, so that an event LiveData can be fired like a function. */
    operator fun <T> LiveData<T>.invoke(value: T? = null) {
        mutable().postValue(value)
    }

    override fun onCleared() {
        super.onCleared()
        coroutineContext.cancel()
    }
}
