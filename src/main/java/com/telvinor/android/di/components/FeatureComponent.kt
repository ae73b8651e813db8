package com.telvinor.android.di.components

import com.telvinor.android.activity.dialog.OrderHistoryDialog
import com.telvinor.android.activity.foodtracker.FoodTrackerActivity
import com.telvinor.android.di.factories.ViewModelInjectionFactory
import com.telvinor.android.di.modules.features.FeatureViewModelModule
import com.telvinor.android.externals.LinkSpan
import com.telvinor.android.di.modules.features.legal.LegalModule
import com.telvinor.android.di.modules.features.orderhistory.OrderHistoryModule
import com.telvinor.android.di.modules.features.personalinformation.PersonalInformationModule
import com.telvinor.android.notification.FirebaseCloudMessagingService
import com.telvinor.android.tipping.TipDriverActivity

import dagger.Subcomponent

/**
 * The features beside the order flow: order history and details, food tracker, tipping, legal
 * pages and personal information. Its order details bindings differ from the order flow's, so it
 * is a component of its own.
 */
@Subcomponent(
    modules = [
        FeatureViewModelModule::class,
        LegalModule::class,
        OrderHistoryModule::class,
        PersonalInformationModule::class
    ]
)
interface FeatureComponent {

    fun inject(service: FirebaseCloudMessagingService)

    fun inject(activity: FoodTrackerActivity)

    fun inject(span: LinkSpan)

    fun inject(activity: TipDriverActivity)

    fun inject(dialog: OrderHistoryDialog)

    /** The view models of these features, for a screen that has no field to inject them into. */
    fun viewModelFactory(): ViewModelInjectionFactory

    @Subcomponent.Builder
    interface Builder {
        fun build(): FeatureComponent
    }
}
