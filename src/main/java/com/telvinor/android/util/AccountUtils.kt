/*
 * Sends login, account-creation and password-reset requests through the request helper of the
 * application's Dataset, and reports each outcome through optional success and error callbacks.
 * login does the most work. On a result it fills the returned account with social data, tracks
 * analytics, and then either saves the user to the UserRepository or reports errorCode "-1". On an
 * error it maps specific codes to a logout, a password re-entry dialog or a toast. The Button
 * extension hides a Facebook LoginButton beside the visible button and forwards clicks to it, and
 * every such hidden button registers with one shared callback manager.
 */
package com.telvinor.android.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.telvinor.android.Dataset
import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.activity.dialog.PasswordDialog
import com.telvinor.android.analytics.AnalyticsScreenName
import com.telvinor.android.analytics.CurrentAddress
import com.telvinor.android.analytics.TrackingManager
import com.telvinor.android.analytics.consts.AnalyticsConst
import com.telvinor.android.common.TextProvider
import com.telvinor.android.repositories.config.country.Country
import com.telvinor.android.repositories.enums.Language
import com.telvinor.android.repositories.user.User
import com.telvinor.android.repositories.user.UserRepository
import com.telvinor.android.repositories.user.UserSocialType
import com.telvinor.android.requests.RequestEventHandler
import com.telvinor.android.requests.parameters.CreateAccountRequestParameter
import com.telvinor.android.requests.parameters.ResetPasswordRequestParameter
import com.telvinor.android.requests.parameters.UserLoginRequestParameter
import com.telvinor.android.requests.parser.xml.XMLUserLoginRequestParser
import com.telvinor.android.requests.result.CreateAccountRequestResult
import com.telvinor.android.requests.result.RequestError
import com.telvinor.android.requests.result.RequestResult
import com.telvinor.android.requests.result.UserLoginRequestResult
import com.telvinor.android.ui.widget.TakeawayButton

/**
 * Created on first access, so every hidden LoginButton built by setupAsFacebookLoginButton
 * registers its callback on this same instance.
 */
val FACEBOOK_CALLBACK_MANAGER: CallbackManager by lazy { CallbackManager.Factory.create() }

