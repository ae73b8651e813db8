/*
 * onCreate injects the repositories and the view-model factory. onCreateView finds the views,
 * wires the account, inbox, country and loyalty shop taps, and hands the remaining entries to a
 * TakeawaySidebar built on the info and settings panels. The host drives it afterwards through
 * onOpened, onClosed, notifyAuthenticationStatusChanged, setInboxMessageCount and setLoading. View
 * fields are nullable and cleared in onDestroyView, so these calls change nothing while no view
 * exists. The text keys are read from TextProvider each time setup runs, which lets a change of
 * country or language show on the next opening.
 */
package com.telvinor.android.activity.sidebar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.telvinor.android.Dataset
import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.TakeawayActivity
import com.telvinor.android.activity.TakeawaySidebar
import com.telvinor.android.activity.dialog.CountrySelectDialog
import com.telvinor.android.activity.dialog.LoyaltyShopWebViewDialog
import com.telvinor.android.analytics.AnalyticsScreenName
import com.telvinor.android.common.TextProvider
import com.telvinor.android.core.sidebar.SidebarViewModel
import com.telvinor.android.di.factories.ViewModelInjectionFactory
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.user.UserRepository
import javax.inject.Inject

/**
 * The drawer of the main screens: who is logged in (tapped while logged out, it opens the login),
 * the inbox with its unread count, creating an account, the order history, the favourites, the
 * loyalty shop with the user's points (where the country has one), the info panel (customer service and feedback mails, terms, colophon), the settings panel (the
 * country) and logging out. The old sidebar's handlers (TakeawaySidebar) serve the entries.
 */
class RedesignedSidebar : Fragment() {

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    /**
     * Created on first use, such as in onOpened or a loyalty shop tap, which comes after injection
     * has set the factory.
     */
    private val viewModel: SidebarViewModel by lazy {
        ViewModelProviders.of(this, factory)[SidebarViewModel::class.java]
    }

