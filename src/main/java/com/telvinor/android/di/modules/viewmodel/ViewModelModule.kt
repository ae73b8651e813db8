package com.telvinor.android.di.modules.viewmodel

import androidx.lifecycle.ViewModelProvider

import com.telvinor.android.di.factories.ViewModelInjectionFactory

import dagger.Binds
import dagger.Module

/**
 * Base of the ViewModel modules: each component that installs one gets its view model map and the
 * factory that builds from it.
 */
@Module
abstract class ViewModelModule {

    @Binds
    abstract fun bindViewModelFactory(factory: ViewModelInjectionFactory): ViewModelProvider.Factory
}
