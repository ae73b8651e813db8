/*
 * Address search screen built on the shared base fragment. Its view model factory is injected from
 * the order-flow component, and invalid-token request errors get their own handling. For such an
 * error the user is logged out and then shown a login-failed alert; any other error goes to the
 * base class.
 */
package com.telvinor.android.activity.content

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.telvinor.android.Dataset
import com.telvinor.android.LegacyTools
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.ui.dialog.TakeawayAlertDialog
import com.telvinor.android.ui.dialog.setOkButtonAsPositive
import com.telvinor.locationui.BaseAddressSearchFragment
import javax.inject.Inject

class AddressSearchFragment : BaseAddressSearchFragment() {

    /**
     * The field is lateinit and is filled only by the inject call in onCreate; if
     * orderFlowComponent is null it stays unset, and reading it throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    override lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TakeawayApplication.orderFlowComponent?.inject(this)
    }

    override fun handleRequestError(error: RequestError) {
        // The numeric error code is matched against the enum's value, not against the enum itself.
        if (error.errorCode == RequestErrorType.TOKEN_INVALID.value) {
            // Logout runs before the dialog is built, so the session is already cleared when the
            // user sees the message.
            LegacyTools.getInstance().logoutUser(activity, activity?.application as Dataset)
            TakeawayAlertDialog(requireActivity())
                    .setTitle("takeaway", "dialog", "notification_title")
                    .setMessage("takeaway", "login_dialog", "login_failed")
                    .setOkButtonAsPositive()
                    .show()
        } else {
            super.handleRequestError(error)
        }
    }
}