    /**
     * Nullable so that onDestroyView can drop them; every write goes through ?.
     */
    private var scrollView: ScrollView? = null
    private var account: TextView? = null
    private var loading: ProgressBar? = null
    private var items: View? = null
    private var inbox: TextView? = null
    private var inboxCount: TextView? = null
    private var country: TextView? = null
    private var logout: TextView? = null
    private var createAccount: TextView? = null
    private var orderHistory: TextView? = null
    private var favorites: TextView? = null
    private var loyaltyShop: TextView? = null
    private var info: TextView? = null
    private var settings: TextView? = null
    private var customerService: TextView? = null
    private var feedback: TextView? = null
    private var disclaimer: TextView? = null
    private var colofon: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection in onCreate precedes onCreateView, whose listeners and setup read the
        // repositories.
        TakeawayApplication.orderFlowComponent!!.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sidebar, container, false)
        scrollView = view.findViewById(R.id.sidebarScroll)
        account = view.findViewById(R.id.sidebarAccount)
        loading = view.findViewById(R.id.sidebarLoading)
        items = view.findViewById(R.id.sidebarItems)
        inbox = view.findViewById(R.id.sidebarInbox)
        inboxCount = view.findViewById(R.id.sidebarInboxCount)
        country = view.findViewById(R.id.sidebarCountry)
        logout = view.findViewById(R.id.sidebarLogout)
        createAccount = view.findViewById(R.id.sidebarCreateAccount)
        orderHistory = view.findViewById(R.id.sidebarOrderHistory)
        favorites = view.findViewById(R.id.sidebarFavorites)
        loyaltyShop = view.findViewById(R.id.sidebarLoyaltyShop)
        info = view.findViewById(R.id.sidebarInfo)
        settings = view.findViewById(R.id.sidebarSettings)
        customerService = view.findViewById(R.id.sidebarCustomerService)
        feedback = view.findViewById(R.id.sidebarFeedback)
        disclaimer = view.findViewById(R.id.sidebarDisclaimer)
        colofon = view.findViewById(R.id.sidebarColofon)

        account?.setOnClickListener {
            // Tapping while logged in does nothing. The login starts from the activity, so its
            // result with REQUEST_CODE_LOGIN goes to the activity, not to this fragment.
            if (!userRepository.user.isLoggedIn) {
                requireActivity().startActivityForResult(LoginActivity.starterIntent(requireContext(), null, AnalyticsScreenName.SIDEBAR),
                    TakeawayActivity.REQUEST_CODE_LOGIN)
            }
        }
        inbox?.setOnClickListener { LegacyTools.getInstance().startInboxActivity(requireActivity()) }
        // In a host that is not a TakeawayActivity, this tap does nothing; the same holds for the
        // loyalty shop and the TakeawaySidebar binding.
        country?.setOnClickListener {
            (activity as? TakeawayActivity<*>)?.let { host ->
                host.closeDrawer()
                host.showTakeawayDialog(CountrySelectDialog(host), null)
            }
        }
        loyaltyShop?.setOnClickListener {
            (activity as? TakeawayActivity<*>)?.let { host ->
                host.closeDrawer()
                // The points are passed as null while they have not loaded yet.
                host.showTakeawayDialog(LoyaltyShopWebViewDialog(host, userRepository.user.isLoggedIn,
                    viewModel.loyaltyPoints.value?.toString()), null)
            }
        }
        (activity as? TakeawayActivity<*>)?.let { host ->
            TakeawaySidebar(host, view.findViewById(R.id.sidebarInfoPanel), view.findViewById(R.id.sidebarSettingsPanel))
                .bind(logout, createAccount, favorites, orderHistory, info, settings, feedback, customerService, disclaimer, colofon)
        }
        setup()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the references stops the fragment from holding the destroyed view hierarchy,
        // for example while it sits on the back stack.
        scrollView = null
        account = null
        loading = null
        items = null
        inbox = null
        inboxCount = null
        country = null
        logout = null
        createAccount = null
        orderHistory = null
        favorites = null
        loyaltyShop = null
        info = null
        settings = null
        customerService = null
        feedback = null
        disclaimer = null
        colofon = null
    }

    /** Reads every text and the account state again, e.g. after a country or language change. */
    fun setup() {
        // Without a view, none of the texts or visibilities are touched.
        if (view == null) return
        inbox?.text = TextProvider.get("takeaway", "sidebar", "inbox")
        logout?.text = TextProvider.get("takeaway", "sidebar", "logout")
        createAccount?.text = TextProvider.get("takeaway", "sidebar", "create_account")
        orderHistory?.text = TextProvider.get("takeaway", "sidebar", "order_history_button")
        favorites?.text = TextProvider.get("takeaway", "sidebar", "favorites")
        loyaltyShop?.text = TextProvider.get("takeaway", "sidebar", "loyalty_shop")
        // The shop has pages for Germany and Poland only.
        val hasShop = (configRepository.countryMatches("2") && !(requireActivity().application as Dataset).isLieferserviceDE) ||
            configRepository.countryMatches("180")
        // For example, country "2" with isLieferserviceDE true hides the entry, while country
        // "180" always shows it.
        loyaltyShop?.visibility = if (hasShop) View.VISIBLE else View.GONE
        info?.text = TextProvider.get("takeaway", "sidebar", "info")
        settings?.text = TextProvider.get("takeaway", "sidebar", "settings")
        customerService?.text = TextProvider.get("takeaway", "sidebar", "customer_service")
        feedback?.text = TextProvider.get("takeaway", "sidebar", "feedback")
        disclaimer?.text = TextProvider.get("takeaway", "sidebar", "disclaimer")
        colofon?.text = TextProvider.get("takeaway", "sidebar", "colofon")
        val current = configRepository.country.value
        val language = configRepository.currentLanguage.iso
        // "$country" is replaced by the country's name in the current language's ISO code, falling
        // back to platformName, then to an empty string.
        country?.text = TextProvider.get("takeaway", "sidebar", "country")
            .replace("\$country", current?.name?.map?.get(language) ?: current?.platformName.orEmpty())
        // Also brings the account line and the logout and create-account entries up to date.
        notifyAuthenticationStatusChanged()
    }

    fun onOpened() {
        setup()
        // Fresh points are requested on every opening; the loyalty shop dialog reads the last
        // loaded value.
        viewModel.loadLoyaltyPoints()
    }

    /** The drawer opens at its top the next time. */
    fun onClosed() {
        scrollView?.scrollTo(0, 0)
    }

    fun notifyAuthenticationStatusChanged() {
        // Same guard as in setup, since the host may call this while the view is gone.
        if (view == null) return
        val user = userRepository.user
        // "$user" is replaced by the user's name or e-mail, or by an empty string when that is
        // null.
        account?.text = if (user.isLoggedIn) {
            TextProvider.get("takeaway", "sidebar", "logged_in_as").replace("\$user", user.usernameOrEmail.orEmpty())
        } else {
            TextProvider.get("takeaway", "sidebar", "not_logged_in")
        }
        // Logout and create account are never both visible: logged in shows logout, logged out
        // shows create account.
        logout?.visibility = if (user.isLoggedIn) View.VISIBLE else View.GONE
        createAccount?.visibility = if (user.isLoggedIn) View.GONE else View.VISIBLE
    }

    fun setInboxMessageCount(count: Int) {
        inboxCount?.text = count.toString()
        // A count of 0 or below hides the badge, though its text is still set.
        inboxCount?.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /** While loading, a spinner takes the place of the entries. */
    fun setLoading(isLoading: Boolean) {
        loading?.visibility = if (isLoading) View.VISIBLE else View.GONE
        // The spinner and the entries are always in opposite states.
        items?.visibility = if (isLoading) View.GONE else View.VISIBLE
    }
}