fun login(
    activity: FragmentActivity,
    country: Country?,
    userParams: UserLoginRequestParameter,
    userRepository: UserRepository,
    clientId: String?,
    trackingManager: TrackingManager,
    analyticsScreenName: AnalyticsScreenName,
    successCallback: ((User) -> Unit)? = null,
    errorCallback: ((RequestError) -> Unit)? = null
) {
    // The cast throws ClassCastException unless the application class is a Dataset; createAccount
    // and resetPassword rely on the same cast.
    val dataset = activity.application as Dataset

    // The parameters are rebuilt so that clientId is included, and a null userName is sent as an
    // empty string.
    val userLoginRequestParameter = UserLoginRequestParameter(
        clientId,
        userParams.userName ?: "",
        country = country,
        credentials = userParams.credentials,
        socialToken = userParams.socialToken,
        socialType = userParams.socialType
    )
    dataset.requestHelper.sendUserLoginRequest(userLoginRequestParameter, object : RequestEventHandler(activity) {
        override fun onResult(result: RequestResult) {
            // This is an unchecked cast, so the handler assumes the login request always yields a
            // UserLoginRequestResult.
            val loginResult = result as UserLoginRequestResult
            val loginViewConfigurationBundle = userParams
            val user = loginResult.userAccount

            if (user != null) {
                // A null token in the request leaves whatever token the returned account already
                // carries.
                if (loginViewConfigurationBundle.socialToken != null) {
                    user.socialToken = loginViewConfigurationBundle.socialToken
                }
                // socialType is always overwritten from the request, so a plain email login stores
                // the NotSocial id.
                user.socialType = loginViewConfigurationBundle.socialType.id
                if (loginResult.userAccount.addresses != null) {
                    user.addresses = loginResult.userAccount.addresses
                }
                trackingManager.trackUserId(user.id)
                // Only Facebook counts as social here, so any other social type is tracked under
                // the "email" label.
                val isSocialLogin = user.socialType == UserSocialType.Facebook.getId()
                trackingManager.trackLogin(
                    AnalyticsConst.EVENT_LOGIN,
                    CurrentAddress(
                        dataset.selectedLatitude,
                        dataset.selectedLongitude,
                        dataset.currentCity,
                        dataset.currentPostcode
                    ),
                    if (isSocialLogin) "facebook" else "email",
                    analyticsScreenName
                )
                // If a social login fails checkSocialRequestMessage, the flow ends with error "-1"
                // and the repository is not updated. Otherwise the account is converted and saved
                // before the success callback runs.
                if (loginResult.isSocialLogin && !LegacyTools.getInstance().checkSocialRequestMessage(activity, dataset, loginResult.socialResult, user, country)) {
                    errorCallback?.invoke(RequestError().apply { errorCode = "-1" })
                } else {
                    val userModel = user.toUser()
                    userRepository.update(userModel)
                    successCallback?.invoke(userModel)
                }

            } else {
                // A result with no account shows a failure toast and uses the same "-1" code as a
                // rejected social login, so callers cannot tell the two cases apart.
                Toast.makeText(dataset, TextProvider.get(dataset, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_SHORT).show()

                errorCallback?.invoke(RequestError().apply { errorCode = "-1" })
            }
            // This runs after both the success and the missing-account branches, once the
            // callbacks have already fired.
            LegacyTools.getInstance().processEmergencyMessage(activity, result)
        }

        override fun onError(error: RequestError) {
            // The caller's callback runs before the code-specific handling below, so it is
            // notified even when a toast or logout follows.
            errorCallback?.invoke(error)
            // For "-2", the connection-problem title and message are joined with ": " into one
            // long toast.
            if (error.errorCode == "-2") {
                Toast.makeText(
                    dataset,
                    TextProvider.get(dataset, R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title) + ": " +
                            TextProvider.get(dataset, R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message),
                    Toast.LENGTH_LONG
                ).show()
            } else if (error.errorCode == "5101" || error.errorCode == XMLUserLoginRequestParser.TOKEN_INVALID) {
                // This is an identity check against the NotSocial instance. Non-social logins are
                // logged out. Any other type opens the password dialog in REENTER mode, and both
                // paths show the failure toast.
                if (userParams.socialType === UserSocialType.NotSocial) {
                    LegacyTools.getInstance().logoutUser(activity, dataset)
                    Toast.makeText(
                        dataset,
                        TextProvider.get(dataset, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    LegacyTools.getInstance().showTakeawayDialog(activity, PasswordDialog(activity, PasswordDialog.Mode.REENTER), null)

                    Toast.makeText(
                        dataset,
                        TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed),
                        Toast.LENGTH_LONG
                    ).show()
                }

            } else if (error.errorCode == "5103") {
                // For "5103", the user is logged out and a session-expired message is shown.
                LegacyTools.getInstance().logoutUser(activity, dataset)
                Toast.makeText(
                    dataset,
                    TextProvider.get(dataset, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_session_expired),
                    Toast.LENGTH_LONG
                ).show()
            } else if (error.errorCode == "5") {
                // For "5", the user is told their email address is not yet verified.
                Toast.makeText(
                    dataset,
                    TextProvider.get(dataset, R.string.takeaway_page, R.string.create_account_section, R.string.create_account_verification_login_email_unverified),
                    Toast.LENGTH_LONG
                ).show()

            } else {
                // Any other code shows the server's errorMessage as it stands.
                Toast.makeText(dataset, error.errorMessage, Toast.LENGTH_LONG).show()
            }
        }
    })

}

fun createAccount(
    activity: Activity,
    language: Language,
    country: Country?,
    accountEmail: String,
    accountPassword: String,
    accountName: String,
    successCallback: ((CreateAccountRequestResult) -> Unit)? = null,
    errorCallback: ((RequestError) -> Unit)? = null
) {
    val dataset = activity.application as Dataset
    // The password and country are set through setters rather than properties, and the language is
    // sent as its ISO code.
    val createAccountRequestParameters = CreateAccountRequestParameter().apply {
        emailAddress = accountEmail
        setPassword(accountPassword)
        name = accountName
        setCountry(country)
        languageCode = language.iso
    }

    dataset.requestHelper.sendCreateAccountRequest(createAccountRequestParameters, object : RequestEventHandler(activity) {
        override fun onResult(result: RequestResult) {
            // The result is cast without a check, so it assumes this request always yields a
            // CreateAccountRequestResult.
            successCallback?.invoke(result as CreateAccountRequestResult)
        }

        override fun onError(error: RequestError) {
            errorCallback?.invoke(error)
        }
    })
}

/**
 * Unlike login and createAccount, this function requires a non-null country.
 */
fun resetPassword(
    activity: Activity,
    country: Country,
    language: Language,
    accountEmail: String,
    successCallback: ((RequestResult) -> Unit)? = null,
    errorCallback: ((RequestError) -> Unit)? = null
) {
    val dataset = activity.application as Dataset
    val passwordResetRequestParameter = ResetPasswordRequestParameter().apply {
        this.country = country
        this.language = language.iso
        this.email = accountEmail
    }
    dataset.requestHelper.sendResetPasswordRequest(passwordResetRequestParameter, object : RequestEventHandler(activity) {

        override fun onResult(result: RequestResult) {
            // The plain RequestResult is passed through, because no typed result is needed for a
            // reset.
            successCallback?.invoke(result)
        }

        override fun onError(error: RequestError) {
            errorCallback?.invoke(error)
        }
    })
}

/**
 * The cast of parent to ViewGroup fails if this button has not yet been added to a layout, so call
 * this only after the button is attached.
 */
fun Button.setupAsFacebookLoginButton(callback: FacebookCallback<LoginResult>) {
    // Hidden Facebook button that performs the actual login when this button is clicked
    val fbDummyButton = LoginButton(context).apply {
        visibility = View.GONE
        // Only the email read permission is requested from Facebook.
        setReadPermissions("email")
        registerCallback(FACEBOOK_CALLBACK_MANAGER, callback)
    }
    (parent as ViewGroup).addView(fbDummyButton)

    setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
            // Only a TakeawayButton gets a loading state, and nothing here clears it, so the
            // callback has to end it.
            if (this@setupAsFacebookLoginButton is TakeawayButton) this@setupAsFacebookLoginButton.setLoading(true)
            // The click is forwarded to the hidden LoginButton, which starts the Facebook login
            // and reports back to the callback through the shared manager.
            fbDummyButton.performClick()
        }
    })
}
