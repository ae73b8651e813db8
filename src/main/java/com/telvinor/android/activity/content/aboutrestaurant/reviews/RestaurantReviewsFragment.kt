/*
 * Shows a restaurant's reviews in a list and fetches them from a repository one page at a time.
 * The restaurant arrives through an activity-scoped view model that is observed from onResume. Its
 * first emission builds the adapter and requests the first page, and the adapter is given this
 * fragment as its ILoadRestaurantReviews, through which loadRestaurantReviews can be called for
 * later pages. Responses are handled on the main thread: a page with reviews is appended to the
 * held list and reported to the adapter, while an error ends the loading indicator and may show a
 * dialog. The loadingPage flag and the currentPage counter are shared by all these steps, and
 * currentPage is kept across recreation through the saved-instance bundle.
 */
package com.telvinor.android.activity.content.aboutrestaurant.reviews

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.TakeawayActivity
import com.telvinor.android.activity.content.aboutrestaurant.BaseAboutRestaurantFragment
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.core.menu.MenuViewModel
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType
import com.telvinor.android.repositories.config.language.LanguageRepository
import com.telvinor.android.repositories.database.TakeawayDatabase
import com.telvinor.android.repositories.restaurant.RestaurantReviewsRepository
import com.telvinor.android.repositories.restaurant.datasources.RestaurantReviewsParameters
import com.telvinor.android.repositories.restaurant.datasources.RestaurantReviewsRemoteDataSource
import com.telvinor.android.repositories.restaurant.model.Restaurant
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviewItem
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviews
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper
import com.telvinor.android.ui.dialog.TakeawayAlertDialog
import com.telvinor.android.ui.dialog.setConnectionErrorMessage
import com.telvinor.android.ui.dialog.setOkButtonAsPositive
import com.crashlytics.android.Crashlytics
import com.telvinor.android.deprecateddata.EmergencyMessage
import com.telvinor.android.repositories.service.RequestResponse
import com.telvinor.android.repositories.service.requests.RequestErrorParser
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_restaurant_reviews.*
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * A fragment that loads and shows a restaurant's reviews page by page
 */
class RestaurantReviewsFragment : BaseAboutRestaurantFragment(), RestaurantReviewsAdapter.ILoadRestaurantReviews {

    /**
     * Filled in by the order-flow component in onCreate, which runs before setupReviewsAdapter
     * reads currentLanguage from it.
     */
    @Inject
    lateinit var languageRepository: LanguageRepository

    private var reviewsAdapter: RestaurantReviewsAdapter? = null
    private var restaurant: Restaurant? = null
    /**
     * Zero-based index of the next page to request; it is sent as a string and goes up only after
     * a non-empty page arrives.
     */
    private var currentPage: Int = 0
    /**
     * True from the start of a request until its result is handled; the result handlers check it,
     * so it must still be true while they run.
     */
    private var loadingPage = false
    private var restaurantReviewsRepository: RestaurantReviewsRepository? = null

    /**
     * Every review loaded so far, in page order; this list is handed to the adapter when the
     * adapter is created.
     */
    private var restaurantReviews: MutableList<RestaurantReviewItem> = arrayListOf()
    /**
     * Holds the running page request so that onDestroy can drop it.
     */
    private val subscription = CompositeSubscription()

