/*
 * Dagger subcomponent under AppComponent, reached through its orderFlowComponentBuilder, that
 * fills the @Inject fields of the order flow's activities, content views, fragments, dialogs,
 * header and sidebar, plus XMLRequestHelper and LegacyTools. Its bindings come from the seven
 * listed modules plus every binding of the parent graph. Each inject method fills only members of
 * its declared parameter type and that type's supertypes, so a subclass with extra @Inject fields
 * needs a method of its own. A missing binding for any injected field fails the build rather than
 * the app.
 */
package com.telvinor.android.di.components

import com.telvinor.android.LegacyTools
import com.telvinor.android.activity.ContactFormActivity
import com.telvinor.android.activity.FinishPaymentActivity
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.activity.OrderOverviewActivity
import com.telvinor.android.activity.ReservePaymentActivity
import com.telvinor.android.activity.RestaurantListActivity
import com.telvinor.android.activity.Splash
import com.telvinor.android.activity.SuccessActivity
import com.telvinor.android.activity.basket.BasketActivity
import com.telvinor.android.activity.basket.SwitchOrderModeActivity
import com.telvinor.android.activity.basket.note.NoteActivity
import com.telvinor.android.activity.content.AddressSearchFragment
import com.telvinor.android.activity.content.ContactFormContent
import com.telvinor.android.activity.content.MenuCardContent
import com.telvinor.android.activity.content.OrderOverviewContent
import com.telvinor.android.activity.content.RestaurantFilterFragment
import com.telvinor.android.activity.content.RestaurantListContent
import com.telvinor.android.activity.content.aboutrestaurant.info.RestaurantInfoFragment
import com.telvinor.android.activity.content.aboutrestaurant.reviews.RestaurantReviewsFragment
import com.telvinor.android.activity.content.inbox.InboxActivity
import com.telvinor.android.activity.content.menu_search.MenucardSearchFragment
import com.telvinor.android.activity.dialog.CountrySelectDialog
import com.telvinor.android.activity.dialog.FavoriteDialog
import com.telvinor.android.activity.dialog.LoyaltyShopWebViewDialog
import com.telvinor.android.activity.dialog.PasswordDialog
import com.telvinor.android.activity.header.TakeawayHeader
import com.telvinor.android.activity.sidebar.CreateAccountActivity
import com.telvinor.android.activity.sidebar.ForgotPasswordActivity
import com.telvinor.android.activity.sidebar.LoginActivity
import com.telvinor.android.activity.sidebar.RedesignedSidebar
import com.telvinor.android.activity.sidebar.VerifyAccountActivity
import com.telvinor.android.di.modules.location.GoogleMapsModule
import com.telvinor.android.di.modules.orderflow.ContactFormModule
import com.telvinor.android.di.modules.orderflow.MenuModule
import com.telvinor.android.di.modules.orderflow.OrderModule
import com.telvinor.android.di.modules.orderflow.RestaurantModule
import com.telvinor.android.di.modules.orderflow.SidebarModule
import com.telvinor.android.di.modules.orderflow.ViewModelModule
import com.telvinor.android.requests.XMLRequestHelper

import dagger.Subcomponent

/**
 * The screens of the order flow, from the splash over the restaurant list and the menu to the
 * checkout, with their view models.
 */
@Subcomponent(
    modules = [
        ContactFormModule::class,
        MenuModule::class,
        OrderModule::class,
        RestaurantModule::class,
        SidebarModule::class,
        ViewModelModule::class,
        GoogleMapsModule::class
    ]
)
interface OrderFlowComponent {

    fun inject(splash: Splash)

    fun inject(activity: RestaurantListActivity)

    fun inject(activity: MenuCardActivity)

    fun inject(activity: BasketActivity)

    fun inject(activity: NoteActivity)

    fun inject(activity: SwitchOrderModeActivity)

    fun inject(activity: ContactFormActivity)

    fun inject(activity: SuccessActivity)

    fun inject(activity: OrderOverviewActivity)

    fun inject(activity: ReservePaymentActivity)

    fun inject(activity: FinishPaymentActivity)

    fun inject(activity: LoginActivity)

    fun inject(activity: ForgotPasswordActivity)

    fun inject(activity: CreateAccountActivity)

    fun inject(activity: VerifyAccountActivity)

    fun inject(activity: InboxActivity)


    /**
     * Content classes are injected on their own, so fields they declare are not filled by
     * injecting the activity that holds them.
     */
    fun inject(content: RestaurantListContent)

    fun inject(content: MenuCardContent)

    fun inject(content: ContactFormContent)

    fun inject(content: OrderOverviewContent)

    /**
     * Fragments get the same graph as their activities, so they share the parent's singletons with
     * them.
     */
    fun inject(fragment: AddressSearchFragment)

    fun inject(fragment: RestaurantFilterFragment)

    fun inject(fragment: MenucardSearchFragment)

    fun inject(fragment: RestaurantInfoFragment)

    fun inject(fragment: RestaurantReviewsFragment)

    fun inject(header: TakeawayHeader)

    fun inject(sidebar: RedesignedSidebar)

    /**
     * OrderHistoryDialog is not here; FeatureComponent injects it with that component's bindings.
     */
    fun inject(dialog: CountrySelectDialog)

    fun inject(dialog: PasswordDialog)

    fun inject(dialog: FavoriteDialog)

    fun inject(dialog: LoyaltyShopWebViewDialog)

    /**
     * Objects that are not screens are injected the same way, and each call fills only the fields
     * of the object passed.
     */
    fun inject(requestHelper: XMLRequestHelper)

    fun inject(legacyTools: LegacyTools)

    /**
     * Takes no modules or instances, so every listed module must be one Dagger can create itself;
     * the parent supplies the rest.
     */
    @Subcomponent.Builder
    interface Builder {
        fun build(): OrderFlowComponent
    }
}
