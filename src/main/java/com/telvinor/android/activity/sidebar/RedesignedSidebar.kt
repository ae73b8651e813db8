package com.telvinor.android.activity.sidebar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telvinor.android.Dataset
import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.TakeawayActivity
import com.telvinor.android.activity.dialog.CountrySelectDialog
import com.telvinor.android.analytics.AnalyticsScreenName
import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.user.UserRepository
import javax.inject.Inject

/**
 * The drawer of the main screens: who is logged in (tapped while logged out, it opens the login),
 * the inbox with its unread count, the country and logging out.
 */
class RedesignedSidebar : Fragment() {

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var configRepository: ConfigRepository

    private var scrollView: ScrollView? = null
    private var account: TextView? = null
    private var loading: ProgressBar? = null
    private var items: View? = null
    private var inbox: TextView? = null
    private var inboxCount: TextView? = null
    private var country: TextView? = null
    private var logout: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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

        account?.setOnClickListener {
            if (!userRepository.user.isLoggedIn) {
                requireActivity().startActivityForResult(LoginActivity.starterIntent(requireContext(), null, AnalyticsScreenName.SIDEBAR),
                    TakeawayActivity.REQUEST_CODE_LOGIN)
            }
        }
        inbox?.setOnClickListener { LegacyTools.getInstance().startInboxActivity(requireActivity()) }
        country?.setOnClickListener {
            (activity as? TakeawayActivity<*>)?.let { host ->
                host.closeDrawer()
                host.showTakeawayDialog(CountrySelectDialog(host), null)
            }
        }
        logout?.setOnClickListener {
            LegacyTools.getInstance().closeDrawer(requireActivity())
            LegacyTools.getInstance().logoutUser(requireActivity(), requireActivity().application as Dataset)
        }
        setup()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        scrollView = null
        account = null
        loading = null
        items = null
        inbox = null
        inboxCount = null
        country = null
        logout = null
    }

    /** Reads every text and the account state again, e.g. after a country or language change. */
    fun setup() {
        if (view == null) return
        inbox?.text = TextProvider.get("takeaway", "sidebar", "inbox")
        logout?.text = TextProvider.get("takeaway", "sidebar", "logout")
        val current = configRepository.country.value
        val language = configRepository.currentLanguage.iso
        country?.text = TextProvider.get("takeaway", "sidebar", "country")
            .replace("\$country", current?.name?.map?.get(language) ?: current?.platformName.orEmpty())
        notifyAuthenticationStatusChanged()
    }

    fun onOpened() {
        setup()
    }

    /** The drawer opens at its top the next time. */
    fun onClosed() {
        scrollView?.scrollTo(0, 0)
    }

    fun notifyAuthenticationStatusChanged() {
        if (view == null) return
        val user = userRepository.user
        account?.text = if (user.isLoggedIn) {
            TextProvider.get("takeaway", "sidebar", "logged_in_as").replace("\$user", user.usernameOrEmail.orEmpty())
        } else {
            TextProvider.get("takeaway", "sidebar", "not_logged_in")
        }
        logout?.visibility = if (user.isLoggedIn) View.VISIBLE else View.GONE
    }

    fun setInboxMessageCount(count: Int) {
        inboxCount?.text = count.toString()
        inboxCount?.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /** While loading, a spinner takes the place of the entries. */
    fun setLoading(isLoading: Boolean) {
        loading?.visibility = if (isLoading) View.VISIBLE else View.GONE
        items?.visibility = if (isLoading) View.GONE else View.VISIBLE
    }
}
