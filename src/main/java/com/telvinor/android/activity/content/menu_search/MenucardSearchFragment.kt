/*
 * Runs a text search over the current menu and lists the hits with the menu's ProductAdapter. The
 * menu comes from the activity-wide MenuViewModel. Each new menu goes both to the adapter and to
 * this fragment's MenucardSearchViewModel, and the current input is then searched again. Every
 * edit of the input starts a search, and the results LiveData feeds the adapter and the no-results
 * text. onHiddenChanged opens or closes the keyboard as the fragment is shown or hidden, and the
 * adapter's ProductState is carried across recreation through the saved state.
 */
package com.telvinor.android.activity.content.menu_search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.Dataset
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.MenuCardActivity
import com.telvinor.android.activity.content.MenuCardContent
import com.telvinor.android.activity.content.menu.ProductAdapter
import com.telvinor.android.activity.content.menu.ProductState
import com.telvinor.android.common.TextProvider
import com.telvinor.android.core.menu.MenuViewModel
import com.telvinor.android.di.factories.ViewModelInjectionFactory
import com.telvinor.android.repositories.config.ConfigRepository
import com.telvinor.android.repositories.time.ServerTimeRepository
import javax.inject.Inject

/**
 * The menu search, shown over the menu of MenuCardActivity (a child of MenuCardContent). Results
 * are product rows like the menu's own, so products can be opened and added to the basket from
 * here. It searches the menu MenuCardActivity's MenuViewModel holds, so of the arguments MenuCardContent
 * passes (restaurant_id, restaurantlist_location) it needs none.
 */
class MenucardSearchFragment : Fragment() {

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var serverTimeRepository: ServerTimeRepository

    /**
     * Scoped to this fragment, so search results last as long as the fragment does.
     */
    private val viewModel: MenucardSearchViewModel by lazy {
        ViewModelProviders.of(this, factory)[MenucardSearchViewModel::class.java]
    }

    /**
     * Created by MenuCardActivity before its content, which adds this fragment.
     */
    private val menuViewModel: MenuViewModel by lazy {
        // Passing the activity, with no factory, shares this instance with the menu screen, so
        // both see the same menu.
        ViewModelProviders.of(requireActivity())[MenuViewModel::class.java]
    }

    private var productAdapter: ProductAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the order-flow component is null, nothing is injected and the first use of any
        // lateinit field throws.
        TakeawayApplication.orderFlowComponent?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_menucard_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as MenuCardActivity
        val orderMode = (activity.application as Dataset).orderMode
        // Without a loaded country, the view is left with no toolbar, list or search wiring.
        val country = configRepository.country.value ?: return

        val toolbar = view.findViewById<Toolbar>(R.id.menucardSearchToolbar)
        toolbar.setNavigationIcon(R.drawable.ic_action_up_white)
        toolbar.navigationContentDescription = TextProvider.get("accessibility", "header", "back_button")
        toolbar.setNavigationOnClickListener { close() }

        val emptyText = view.findViewById<TextView>(R.id.menucardSearchEmpty)
        emptyText.text = TextProvider.get("menu", "search", "no_results")

        // Food-information and add-to-basket taps go straight to MenuCardActivity, so search rows
        // behave like menu rows; the ProductState is restored from saved state, or starts fresh.
        val adapter = ProductAdapter(
            orderMode,
            country,
            configRepository.currentLanguage,
            { provider, anchor -> activity.showFoodInformationBottomSheet(anchor, provider) },
            { product, quantity -> activity.addProductToCart(product, quantity) },
            null,
            { y ->
                val list = view.findViewById<RecyclerView>(R.id.menucardSearchList)
                // Scrolls so that screen height y lands at the list's top: with the list's top at
                // screen y 200 and y 650, the list scrolls by 450.
                val location = IntArray(2)
                list.getLocationOnScreen(location)
                list.smoothScrollBy(0, y - location[1])
            },
            savedInstanceState?.getParcelable<ProductState>(STATE_PRODUCT) ?: ProductState(),
            serverTimeRepository
        )
        productAdapter = adapter
        view.findViewById<RecyclerView>(R.id.menucardSearchList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }

        val input = view.findViewById<EditText>(R.id.menucardSearchInput)
        input.hint = TextProvider.get("menu", "search", "hint")
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                // Runs on every change, including a cleared field, which searches for an empty
                // string.
                viewModel.search(text?.toString() ?: "")
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        // Observed with the view's lifecycle, so the observer goes away with the view even while
        // the fragment itself stays.
        menuViewModel.menu.observe(viewLifecycleOwner, Observer { menu ->
            if (menu != null) {
                adapter.menu = menu
                viewModel.setMenu(menu, orderMode)
                // Searching again with the current text refreshes the results for a new menu
                // without waiting for the user to type.
                viewModel.search(input.text.toString())
            }
        })

        viewModel.results.observe(viewLifecycleOwner, Observer { results ->
            adapter.submitList(results)
            // The no-results text shows only for a non-blank query; an empty field with no results
            // shows neither list rows nor the text.
            emptyText.visibility = if (results.isEmpty() && input.text.isNotBlank()) View.VISIBLE else View.GONE
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Before the view exists there is no input, so the keyboard is left alone.
        val input = view?.findViewById<EditText>(R.id.menucardSearchInput) ?: return
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // The keyboard opens with the search and closes with it.
        if (hidden) {
            inputMethodManager?.hideSoftInputFromWindow(input.windowToken, 0)
        } else {
            // Focus comes first so the keyboard attaches to the input; SHOW_IMPLICIT asks for the
            // keyboard without forcing it.
            input.requestFocus()
            inputMethodManager?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only once onViewCreated has built an adapter; onViewCreated reads the state back
        // when it builds the next one.
        productAdapter?.let { outState.putParcelable(STATE_PRODUCT, it.productState) }
    }

    /**
     * Asks the parent MenuCardContent to hide the search; under any other parent the back button
     * does nothing.
     */
    private fun close() {
        (parentFragment as? MenuCardContent)?.setMenucardSearchVisible(false)
    }

    private companion object {
        const val STATE_PRODUCT = "product_state"
    }
}
