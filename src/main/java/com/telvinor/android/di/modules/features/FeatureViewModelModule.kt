/*
 * Registers seven feature ViewModels into a Dagger map multibinding. Each entry is keyed by the
 * class named in its ViewModelKey and is backed by that ViewModel's own binding. A lookup by
 * ViewModel class in this map finds an entry only if that class is registered here or in another
 * module contributing to the same map.
 */
package com.telvinor.android.di.modules.features

import androidx.lifecycle.ViewModel

import com.telvinor.android.core.foodtracker.FoodTrackerViewModel
import com.telvinor.android.core.legal.LegalViewModel
import com.telvinor.android.core.personalinformation.PersonalInformationViewModel
import com.telvinor.android.di.keys.ViewModelKey
import com.telvinor.android.di.modules.viewmodel.ViewModelModule
import com.telvinor.android.map.MapViewModel
import com.telvinor.android.orderdetails.OrderDetailsViewModel
import com.telvinor.android.tipping.TipDriverViewModel
import com.telvinor.orderhistory.OrderHistoryViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
internal abstract class FeatureViewModelModule : ViewModelModule() {

    @Binds
    @IntoMap
    @ViewModelKey(FoodTrackerViewModel::class)
    abstract fun bindFoodTrackerViewModel(viewModel: FoodTrackerViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(OrderDetailsViewModel::class)
    abstract fun bindOrderDetailsViewModel(viewModel: OrderDetailsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LegalViewModel::class)
    abstract fun bindLegalViewModel(viewModel: LegalViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MapViewModel::class)
    abstract fun bindMapViewModel(viewModel: MapViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PersonalInformationViewModel::class)
    abstract fun bindPersonalInformationViewModel(viewModel: PersonalInformationViewModel): ViewModel

    /**
     * OrderHistoryViewModel comes from a different package root from the others, but its key is
     * still its class, so the package has no effect on lookup.
     */
    @Binds
    @IntoMap
    @ViewModelKey(OrderHistoryViewModel::class)
    abstract fun bindOrderHistoryViewModel(viewModel: OrderHistoryViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TipDriverViewModel::class)
    abstract fun bindTipDriverViewModel(viewModel: TipDriverViewModel): ViewModel
}
