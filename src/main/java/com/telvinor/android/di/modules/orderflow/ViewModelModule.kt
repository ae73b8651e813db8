/*
 * Registers sixteen order flow ViewModels into the same kind of class-keyed map multibinding used
 * by FeatureViewModelModule, from restaurant browsing through menu, basket, checkout and success
 * page. Each entry maps its key class to that ViewModel's own binding, so its constructor
 * dependencies must be resolvable in the component. Registering a key twice in one component,
 * whether here or in another contributing module, fails the Dagger build with a duplicate map key.
 */
package com.telvinor.android.di.modules.orderflow

import androidx.lifecycle.ViewModel

import com.telvinor.android.activity.basket.BasketViewModel
import com.telvinor.android.activity.content.inbox.presenter.InboxViewModel
import com.telvinor.android.activity.content.menu_search.MenucardSearchViewModel
import com.telvinor.android.core.checkout.CheckoutViewModel
import com.telvinor.android.core.contactform.ContactFormViewModel
import com.telvinor.android.core.createaccount.CreateAccountViewModel
import com.telvinor.android.core.favorite.FavoriteViewModel
import com.telvinor.android.core.location.AddressSearchViewModel
import com.telvinor.android.core.menu.MenuViewModel
import com.telvinor.android.core.restaurant.RestaurantViewModel
import com.telvinor.android.core.restaurantlist.RestaurantListViewModel
import com.telvinor.android.core.restaurants.RestaurantsSearchViewModel
import com.telvinor.android.core.restaurants.RestaurantsViewModel
import com.telvinor.android.core.sidebar.SidebarViewModel
import com.telvinor.android.core.splash.SplashViewModel
import com.telvinor.android.core.successpage.SuccessPageViewModel
import com.telvinor.android.di.keys.ViewModelKey

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * The supertype is fully qualified because this class shares its simple name with it. Without the
 * package, the name would resolve to this class and it would try to extend itself.
 */
@Module
internal abstract class ViewModelModule : com.telvinor.android.di.modules.viewmodel.ViewModelModule() {

    @Binds
    @IntoMap
    @ViewModelKey(RestaurantViewModel::class)
    abstract fun bindRestaurantViewModel(viewModel: RestaurantViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(RestaurantListViewModel::class)
    abstract fun bindRestaurantFilterViewModel(viewModel: RestaurantListViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MenuViewModel::class)
    abstract fun bindMenuViewModel(viewModel: MenuViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(BasketViewModel::class)
    abstract fun bindBasketViewModel(viewModel: BasketViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CheckoutViewModel::class)
    abstract fun bindCheckoutViewModel(viewModel: CheckoutViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CreateAccountViewModel::class)
    abstract fun bindCreateAccountViewModel(viewModel: CreateAccountViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(InboxViewModel::class)
    abstract fun bindInboxViewModel(viewModel: InboxViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(AddressSearchViewModel::class)
    abstract fun bindAddressSearchViewModel(viewModel: AddressSearchViewModel): ViewModel

    /**
     * RestaurantsViewModel and RestaurantsSearchViewModel are separate keys, so each class
     * resolves through its own entry rather than sharing one.
     */
    @Binds
    @IntoMap
    @ViewModelKey(RestaurantsViewModel::class)
    abstract fun bindRestaurantsViewModel(viewModel: RestaurantsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(RestaurantsSearchViewModel::class)
    abstract fun bindRestaurantsSearchViewModel(viewModel: RestaurantsSearchViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MenucardSearchViewModel::class)
    abstract fun bindMenucardSearchViewModel(viewModel: MenucardSearchViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ContactFormViewModel::class)
    abstract fun bindContactFormViewModel(viewModel: ContactFormViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SidebarViewModel::class)
    abstract fun bindSidebarViewModel(viewModel: SidebarViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SplashViewModel::class)
    abstract fun bindSplashViewModel(viewModel: SplashViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SuccessPageViewModel::class)
    abstract fun bindSuccessPageViewModel(viewModel: SuccessPageViewModel): ViewModel

    /**
     * Map entries have no order, so adding one here needs only a key class not already used in the
     * component.
     */
    @Binds
    @IntoMap
    @ViewModelKey(FavoriteViewModel::class)
    abstract fun bindFavoriteViewModel(viewModel: FavoriteViewModel): ViewModel
}