    /**
     * Scoped to the activity, so the restaurant comes from whatever the activity and its other
     * fragments put into this view model.
     */
    private val viewModel: MenuViewModel by lazy {
        ViewModelProviders.of(requireActivity())[MenuViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens here, before any view is created.
        TakeawayApplication.orderFlowComponent?.inject(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The repository is built here; until it exists, loadRestaurantReviews returns early.
        activity?.let { activity ->
            restaurantReviewsRepository = RestaurantReviewsRepository(RestaurantReviewsRemoteDataSource(FastlyRequestHelper((activity.application as Dataset).takeawayConfiguration!!)), TakeawayDatabase.getInstance(activity))

            savedInstanceState?.let {
                // Restored page index. setupReviewsAdapter resets it to 0 when no reviews are
                // held, so a saved page 3 that meets an empty list after recreation still restarts
                // at page 0.
                currentPage = savedInstanceState.getInt(REVIEWS_CURRENT_PAGE)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_restaurant_reviews, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The reviews load once the tab shows. Observing again with the same observer on a later
        // resume is ignored, so a resume loads no further page.
        viewModel.restaurant.observe(viewLifecycleOwner, restaurantObserver)
    }

    /**
     * Kept as a single field so that every resume passes the same observer instance. Each emission
     * stores the restaurant and refreshes the UI, but only the first one triggers a load.
     */
    private val restaurantObserver = Observer<Restaurant> {
        restaurant = it
        initUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the page index survive recreation.
        outState.putInt(REVIEWS_CURRENT_PAGE, currentPage)
    }

    override fun loadRestaurantReviews() {
        TakeawayLog.log("Load new ratings page")

        // Only one page request may be in flight. The flag is set before subscribing and cleared
        // once the response or the error has been handled. A duplicate call while a page is
        // loading does nothing.
        if (loadingPage || restaurant == null || restaurantReviewsRepository == null) return
        loadingPage = true
        // Copied into locals so the null checks smart-cast them for use in the callbacks below.
        val activity = activity
        val restaurant = restaurant
        val restaurantReviewsRepository = restaurantReviewsRepository
        if (activity != null && restaurant != null && restaurantReviewsRepository != null) {
            subscription.add(restaurantReviewsRepository
                    .get(RestaurantReviewsParameters(restaurant.id, currentPage.toString()))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<RequestResponse<RestaurantReviews>>() {
                        // The branches are tried in order: an error wins over an emergency
                        // message, which wins over a body, and a response with none of these is
                        // only logged.
                        override fun onNext(result: RequestResponse<RestaurantReviews>) {
                            if (result.requestError != null) {
                                handleRestaurantReviewsError(result.requestError)
                            } else if (result.emergencyMessage != null) {
                                (activity as TakeawayActivity<*>).processEmergencyMessage(EmergencyMessage(result.emergencyMessage))
                            } else if (result.successBody != null) {
                                updateRestaurantReviews(result.successBody)
                            } else {
                                Crashlytics.log("Unexpected result of loading reviews: $result")
                            }
                            TakeawayLog.log("Menu - getRestaurantReviews() result")
                            // Cleared after the handlers because handleRestaurantReviewsError only
                            // ends the loading indicator while this is still true.
                            loadingPage = false
                        }

                        override fun onCompleted() {

                        }

                        // A thrown failure is turned into a RequestError so that it goes through
                        // the same error handling as one returned in the response.
                        override fun onError(e: Throwable) {
                            (activity as TakeawayActivity<*>).dismissProgressDialog()
                            TakeawayLog.log("Menu.loadRestaurantReviews()  " + e.message + " / " + restaurant.id)
                            handleRestaurantReviewsError(RequestErrorParser.parse(e))
                            loadingPage = false
                        }
                    }))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A request still running when the fragment goes is dropped.
        subscription.clear()
    }

    /**
     * Initialize fragment's UI
     */
    private fun initUI() {
        // Read before setupReviewsAdapter creates the adapter, so only the first call here loads a
        // page; later restaurant emissions just rebind the list.
        val firstSetup = reviewsAdapter == null
        setupReviewsAdapter()
        if (firstSetup) loadRestaurantReviews()
    }

    fun scrollToTop() {
        fragmentRestaurantReviewsRecyclerView.smoothScrollToPosition(0)
    }

    /**
     * Initialize Reviews adapter and list
     */
    private fun setupReviewsAdapter() {
        val restaurant = restaurant
        val activity = activity
        if (restaurant == null || activity == null) return
        if (reviewsAdapter == null) {
            // Built once per fragment instance from the restaurant's rating figures and the
            // current language; later calls reuse it.
            reviewsAdapter = RestaurantReviewsAdapter(activity as TakeawayActivity<*>, restaurant.rating, restaurant.ratingCount, restaurantReviews,
                    languageRepository.currentLanguage)
            reviewsAdapter?.setILoadRestaurantReviews(this)
        }

        // The layout manager and adapter are set on every call so that a newly inflated list view
        // is bound again.
        fragmentRestaurantReviewsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        fragmentRestaurantReviewsRecyclerView.setHasFixedSize(true)
        fragmentRestaurantReviewsRecyclerView.adapter = reviewsAdapter

        // With nothing loaded, paging starts over from the first page, whatever index was
        // restored.
        if (restaurantReviews.size == 0) {
            currentPage = 0
        }
    }

    /**
     * Updates fragment views with [restaurantReviews]
     */
    internal fun updateRestaurantReviews(restaurantReviews: RestaurantReviews?) {
        val activity = activity
        if (activity != null && restaurantReviews != null) {
            val restaurantReviewsList = restaurantReviews.reviewItems
            // A response that arrives after the flag was cleared, or while the activity is
            // finishing, is ignored.
            if (loadingPage && !activity.isFinishing) {
                if (restaurantReviewsList != null && !restaurantReviewsList.isEmpty()) {
                    this.restaurantReviews.addAll(restaurantReviewsList)
                    updateReviews(restaurantReviewsList)
                    // For example, a page of 10 items moves the index from 2 to 3 and leaves
                    // loading open, while a page of 7 also moves it but ends loading as the last
                    // page.
                    currentPage++
                    if (restaurantReviewsList.size == 0 || restaurantReviewsList.size < 10) {
                        loadingRatingsComplete()
                    }
                } else {
                    // An empty or missing list ends loading without moving the page index.
                    loadingRatingsComplete()
                }
            }
        }
        // Cleared here as well, so the flag is reset whichever branch ran.
        loadingPage = false
    }

    /**
     * Inform the user there was an error with the reviews update and notify the adapter
     */
    internal fun handleRestaurantReviewsError(error: RequestError?) {
        val activity = activity ?: return
        if (error == null) return
        // When this is called from the subscriber the flag is still set, so the loading indicator
        // ends before any dialog appears.
        if (loadingPage && !activity.isFinishing) {
            loadingRatingsComplete()
        }
        // A connection failure gets the standard dialog; any other error shows its own text only
        // when that text is not blank, and otherwise nothing is shown.
        if (error.errorCode == RequestErrorType.CONNECTION_ERROR.value) {
            TakeawayAlertDialog(activity).setConnectionErrorMessage().setOkButtonAsPositive().show()
        } else if (error.message != null && !error.message.isNullOrBlank()) {
            TakeawayAlertDialog(activity).setConnectionErrorMessage().setMessage(error.message.toString()).setOkButtonAsPositive().show()
        }
    }

    /**
     * Notify adapter there are no more reviews to load
     */
    private fun loadingRatingsComplete() {
        TakeawayLog.log("Loading ratings completed")
        reviewsAdapter?.let { adapter ->
            adapter.setLoadingRatings(false)
            // itemCount is read after setLoadingRatings(false), so the removed position is the
            // count the adapter reports once loading is off; if that count is 11, position 11 is
            // removed.
            adapter.notifyItemRemoved(adapter.itemCount)
        }
    }

    /**
     * Notify adapter a new page of reviews was loaded
     */
    private fun updateReviews(newReviews: List<RestaurantReviewItem>) {
        TakeawayLog.log("New ratings loaded")

        reviewsAdapter?.let { adapter ->
            adapter.notifyItemRemoved(adapter.itemCount - 1)
            adapter.notifyItemRangeInserted(
                    adapter.itemCount - newReviews.size - 1, newReviews.size + 1)
        }
    }

    companion object {

        /**
         * Bundle key under which currentPage is saved and restored.
         */
        private const val REVIEWS_CURRENT_PAGE = "reviews_current_page"
    }
}
