package com.telvinor.locationui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.core.location.AddressSearchViewModel
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.ui.dialog.TakeawayAlertDialog
import com.telvinor.android.ui.dialog.setConnectionErrorMessage
import com.telvinor.android.ui.dialog.setOkButtonAsPositive

/**
 * The panel of address suggestions under the search field: the device position, the account's and
 * the recent addresses, and what the typed text suggests. A tap lists the restaurants of that
 * address. The app gives the view model factory.
 */
abstract class BaseAddressSearchFragment : Fragment() {

    abstract var viewModelFactory: ViewModelProvider.Factory

    protected val viewModel: AddressSearchViewModel by lazy {
        // Shared with the restaurant list, which reads the chosen location from it.
        ViewModelProviders.of(requireActivity(), viewModelFactory)[AddressSearchViewModel::class.java]
    }

    private lateinit var adapter: AddressSuggestionAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_address_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = AddressSuggestionAdapter { nominatim -> viewModel.submit(nominatim) }
        view.findViewById<RecyclerView>(R.id.addressSearchList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BaseAddressSearchFragment.adapter
        }
        val loader = view.findViewById<View>(R.id.addressSearchLoader)

        viewModel.suggestions.observe(viewLifecycleOwner, Observer { suggestions -> adapter.submitList(suggestions) })
        viewModel.selectedLocation.observe(viewLifecycleOwner, Observer { location ->
            adapter.selectedAddress = location?.formattedAddress
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer { loading ->
            loader.visibility = if (loading == true) View.VISIBLE else View.GONE
        })
        viewModel.requestError.observe(viewLifecycleOwner, Observer { error -> error?.let { handleRequestError(it) } })
    }

    /**
     * Connection problems are shown in a dialog; other errors of the address search only go to the
     * log, since the user can go on typing.
     */
    open fun handleRequestError(error: RequestError) {
        if (error.errorCode == RequestErrorType.CONNECTION_ERROR.value) {
            TakeawayAlertDialog(requireActivity())
                .setConnectionErrorMessage()
                .setOkButtonAsPositive()
                .show()
        } else {
            TakeawayLog.log("Address search error ${error.errorCode}: ${error.message}")
        }
    }
}
